/*
 * Static helpers that test, split and compare text, mostly turning arguments into strings through
 * StringTool.getString so that null usually counts as the empty string. The any-match helpers such
 * as like, startsWith and endsWith return on the first candidate that fits and skip null
 * candidates, while readKey and split walk the text by index to cut out pieces.
 */
package org.caldedex.tool;

public class StringAnalyzeTool {
	public static boolean isMobile(String sParam) {
		if (sParam == null) {
			return false;
		}
		// matches() covers the whole string, so exactly eleven digits pass; "123456789012" or
		// "1234-567890" fails.
		String sRegex = "\\d{11}";
		return sParam.matches(sRegex);
	}
	public static boolean matches(Object obj, String sRegex) {
		// An empty or null pattern accepts every value; a null obj becomes "" before matching.
		if (sRegex == null || "".equals(sRegex)) {
			return true;
		}
		String str = StringTool.getString(obj);
		return str.matches(sRegex);
	}
	public static String[] splitWithLastSpaces(String str) {
		if (str == null) {
			return null;
		}
		int index = -1;
		str = str.trim();
		// Scans from the end for the last space, tab, LF or CR; e.g. "a b  c" finds index 4 and
		// yields ["a b", "c"], both halves trimmed.
		for (int i = str.length() - 1; i >= 0; i--) {
			char c = str.charAt(i);
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return new String[] { str, "" };
		}
		return new String[] { str.substring(0, index).trim(), str.substring(index).trim() };
	}
	// Reads a key after the opening bracket at index, keeping nested brackets and resolving escapes;
	// returns the index of the closing bracket and the key.
	public static Object[] readKey(char[] c, int index) {
		StringBuilder sb = new StringBuilder();
		// in counts open nested brackets and b marks that the previous char was a backslash, so an
		// escaped bracket is appended without changing in. For "[a[b]\]c]" from 0 the key is
		// "a[b]]c" and index 8; with no closing bracket the returned index equals c.length.
		int in = 0;
		index = index + 1;
		boolean b = false;
		for (; index < c.length; index++) {
			if (b) {
				if (c[index] == 'n') {
					sb.append("\n");
				} else if (c[index] == 'r') {
					sb.append("\r");
				} else if (c[index] == 't') {
					sb.append("\t");
				} else {
					sb.append(c[index]);
				}
				b = false;
			} else if (c[index] == '[') {
				sb.append(c[index]);
				in++;
			} else if (c[index] == ']') {
				if (in == 0) {
					break;
				}
				in--;
				sb.append(c[index]);
			} else if (c[index] == '\\') {
				b = true;
			} else {
				sb.append(c[index]);
			}
		}
		return new Object[] { index, sb.toString() };
	}
	
	public static final String getStringReplaceToEmpty(Object str, String replaceAllString) {
		String strs = StringTool.getString(str);
		if (replaceAllString == null) {
			return strs;
		}
		strs = strs.replaceAll(replaceAllString, "");
		return strs;
	}
	public static int letterIndexOf(Object sroot, Object son) {
		// Neither argument may be null, since toString is called directly.
		String S = sroot.toString().toLowerCase();
		String s = son.toString().toLowerCase();
		return S.indexOf(s);
	}
	public static String replace(String str, String replace, String... is) {
		if (is == null || is.length == 0 || replace.length() == 0) {
			return str;
		}
		int index = 0;
		StringBuilder sb = new StringBuilder();
		String strPand = str;
		// Each occurrence, left to right, takes the next value of is, and leftovers of either stay
		// as they are; replace("?-?-?", "?", "a", "b") gives "a-b-?".
		for (int i = 0; i < is.length; i++) {
			index = strPand.indexOf(replace);
			if (index == -1) {
				break;
			}
			sb.append(strPand.substring(0, index));
			sb.append(is[i]);
			strPand = strPand.substring(index + replace.length(), strPand.length());
		}
		sb.append(strPand);
		return sb.toString();
	}
	public static boolean equals(Object S, Object... s) {
		if (S == null || s == null) {
			return ((S == null) && (s == null));
		}
		if (S instanceof Number) {
			return NumberTool.equals(S, s);
		}
		boolean is = false;
		for (int i = 0; i < s.length; i++) {
			if (s[i] == null) {
				continue;
			}
			// Numeric candidates go to NumberTool; others are compared by lowercased string form.
			if (s[i] instanceof Number) {
				if (NumberTool.equals(S, s[i])) {
					return true;
				}
				continue;
			}
			is = S.toString().toLowerCase().equals(s[i].toString().toLowerCase());
			if (is) {
				return true;
			}
		}
		return is;
	}
	
	public static int compare(Object S, Object s) {
		// Nulls sort first; otherwise string forms are compared lexicographically, so "10" sorts
		// before "9".
		if (S == null) {
			if (s == null) {
				return 0;
			}
			return -1;
		}
		if (s == null) {
			return 1;
		}
		String S1 = StringTool.getString(S);
		String S2 = StringTool.getString(s);
		return S1.compareTo(S2);
	}
	public static String kanjiQueryFormat(Object obj) {
		return obj == null || "".equals(obj.toString()) ? "" : "［" + obj + "］";
	}
	
	public static boolean like(Object obj, Object... str) {
		if (str == null || str.length == 0) {
			return false;
		}
		String objStr = StringTool.getString(obj);
		for (int i = 0; i < str.length; i++) {
			if (str[i] == null) {
				continue;
			}
			String param = StringTool.getString(str[i]);
			// A candidate whose string form is empty is found at index 0, so it matches any obj.
			if (objStr.indexOf(param) != -1) {
				return true;
			}
		}
		return false;
	}
	public static boolean startsWith(Object obj, Object... str) {
		if (str == null || str.length == 0) {
			return false;
		}
		String objStr = StringTool.getString(obj);
		for (int i = 0; i < str.length; i++) {
			if (str[i] == null) {
				continue;
			}
			String param = StringTool.getString(str[i]);
			if (objStr.startsWith(param)) {
				return true;
			}
		}
		return false;
	}
	public static boolean endsWith(Object obj, Object... str) {
		if (str == null || str.length == 0) {
			return false;
		}
		String objStr = StringTool.getString(obj);
		for (int i = 0; i < str.length; i++) {
			if (str[i] == null) {
				continue;
			}
			String param = StringTool.getString(str[i]);
			if (objStr.endsWith(param)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getLastBetween(String content, String start, String end) {
		// s is the position just after the last start and e the last end; content "a<x>b<y>" with
		// "<" and ">" gives s 6, e 7 and "y". A missing marker, or a last end before the last
		// start, yields "".
		int s = content.lastIndexOf(start) < 0 ? -1 : content.lastIndexOf(start) + start.length();
		int e = content.lastIndexOf(end);
		if (-1 == s || -1 == e || !(s < e)) {
			return "";
		}
		return content.substring(s, e);
	}
	public static String[] split(String str, int length) {
		if (str == null) {
			return null;
		}
		if (str.length() <= length || length <= 0) {
			return new String[] { str };
		}
		int strLength = str.length();
		// Chunk count is the length rounded up: "abcdefg" with 3 gives "abc", "def", "g", as b is
		// clamped to the string length for the last chunk.
		int arrLength = strLength % length;
		arrLength = arrLength == 0 ? strLength / length : strLength / length + 1;
		String[] result = new String[arrLength];
		int a = 0;
		int b = length;
		for (int i = 0; i < arrLength; i++) {
			result[i] = str.substring(a, b);
			a = a + length;
			b = b + length;
			if (b > strLength) {
				b = strLength;
			}
		}
		return result;
	}
}
