/*
 * getString(Object) routes every non-null value through the shared static castSuppoter and turns
 * any exception into the empty string; the other helpers build on its result. Variants map null or
 * listed sentinel values to "" or null, test for emptiness, and dump an object's declared fields
 * as JSON-like text via reflection.
 */
package org.caldedex.tool;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

public class StringTool {
	/**
	 * Must be assigned before use: while it is null, every conversion fails inside the try and
	 * yields "".
	 */
	public static CastSuppoter castSuppoter;
	
	public static String getString(Object value, boolean defaultValue) {
		// true keeps null as ""; false returns null for a null value.
		return defaultValue ? getString(value):getStringNull(value) ;
	}
	public static String getString(Object value) {
		if (value == null) {
			return "";
		}
		try {
			return castSuppoter.getString(value) ;
		} catch (Exception e) {
			return "";
		}
	}
	public static String getString(Object value, Object defaultValue) {
		String str = getString(value);
		// An empty result falls back to the default's string form, or null when the default is
		// null.
		if (str.length() == 0) {
			return defaultValue == null ? null:getString(defaultValue);
		}
		return str;
	}
	public static String getStringEmpty(Object value,Object... nullValue) {
		if (value == null) {
			return "";
		}
		String str = getString(value);
		if (nullValue == null) {
			return str;
		}
		// Sentinels are compared by string form, so getStringEmpty("N/A", "N/A") returns "".
		for (int i = 0; i < nullValue.length; i++) {
			if (str.equals(getString(nullValue[i]))) {
				return "" ;
			}
		}
		return str;
	}
	public static String getStringNull(Object value,Object... nullValue) {
		if (value == null) {
			return null;
		}
		String str = getString(value);
		if (nullValue == null) {
			return str;
		}
		for (int i = 0; i < nullValue.length; i++) {
			if (str.equals(getString(nullValue[i]))) {
				return null ;
			}
		}
		return str;
	}
	
	public static String getFieldsString(Object obj, Class<?> awc) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// Only fields declared on awc are listed, not inherited ones; a field that cannot be read
		// is written as an empty string.
		Field[] field = awc.getDeclaredFields();
		if (field == null || field.length == 0) {
			sb.append("]");
			return sb.toString();
		}
		Object value = null;
		for (int i = 0; i < field.length; i++) {
			sb.append("{");
			sb.append("\"name\":\"" + field[i].getName() + "\",");
			sb.append("\"modifiers\":" + field[i].getModifiers() + ",");
			sb.append("\"class\":\"" + field[i].getType().getName() + "\",");
			sb.append("\"declare-class\":\"" + awc.getName() + "\",");
			sb.append("\"value\":");
			field[i].setAccessible(true);
			try {
				value = field[i].get(obj);
			} catch (Exception e) {
				value = null;
			}
			// Only the fallback branch wraps the value in quotes; maps, arrays, collections,
			// numbers and booleans are inserted as getString returns them.
			if (value == null) {
				sb.append("\"\"");
			} else if (value instanceof Map) {
				sb.append(getString((Map<?, ?>) value));
			} else if (value instanceof Object[]) {
				sb.append(getString((Object[]) value));
			} else if (value instanceof Collection) {
				sb.append(getString((Collection<?>) value));
			} else if (value instanceof Number) {
				sb.append(getString((Number) value));
			} else if (value instanceof Boolean) {
				sb.append(getString((Boolean) value));
			} else {
				sb.append("\"" + getString(value) + "\"");
			}
			if (i != field.length - 1) {
				sb.append("},");
			} else {
				sb.append("}]");
			}
		}
		return sb.toString();
	}
	public static String getUpperCase(Object obj) {
		String s = getString(obj);
		return s.toUpperCase();
	}
	public static char[] toCharArray(Object obj) {
		return getString(obj).toCharArray();
	}
	public static String getStringEquals(Object obj1, Object obj2) {
		if (ObjectTool.equals(obj1, obj2)) {
			return getString(obj1);
		}
		return null;
	}
	public static final boolean hasEmpty(Object... object) {
		// No arguments count as empty; hasEmpty needs one empty value, isAllEmpty needs all of
		// them.
		if (object == null || object.length <= 0) {
			return true;
		}
		for (int i = 0; i < object.length; i++) {
			if (getString(object[i]).equals("")) {
				return true;
			}
		}
		return false;
	}
	public static final boolean isAllEmpty(Object... object) {
		if (object == null || object.length <= 0) {
			return true;
		}
		for (int i = 0; i < object.length; i++) {
			if ("".equals(getString(object[i]))) {
			} else {
				return false;
			}
		}
		return true;
	}
	public static boolean isEmpty(Object value,Object... nullValues) {
		String str = getString(value);
		// A value is empty if it converts to "" or equals a sentinel's string form.
		if (str.length() == 0) {
			return true;
		}
		if (nullValues == null) {
			return false;
		}
		for (int i = 0; i < nullValues.length; i++) {
			if (str.equals(getString(nullValues[i]))) {
				return true;
			}
		}
		return false;
	}
}
