/*
 * Date helpers. Formatting builds a SimpleDateFormat on each call and defaults to a millisecond
 * pattern. Parsing of non-string input, or of strings without a format, is handed to the static
 * castSuppoter, which must be set first.
 */
package org.caldedex.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具: 格式化不需要 {@link CastSuppoter}, 解析由它完成
 */
public class CalendarTool {

	public static CastSuppoter castSuppoter;

	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * 当前时间的字符串
	 * @param format 格式,为null时 yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String getString(String format) {
		return getString(new Date(), format);
	}

	public static String getString(Date date, String format) {
		if (date == null) {
			return null;
		}
		// A new formatter on each call means no formatter state is shared between threads.
		return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format).format(date);
	}

	public static Date getDate(Object o) {
		return o == null ? null : castSuppoter.getDate(o);
	}

	/**
	 * 按格式解析字符串, 其它对象按 {@link #getDate(Object)}
	 */
	public static Date getDate(Object o, String format) {
		if (o instanceof String && format != null) {
			try {
				// Text that does not match the format yields null rather than an exception.
				return new SimpleDateFormat(format).parse((String) o);
			} catch (java.text.ParseException e) {
				return null;
			}
		}
		return getDate(o);
	}

	public static Long getLong(Object o) {
		return getLong(o, null);
	}

	public static Long getLong(Object o, String format) {
		Date date = getDate(o, format);
		// Returns epoch milliseconds of the resolved date, or null when no date resolves.
		return date == null ? null : date.getTime();
	}
}
