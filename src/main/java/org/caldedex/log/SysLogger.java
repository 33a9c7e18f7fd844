/*
 * Writes queued log entries either to the console or, when the way is file, to a daily file whose
 * name is checked before every write. When the date changes, the old stream is closed, a new one
 * is opened and, if configured, System.out and System.err are redirected to it.
 */
package org.caldedex.log;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.caldedex.tool.CalendarTool;

/**
 * 系统日志打印工具。
 */
public final class SysLogger extends AbstractLogger {
	/**
	 * 日志文件写入流。
	 */
	private PrintStream ps = null;

	/**
	 * 是否设置系统输出，如果是，则在 {@link #ps} 发生改变的时系统也跟着发生改变。
	 */
	private final boolean setSysOut;

	private FileNamePrintStream fps;

	SysLogger(int queueSize, String logWay, boolean setSysOut, String filePath, String fileNameFormat) {
		super(queueSize);
		this.setSysOut = setSysOut;
		// Runs as a daemon thread, so its endless loop does not keep the JVM alive.
		super.setDaemon(true);

		if ("file".equals(logWay)) {
			String fileName = CalendarTool.getString("yyyyMMdd");

			fps = new FileNamePrintStream(filePath, fileNameFormat, "_log.txt");

			try {
				ps = new PrintStream(fps.getOutputStream(fileName), true, "UTF-8");
				if (setSysOut) {
					System.setErr(ps);
					System.setOut(ps);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 系统日志输出方法。
	 * 
	 * @param logBean
	 *            输出的日志信息。
	 */
	@Override
	public void doLog(LogBean logBean) {
		// Without a file stream, every entry goes to System.out.
		if (fps == null) {
			System.out.print(logBean.getLogString());
			return;
		}

		String fileName = CalendarTool.getString("yyyyMMdd");
		if (fps.isChange(fileName)) {
			try {
				ps.close();
				ps.flush();

				ps = new PrintStream(fps.getOutputStream(fileName), true, "UTF-8");
				if (setSysOut) {
					System.setErr(ps);
					System.setOut(ps);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		ps.print(logBean.getLogString());
	}
}
