/*
 * Captures one log entry with its creation time, source, caller location and level, and renders it
 * as text. The header holds an optional [source], the level name, the timestamp and whichever of
 * class, method and line are present, each followed by a tab. The message follows on the next
 * line, then a blank line.
 */
package org.caldedex.log;

import java.util.Date;

import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.StringTool;

public class LogBean {
	private Date date;
	private String message;
	private String className;
	private String methodName;
	private int lineNumber;
	private String source;
	private int level;

	public static String getMessageLevel(int level) {
		switch (level) {
		case LogTool.ERROR:
			return "ERROR";
		case LogTool.EXCEPTION:
			return "EXCEPTION";
		case LogTool.IMPORTANT:
			return "IMPORTANT";
		case LogTool.MESSAGE:
			return "MESSAGE";
		case LogTool.INFO:
			return "INFO";
		case LogTool.DEBUG:
			return "DEBUG";
		default:
			// Any other value, including OFF (0), is shown as INFO.
			return "INFO";
		}
	}

	public LogBean(String source, String message, String className, String methodName, int lineNumber, int level) {
		date = new Date();
		this.message = message;
		this.className = className;
		this.methodName = methodName;
		this.lineNumber = lineNumber;
		this.source = source;
		this.level = level;
	}

	/**
	 * Only the message, source and stack-frame details are stored here. The level field stays 0,
	 * which getLogString prints as INFO.
	 */
	public LogBean(String source, String message, StackTraceElement stackTraceElement, int printFormat, int level) {
		date = new Date();
		this.message = message;
		if (stackTraceElement != null) {
			this.className = stackTraceElement.getClassName();
			this.methodName = stackTraceElement.getMethodName();
			this.lineNumber = stackTraceElement.getLineNumber();
		}
		this.source = source;
	}

	public int getLevel() {
		return level;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public Date getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}

	public String getSource() {
		return source;
	}

	public String getLogString() {
		StringBuilder sb = new StringBuilder();
		if (!StringTool.isEmpty(source)) {
			sb.append(new StringBuilder("[").append(source).append("]").toString());
		}

		sb.append(getMessageLevel(level));

		sb.append("\t");

		sb.append(CalendarTool.getString(date, "yyyy-MM-dd HH:mm:ss"));

		sb.append("\t");

		if (className != null) {
			sb.append(className);
			sb.append("\t");
		}

		if (methodName != null) {
			sb.append(methodName);
			sb.append("\t");
		}

		// A line number of zero is left out, and so is the negative value StackTraceElement
		// reports when the line is unknown.
		if (lineNumber > 0) {
			sb.append(lineNumber);
			sb.append("\t");
		}

		sb.append("\n");
		sb.append(message);

		// Two CRLF pairs end the entry and leave a blank line between consecutive entries.
		sb.append("\r\n\r\n");

		return sb.toString();
	}
}
