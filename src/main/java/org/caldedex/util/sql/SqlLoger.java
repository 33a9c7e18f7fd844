/*
 * Writes SQL log entries through DefaultLog once they pass a numeric threshold: an entry is
 * written when threshold >= level, so a threshold of 3 lets levels 1 to 3 through. The static logs
 * method uses LOG_LEVEL, read once from "log_level" (default 3), while the LOGER instance's log
 * method uses logLevel, which setLogLevel changes without touching the static threshold. forceLog
 * tags each entry with the calling class, method and line number.
 */
package org.caldedex.util.sql;

import org.caldedex.lang.HKFLog;
import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.DefaultLog;
import org.caldedex.tool.ParamsTool;

/**
 * SQL日志记录器
 * 
 */
public class SqlLoger implements HKFLog{
	/**
	 * Per-instance threshold, starting from the same setting as LOG_LEVEL.
	 */
	private int logLevel = ParamsTool.getInt("params_db", "log_level", 3);
	/*日志级别*/
	private static int LOG_LEVEL = ParamsTool.getInt("params_db", "log_level", 3);
	/*产生一个Log对象*/
	public static final SqlLoger LOGER = new SqlLoger();
	/**
	 * 私有化的构造方法，防止新对象的生成
	 */
	private SqlLoger(){}
	/**
	 * 记录日志
	 * @param content 日志内容
	 * @param level 日志级别
	 */
	public static void logs(String content,int level){
		if(LOG_LEVEL>=level)
			forceLog(content, level);
	}
	/**
	 * 强制执行打日志
	 * @param content 日志内容
	 * @param level 日志级别
	 */
	private static void forceLog(String content,int level){
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		StackTraceElement lastSTE = null;
		StringBuilder sb = new StringBuilder();
		//找到调用该日志执行该方法的类
		boolean flag = false;
		// Frames above the first SqlLoger.java frame, such as getStackTrace itself, are skipped;
		// the first frame after the run of SqlLoger frames is taken as the caller.
		for (int i = 0; i < ste.length; i++) {
			if("SqlLoger.java".equals(ste[i].getFileName())){
				flag = true;
			}else if(flag && !"SqlLoger.java".equals(ste[i].getFileName())){
				lastSTE = ste[i];
				break;
			}
		}
		//获取默认打日志对象
		DefaultLog defaultLog = DefaultLog.getInstance();
		//区域
		sb.append("[SQL]"+defaultLog.getMessageLevel(level));
		//日期
		sb.append(CalendarTool.getString(null)+"\t");
		// With no caller frame found, the location is simply left out.
		if(lastSTE!=null)
			sb.append(lastSTE.getClassName()+" "+lastSTE.getMethodName()+" "+lastSTE.getLineNumber());
		sb.append("\r\n");
		sb.append(content+"\r\n");
		defaultLog.forceLog(sb.toString());
		
	}
	@Override
	public void log(String content, int level) {
		if(logLevel>=level)
			forceLog(content, level);
		
	}
	@Override
	public void setLogLevel(int level) {
		logLevel = level;
		
	}
	@Override
	public int getLogLevel() {
		return logLevel;
	}

}
