/*
 * Converts values into text for several targets: SQL literals, HTML entities, CSV cells, file
 * names and a one-line form where each newline becomes the PROGRAM_LINE_SEPARATOR token. Values
 * are first turned into strings by StringTool, so null usually becomes empty. format expands
 * {token} placeholders against one Calendar snapshot, using leftPad to fix field widths and
 * getRandomIntString for random digits, which getDateRandomString also uses.
 */
package org.caldedex.tool;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFormatTool {
	public static final String PROGRAM_LINE_SEPARATOR = "&pls;";
	public static final String PROGRAM_QUOTATION_MARK = "&pqm;";
	/**
	 * Non-greedy, so "{a}x{b}" gives two matches; braces do not nest.
	 */
	public static final Pattern PATTERN_FORMAT = Pattern.compile("\\{.*?\\}");
	public static String getString(Object[] obj, String str) {
		if (obj == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (str == null) {
			str = "";
		}
		// The separator goes between items only; null items add empty text.
		for (int i = 0; i < obj.length; i++) {
			if (i != obj.length - 1) {
				sb.append(StringTool.getString(obj[i]) + str);
			} else {
				sb.append(StringTool.getString(obj[i]));
			}
		}
		return sb.toString();
	}
	public static String changeCharset(Object obj, String resultCharset) {
		String str = StringTool.getString(obj);
		if (resultCharset != null) {
			try {
				// Encodes each char as one ISO-8859-1 byte and decodes those bytes in
				// resultCharset, re-reading text that was decoded one byte per char. An unknown
				// charset prints the stack trace and returns the input unchanged.
				byte[] b = str.getBytes("ISO-8859-1");
				return new String(b, resultCharset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	public static String changeCharset2(Object obj, String resultCharset) {
		String str = StringTool.getString(obj);
		if (resultCharset != null) {
			try {
				// Same as changeCharset, but the bytes come from the platform default charset.
				byte[] b = str.getBytes();
				return new String(b, resultCharset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
	public static String getDBString(Object obj) {
		// Null gives the bare keyword null, dates keep milliseconds, and other values are
		// single-quoted with each quote doubled, so O'Brien becomes 'O''Brien'.
		if (obj == null) {
			return "null";
		} else if (obj instanceof Number) {
			return obj.toString();
		} else if (obj instanceof Date) {
			return "'" + CalendarTool.getString((Date) obj, "yyyy-MM-dd HH:mm:ss.SSS") + "'";
		}
		char[] c = StringTool.toCharArray(obj);
		StringBuilder sb = new StringBuilder();
		sb.append("'");
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\'') {
				sb.append("''");
			} else {
				sb.append(c[i]);
			}
		}
		sb.append("'");
		return sb.toString();
	}
	public static String getHtmlString(Object obj) {
		char[] c = StringTool.toCharArray(obj);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '&') {
				sb.append("&amp;");
			} else if (c[i] == '<') {
				sb.append("&lt;");
			} else if (c[i] == '>') {
				sb.append("&gt;");
			} else if (c[i] == '"') {
				sb.append("&quot;");
			} else if (c[i] == ' ') {
				sb.append("&nbsp;");
			} else if (c[i] == '©') {
				sb.append("&copy;");
			} else if (c[i] == '®') {
				sb.append("&reg;");
			} else if (c[i] == '\'') {
				sb.append("&apos;");
			} else if (c[i] == '*') {
				sb.append("&#42;");
			} else if (c[i] == '/') {
				sb.append("&#47;");
			} else {
				sb.append(c[i]);
			}
		}
		return sb.toString();
	}
	public static String getCSVString(Object obj) {
		String str = StringTool.getString(obj);
		// A leading zero followed by one or more digits gets an apostrophe prefix, e.g. 007
		// becomes "'007"; any other value loses its double quotes and commas, e.g. a,b becomes
		// "ab".
		if (str.matches("0\\d{1,}")) {
			str = "'" + str;
		} else {
			str = str.replaceAll("[\",]", "");
		}
		return "\"" + str + "\"";
	}
	public static String decodeHexString(String str) {
		StringBuilder sb = new StringBuilder();
		// Each pair of hex digits becomes one char from 0 to 255, e.g. "4142" gives "AB"; odd
		// length or non-hex input throws.
		for (int i = 0; i < str.length(); i = i + 2) {
			char c = (char) Integer.parseInt(str.substring(i, i + 2), 16);
			sb.append(c);
		}
		return sb.toString();
	}
	public static String leftPad(Object obj, int deviation) {
		return leftPad(obj, deviation, '0');
	}
	public static String leftPad(Object obj, int deviation, char letter) {
		if (deviation <= 0) {
			return "";
		}
		if (obj == null) {
			obj = "";
		}
		String str = String.valueOf(obj);
		// deviation is the exact result length: longer text keeps its rightmost chars, e.g.
		// ("12345", 2) gives "45", and shorter text is padded on the left, e.g. (7, 3) gives
		// "007".
		if (deviation < str.length()) {
			return str.substring(str.length() - deviation);
		}
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (sb.length() + str.length() >= deviation) {
				sb.append(str);
				break;
			}
			sb.append(letter);
		}
		return sb.toString();
	}
	public static String leftTrim(Object obj, char c) {
		if (obj == null) {
			return "";
		}
		String str = StringTool.getString(obj);
		char[] cs = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		boolean b = false;
		// Once b is set by the first char other than c, all later chars are copied, including
		// later occurrences of c.
		for (int i = 0; i < cs.length; i++) {
			if (b) {
				sb.append(cs[i]);
			} else {
				if (cs[i] != c) {
					b = true;
					sb.append(cs[i]);
				}
			}
		}
		return sb.toString();
	}
	public static String getTextString(Object obj) {
		char[] c = StringTool.toCharArray(obj);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.length; i++) {
			// Only LF is replaced; a CR before it stays in the text.
			if (c[i] == '\n') {
				sb.append(PROGRAM_LINE_SEPARATOR);
			} else {
				sb.append(c[i]);
			}
		}
		return sb.toString();
	}
	public static String getFileNameString(Object obj) {
		String str = StringTool.getString(obj);
		// Removes slash, backslash, double quote, question mark, asterisk and pipe.
		return str.replaceAll("[/\\\\\"?*|]", "");
	}
	public static final String programmeLineSeparatorChangeToSystem(String str) {
		// Inverse of systemLineSeparatorChangeToProgramme; both throw on a null argument since
		// replace is called on it.
		return str.replace(PROGRAM_LINE_SEPARATOR, "\n");
	}
	public static final String systemLineSeparatorChangeToProgramme(String s) {
		return s.replace("\n", PROGRAM_LINE_SEPARATOR);
	}
	public static String firstUpper(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (i == 0) {
				sb.append(Character.toUpperCase(c[i]));
			} else {
				sb.append(c[i]);
			}
		}
		return sb.toString();
	}
	public static String getRandomString(int deviation) {
		String str = "abcdefghijklmnopqrstuvwxyz0123456789";
		// A new Random is created per call; zero or negative deviation yields an empty string.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deviation; i++) {
			int number = random.nextInt(str.length());
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
	public static String firstLower(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (i == 0) {
				sb.append(Character.toLowerCase(c[i]));
			} else {
				sb.append(c[i]);
			}
		}
		return sb.toString();
	}
	public static String getRandomIntString(int deviation) {
		String str = "0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deviation; i++) {
			int number = random.nextInt(str.length());
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
	public static String getDateRandomString(String str, int sort) {
		return CalendarTool.getString(str) + getRandomIntString(sort);
	}
	// Replaces {placeholder} tokens with current date/time parts or random digits; unknown tokens keep their inner text.
	public static String format(Object value) {
		String str;
		if (value == null) {
			str = "";
		} else {
			str = String.valueOf(value);
		}
		Matcher m = PATTERN_FORMAT.matcher(str);
		StringBuilder sb = new StringBuilder();
		// One Calendar snapshot serves every token, so {date} and {HH} in one call agree on the
		// same instant.
		Calendar cal = Calendar.getInstance();
		int lastEnd = 0;
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// lastEnd marks the end of the previous match so literal text between tokens is copied
			// exactly once.
			if (start != lastEnd) {
				sb.append(str.substring(lastEnd, start));
			}
			lastEnd = end;
			String group = m.group();
			// Braces are stripped and the inner text trimmed, so "{ yy }" acts as {yy} and an
			// unknown "{ foo }" leaves "foo".
			group = group.substring(1, group.length() - 1).trim();
			switch (group) {
			case "date":
				group = CalendarTool.getString(cal.getTime(), "yyyyMMdd");
				break;
			case "yyyy":
				group = String.valueOf(cal.get(Calendar.YEAR));
				break;
			case "yy":
				group = String.valueOf(cal.get(Calendar.YEAR));
				// leftPad truncates from the left, so a four-digit year keeps its last two digits.
				group = leftPad(group, 2);
				break;
			case "MM":
				// Calendar months count from 0, hence the +1 before padding to two digits.
				group = String.valueOf(cal.get(Calendar.MONTH) + 1);
				group = leftPad(group, 2);
				break;
			case "dd":
				group = String.valueOf(cal.get(Calendar.DATE));
				group = leftPad(group, 2);
				break;
			case "time":
				group = CalendarTool.getString(cal.getTime(), "yyyyMMddHHmmss");
				break;
			case "datetime":
				group = CalendarTool.getString(cal.getTime(), "yyyyMMddHHmmssSSS");
				break;
			case "timestamp":
				group = String.valueOf(cal.getTime().getTime());
				break;
			case "HH":
				group = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
				group = leftPad(group, 2);
				break;
			case "mm":
				group = String.valueOf(cal.get(Calendar.MINUTE));
				group = leftPad(group, 2);
				break;
			case "ss":
				group = String.valueOf(cal.get(Calendar.SECOND));
				group = leftPad(group, 2);
				break;
			case "SSS":
				group = String.valueOf(cal.get(Calendar.MILLISECOND));
				group = leftPad(group, 3);
				break;
			default:
				if (group.startsWith("random:")) {
					// The digit count is read from the text after the 7-char prefix "random:",
					// e.g. {random:4} gives four random digits.
					group = getRandomIntString(NumberTool.getInt(group.substring(7), 3));
				}
				break;
			}
			sb.append(group);
		}
		if (lastEnd != str.length()) {
			sb.append(str.substring(lastEnd));
		}
		return sb.toString();
	}
}
