/*
 * Static entry point for logging. The static block reads the params_log settings, then builds,
 * registers and starts the system logger. Each log call finds the caller's stack frame, keeps
 * class, method and line according to printFormat, and passes the entry to every registered
 * logger, which applies its own level filter. When the switch setting is off, nothing is set up
 * and every call returns at once.
 */
package org.caldedex.log;

import java.util.HashSet;
import java.util.Set;

import org.caldedex.tool.ParamsTool;

/**
 * 日志工具类，默认输出到控制台。配置为是否控制台输出。可自行添加日志输出方式。
 * 
 * @see Logger
 */
public class LogTool {
	/**
	 * 系统日志输出集合。
	 */
	private static Set<Logger> loggers;

	static {
		loggers = new HashSet<Logger>();
		doInit();
	}

	private static void doInit() {
		switchFlag = ParamsTool.getBoolean("params_log", "switch");
		if (!switchFlag) {
			return;
		}

		int queueSize = ParamsTool.getInt("params_log", "size", 200);
		boolean setSysOut = ParamsTool.getBoolean("params_log", "system");
		String filePath = ParamsTool.getString("params_log", "path");
		String way = ParamsTool.getString("params_log", "way", "console");
		String dateFormat = ParamsTool.getString("params_log", "name", "yyyyMMdd");
		sysLogger = new SysLogger(queueSize, way, setSysOut, filePath, dateFormat);

		int level = ParamsTool.getInt("params_log", "level", LogTool.OFF);
		// The empty resource gets the default level. log(message, level) logs under that resource
		// because it passes "" as the source.
		sysLogger.putResource("", level);
		loggers.add(sysLogger);

		String[] keyArray = ParamsTool.getKeyArray("params_log");
		if (keyArray != null) {
			String key = null;
			String resource = null;

			for (int i = 0, length = keyArray.length; i < length; i++) {
				key = keyArray[i];

				// A key such as db.level registers the resource db, and a.b.level registers a.b. A
				// bare level key does not match, because the pattern needs at least one character
				// before the dot.
				if (key.matches(".+\\.level")) {
					level = ParamsTool.getInt("params_log", key, LogTool.OFF);
					int index = key.lastIndexOf(".");
					resource = key.substring(0, index);
					log("SysLogger install log,resource : " + resource + ",level : " + level, LogTool.INFO);
					sysLogger.putResource(resource, level);
				}
			}
		}
		sysLogger.start();
	}

	public static final int OFF = 0;
	public static final int ERROR = 1;
	public static final int EXCEPTION = 2;
	public static final int IMPORTANT = 3;
	public static final int MESSAGE = 4;
	public static final int INFO = 5;
	public static final int DEBUG = 6;

	/**
	 * 打印 StackTraceElement 类的完整名称。
	 */
	public static final int PRINT_CLASS = 2;

	/**
	 * 打印 StackTraceElement 方法的名称。
	 */
	public static final int PRINT_METHOD = 4;

	/**
	 * 打印 StackTraceElement 源代码中的行号。
	 */
	public static final int PRINT_LINE = 8;

	/**
	 * doInit sets this field and sysLogger while the static block runs. They must stay without
	 * initializers, because an initializer here would run after that block and overwrite the
	 * value.
	 */
	private static boolean switchFlag;

	private static SysLogger sysLogger;

	/**
	 * 打印日志方法，可自定义 {@link Logger} 设置固定输出位置。
	 * 
	 * @param message
	 *            需要输出的日志。
	 * @param level
	 *            日志等级。
	 */
	public static void log(String message, int level) {
		log("", message, level);
	}

	/**
	 * 打印日志方法，可自定义 {@link Logger} 设置固定输出位置。
	 * 
	 * @param source
	 *            资源信息。
	 * @param message
	 *            需要输出的日志。
	 * @param level
	 *            日志等级
	 */
	public static void log(String source, String message, int level) {
		log(source, message, 0, level);
	}

	/**
	 * 日志实现方法，打印日志到各个有效的 {@link Logger} 。
	 * 
	 * @param message
	 *            需要输出的日志。
	 * @param printFormat
	 *            打印内容的格式。
	 */
	public static void log(String source, String message, int printFormat, int level) {
		if (!switchFlag) {
			return;
		}

		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		int index = -1;
		boolean flag = false;
		// The first LogTool frame marks entry into this class. The first non-LogTool frame after
		// it is the caller, however many log overloads were chained.
		for (int i = 0; i < ste.length; i++) {
			if (flag) {
				if (!"org.caldedex.log.LogTool".equals(ste[i].getClassName())) {
					index = i;
					break;
				}
			} else {
				if ("org.caldedex.log.LogTool".equals(ste[i].getClassName())) {
					flag = true;
				}
			}
		}

		String className = null;
		String methodName = null;
		int lineNumber = 0;
		if (-1 != index) {
			// A zero format keeps everything. Otherwise a flag is kept when OR-ing it in changes
			// nothing. With 6 (PRINT_CLASS | PRINT_METHOD), 6|2 and 6|4 equal 6 but 6|8 is 14, so
			// the line number stays 0.
			if (printFormat == 0 || (printFormat | LogTool.PRINT_CLASS) == printFormat) {
				className = ste[index].getClassName();
			}

			if (printFormat == 0 || (printFormat | LogTool.PRINT_METHOD) == printFormat) {
				methodName = ste[index].getMethodName();
			}

			if (printFormat == 0 || (printFormat | LogTool.PRINT_LINE) == printFormat) {
				lineNumber = ste[index].getLineNumber();
			}
		}

		for (Logger logger : loggers) {
			logger.log(source, message, className, methodName, lineNumber, level);
		}
	}

	/**
	 * 注册输出方式。
	 * 
	 * @param logger
	 *            注册的日志输出工具。
	 */
	public static void add(Logger logger) {
		loggers.add(logger);
	}

	/**
	 * 删除输出方式。
	 * 
	 * @param logger
	 *            删除的日志输出工具。
	 */
	public static void remove(Logger logger) {
		loggers.remove(logger);
	}

	/**
	 * 获得系统日志的 {@link Logger}。
	 * 
	 * @return sysLogger 的 {@link Logger} 实例。
	 */
	public static Logger getSysLogger() {
		return sysLogger;
	}
}
