/*
 * Converts arbitrary values to numbers, strings, booleans, characters, dates, arrays, collections,
 * maps and beans. getObject is the central dispatcher: it picks a converter by target class and
 * falls back to copying bean properties. The converters call one another recursively: collection,
 * map and array conversions send each element back through getObject, numeric converters unwrap
 * one-element collections and arrays and fall back to date parsing for strings, and bean
 * conversion reads getter methods into a map. Date patterns are cached per pattern string and
 * shared between calls, and the output for dates, decimals and byte arrays depends on the settable
 * format and charset fields.
 */
package org.caldedex.tool;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import java.util.Queue;

import org.caldedex.lang.StringValuable;
import org.caldedex.log.LogTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.collection.CollectionTool;
import org.caldedex.tool.json.JsonReader;
import org.caldedex.tool.json.JsonTool;

import java.lang.reflect.WildcardType;

/**
 * 
 * 默认的转化器
 * 
 *
 */
public class CastSuppoter {

	/**
	 * Pattern applied only to java.sql.Date values in getString(Date), read from the params_util
	 * section; while it is null those values use datetimeFormat like any other Date.
	 */
	private String dateFormat = ParamsTool.getString("params_util", "date_format", null);
	/**
	 * Pattern for every other Date in getString(Date); setting it to null makes that method emit
	 * epoch milliseconds instead.
	 */
	private String datetimeFormat = ParamsTool.getString("params_util", "datetime_format", "yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Holds regular expressions, not plain class names; setNotCastBeanClasses builds them, and
	 * getMap(Object) refuses to read any class whose name matches one.
	 */
	private final Collection<String> notCastBeanClasses;

	/**
	 * DecimalFormat pattern used by getString(Number) for Double and BigDecimal only; while null,
	 * numbers fall back to toString.
	 */
	private String decimalFormat = null;
	/**
	 * While null, getString(byte[]) decodes with the platform default charset.
	 */
	private Charset charset = null;
	
	/**
	 * 缓存
	 */
	protected final Map<String, SimpleDateFormat> dateFormats = new HashMap<>();

	/**
	 * Assigns this instance to the static castSuppoter field of each listed tool class, replacing
	 * whatever instance those fields held before, so the most recently constructed converter is
	 * the one they share.
	 */
	public CastSuppoter() {
		StringTool.castSuppoter = this;// 初始化字符串工具
		NumberTool.castSuppoter = this;// 初始化数字工具
		ClassTool.castSuppoter = this; // 初始化类工具
		Assignable.castSuppoter = this;// 初始化判断工具
		ArrayUtil.castSuppoter = this; // 初始化数组转化器
		ObjectTool.castSuppoter = this;// 初始化对象工具
		JsonTool.castSuppoter = this;// 初始化Json工具
		CalendarTool.castSuppoter = this;// 初始化日历工具

		// 不需要转bean的类
		this.notCastBeanClasses = new HashSet<>();
		// Primitive names match only themselves, and java.lang.* becomes a pattern for classes
		// directly in java.lang, so boxed values and strings are never read as beans by
		// getMap(Object).
		this.setNotCastBeanClasses("byte", "short", "int", "long", "float", "double", "boolean", "char", "java.lang.*");

		LogTool.log("Setup castSuppoter success.", 6);
	}

	/**
	 * Builds an array whose component type is colClass, converting each element of the source
	 * through getObject. The source is first flattened by getArray(Object), so a list, a map's
	 * values, a JSON text or a comma-separated string can all feed it.
	 */
	public Object getArray(Object object, Class<?> colClass) {
		Class<?> objectClass = object.getClass();

		// 如果原始对象是数组，且元素类型是 colClass的子类或子接口
		if (objectClass.isArray() && colClass.isAssignableFrom(objectClass.getComponentType())) {
			// The source array is returned without copying. This also covers primitive arrays,
			// because int.class.isAssignableFrom(int.class) is true for an int[] asked for as int.
			return object;
		}

		// Any object is flattened first; a non-array scalar becomes its string pieces, and each
		// piece is then converted to colClass.
		Object[] oldArray = getArray(object);

		Object newArray = Array.newInstance(colClass, oldArray.length);
		for (int i = 0; i < oldArray.length; i++) {
			// Array.set unwraps boxed values when colClass is primitive, so the Integer returned
			// by getObject can be stored in an int[].
			Array.set(newArray, i, getObject(oldArray[i], colClass));
		}

		return newArray;
	}

	/**
	 * Flattens a value to Object[]. Object arrays are returned as is, collections and map values
	 * are copied with toArray, primitive arrays are boxed element by element, and everything else
	 * is parsed as text. The object must not be null, because the array test calls getClass on it.
	 */
	public Object[] getArray(Object object) {
		if (object instanceof Object[]) {
			return (Object[]) object;
		} else if (object instanceof Collection) {
			return ((Collection<?>) object).toArray();
		} else if (object instanceof Map) {
			return ((Map<?, ?>) object).values().toArray();
		} else if (object.getClass().isArray()) {
			int length = Array.getLength(object);
			Object[] newObjs = new Object[length];
			for (int i = 0; i < newObjs.length; i++) {
				newObjs[i] = Array.get(object, i);
			}
			return newObjs;
		} else {
			// The trimmed text is treated as JSON only when it is wrapped in braces or brackets. A
			// JSON object contributes its values, a JSON array its elements, and a null parse
			// result falls through to comma splitting.
			String string = String.valueOf(object).trim();
			if (string.startsWith("{") && string.endsWith("}")) {
				Map<?, ?> map = (Map<?, ?>) JsonReader.get(string);
				if (map != null) {
					return getArray(map);
				}
			} else if (string.startsWith("[") && string.endsWith("]")) {
				List<?> list = (List<?>) JsonReader.get(string);
				if (list != null) {
					return getArray(list);
				}
			}
			// Splits on commas without trimming the pieces, so "1, 2" gives "1" and " 2", and text
			// without a comma gives a single-element array.
			return this.getArray(string, ",");
		}
	}

	/**
	 * split is a regular expression passed to String.split, which drops trailing empty strings; a
	 * null split returns the whole text as one element.
	 */
	public String[] getArray(CharSequence charSequence, String split) {
		if (split == null) {
			return new String[] { charSequence.toString() };
		}
		return charSequence.toString().split(split);
	}

	/**
	 * A Number is accepted directly, and a collection or array counts only when it holds exactly
	 * one element that is itself a number. Any other value must fully match one of the numeric
	 * patterns as trimmed text, so "12.50" is true and "1e3" is false. Null input fails at
	 * getClass.
	 */
	public boolean isNumber(Object object) {
		// 数字
		if (object instanceof Number) {
			return true;
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			@SuppressWarnings("unchecked")
			Collection<Object> collection = (Collection<Object>) object;
			int size = collection.size();
			return size == 1 ? isNumber(CollectionTool.get(collection, 0)) : false;
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			int size = Array.getLength(object);
			return size == 1 ? isNumber(Array.get(object, 0)) : false;
		}

		String string = String.valueOf(object).trim();

		// String.matches requires the whole text to match, so "-7" and "3.25" pass, while "3." and
		// "+3" do not.
		boolean simpleMatch = string.matches(INTGER_REGEX) || string.matches(NUMBER_REGEX);
		return simpleMatch;

	}

	/**
	 * Accepts boxed types, all Number subclasses such as BigDecimal and AtomicLong, and the six
	 * numeric primitives; char and boolean are not numeric here.
	 */
	public boolean isNumberClass(Class<?> numberClass) {
		// 数字
		boolean isNumber = Number.class.isAssignableFrom(numberClass) || //
				numberClass == int.class || //
				numberClass == long.class || //
				numberClass == short.class || //
				numberClass == byte.class || //
				numberClass == double.class || //
				numberClass == float.class;
		return isNumber;
	}

	/**
	 * Infers the narrowest numeric status type for a value. A Number keeps its own class, while a
	 * Date, a Character and a quoted one-character string such as "'x'" all map to int. An
	 * integer-looking string is sized by its value, a fractional string maps to double, and
	 * anything else gives null.
	 */
	@SuppressWarnings("unchecked")
	public NumberStatusType getNumberClass(Object object) {
		// Number
		if (object instanceof Number) {
			return NumberStatusType.getNumberStatusType((Class<? extends Number>) object.getClass());
		}
		// get time
		if (object instanceof Date) {
			return NumberStatusType.getNumberStatusType(int.class);
		}
		// char '0';
		if (object instanceof Character) {
			return NumberStatusType.getNumberStatusType(int.class);
		}
		String string = StringTool.getString(object);
		// char '0';
		if (string.matches(CHAR_REGEX)) {
			return NumberStatusType.getNumberStatusType(int.class);
		}
		// 整数
		if (string.matches(INTGER_REGEX)) {
			// 取具体的类型
			long longObject = new java.math.BigDecimal(string).longValue();
			// The long value is checked against the narrowest ranges first: "100" gives byte,
			// "-129" and "300" give short, "70000" gives int, and larger values give long. "12.0"
			// also matches the integer pattern and yields byte.
			if (longObject >= Byte.MIN_VALUE && longObject <= Byte.MAX_VALUE) {
				return NumberStatusType.getNumberStatusType(byte.class);
			} else if (longObject >= Short.MIN_VALUE && longObject <= Short.MAX_VALUE) {
				return NumberStatusType.getNumberStatusType(short.class);
			} else if (longObject >= Integer.MIN_VALUE && longObject <= Integer.MAX_VALUE) {
				return NumberStatusType.getNumberStatusType(int.class);
			} else {
				return NumberStatusType.getNumberStatusType(long.class);
			}
		} else if (string.matches(NUMBER_REGEX)) {

			// Fractional strings such as "12.5" always map to double, however small they are.
			return NumberStatusType.getNumberStatusType(double.class);
		}
		// Non-numeric text, including date strings, yields null, and getNumber(Object) then
		// returns null.
		return null;
	}

	/**
	 * Converts to the type inferred by getNumberClass. For example, "300" is inferred as short and
	 * then converted through getNumber(Object, Class).
	 */
	public Number getNumber(Object object) {
		NumberStatusType numberStatusType = this.getNumberClass(object);
		// 基本类型转换
		if (object == null || numberStatusType == null) {
			return null;
		}
		Number number = this.getNumber(object, numberStatusType.getType());
		return number;
	}

	/**
	 * Boxed targets return null when conversion fails, primitive targets return zero instead, and
	 * atomic targets wrap the converted value. getNumber("abc", Integer.class) gives null, but
	 * getNumber("abc", int.class) gives 0.
	 */
	public Number getNumber(Object object, Class<?> numberClass) {
		// 数字转换
		// 基本类型转换
		if (numberClass == Integer.class) {
			return this.getInteger(object);
		} else if (numberClass == Long.class) {
			return this.getLong(object);
		} else if (numberClass == Byte.class) {
			return this.getByte(object);
		} else if (numberClass == Short.class) {
			return this.getShort(object);
		} else if (numberClass == Float.class) {
			return this.getFloat(object);
		} else if (numberClass == Double.class) {
			return this.getDouble(object);
		} else if (numberClass == long.class) {
			// Returning a boxed zero rather than null lets callers such as getArray store the
			// result into primitive arrays, which reject null.
			Long n0 = getLong(object);
			return n0 == null ? (long) 0 : n0;
		} else if (numberClass == int.class) {
			Integer n1 = getInteger(object);
			return n1 == null ? (int) 0 : n1;
		} else if (numberClass == short.class) {
			Short n2 = getShort(object);
			return n2 == null ? (short) 0 : n2;
		} else if (numberClass == byte.class) {
			Byte n3 = getByte(object);
			return n3 == null ? (byte) 0 : n3;
		} else if (numberClass == float.class) {
			Float n4 = getFloat(object);
			return n4 == null ? (float) 0 : n4;
		} else if (numberClass == double.class) {
			Double n5 = getDouble(object);
			return n5 == null ? (double) 0 : n5;
		} else if (numberClass == AtomicLong.class) {
			// Atomic wrappers are created fresh and hold null-free values; a failed conversion
			// yields null, not a zero wrapper.
			Long l = getLong(object);
			return l == null ? null : new AtomicLong(l);
		} else if (numberClass == AtomicInteger.class) {
			Integer l = getInteger(object);
			return l == null ? null : new AtomicInteger(l);
		} else if (numberClass == java.math.BigInteger.class) {
			return getBigInteger(object);
		} else if (numberClass == java.math.BigDecimal.class) {
			return getBigDecimal(object);
		}

		// Any other target class, including plain Number, falls back to the type inferred from the
		// value itself.
		NumberStatusType numberStatusType = this.getNumberClass(object);
		// 基本类型转换
		if (numberStatusType == null) {
			return null;
		}

		Number number = this.getNumber(object, numberStatusType.getType());
		return number;
	}

	/**
	 * Builds the BigDecimal from a numeric string. A Date contributes its epoch milliseconds, and
	 * a one-element collection or array contributes its element through getLong, so a list holding
	 * 2.5 gives 2. Collections and arrays of any other size give null.
	 */
	public java.math.BigDecimal getBigDecimal(Object object) {
		String string = null;
		if (object instanceof Date) {
			string = String.valueOf(((Date) object).getTime());
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();

			if (size != 1) {
				return null;
			}

			string = String.valueOf(this.getLong(CollectionTool.get(collection, 0)));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}
			string = String.valueOf(this.getLong(ArrayGetter.get(object, 0)));
		} else {
			string = StringTool.getString(object);
		}

		// Numeric text is used unchanged, a quoted character is reduced to that character, and
		// anything else is parsed as a date.
		boolean simpleMatch = string.matches(NUMBER_REGEX);

		if (simpleMatch) {
		} else if (string.matches(CHAR_REGEX)) {
			// "'7'" becomes "7" and parses to 7; "'a'" becomes "a", which the constructor below
			// rejects, so the result is null.
			string = String.valueOf(string.charAt(1));
		} else {
			// A date string such as one of 19 characters in year-month-day hour:minute:second form
			// is turned into epoch milliseconds.
			Date date = getDate(string); // 在转换 number
			if (date == null) {
				return null;
			}
			// 不需要格式化
			string = String.valueOf(date.getTime());

		}

		// Covers texts accepted above that the constructor still rejects, returning null instead
		// of throwing.
		try {
			return new java.math.BigDecimal(string);
		} catch (java.lang.NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Follows the same steps as getBigDecimal. A fractional string such as "12.5" passes the
	 * numeric pattern but is rejected by the BigInteger constructor, so it yields null.
	 */
	public java.math.BigInteger getBigInteger(Object object) {
		String string = null;
		if (object instanceof Date) {
			string = String.valueOf(((Date) object).getTime());
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();

			if (size != 1) {
				return null;
			}

			string = String.valueOf(this.getLong(CollectionTool.get(collection, 0)));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}
			string = String.valueOf(this.getLong(ArrayGetter.get(object, 0)));
		} else {
			string = StringTool.getString(object);
		}

		boolean simpleMatch = string.matches(NUMBER_REGEX);

		if (simpleMatch) {
		} else if (string.matches(CHAR_REGEX)) {
			string = String.valueOf(string.charAt(1));
		} else {
			Date date = getDate(string); // 在转换 number
			if (date == null) {
				return null;
			}
			string = String.valueOf(date.getTime());
		}

		try {
			return new java.math.BigInteger(string);
		} catch (java.lang.NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A Date converts to epoch seconds, unlike getLong, getFloat and getDouble, which use
	 * milliseconds. This matches getDate, which treats an Integer as seconds.
	 */
	public Integer getInteger(Object object) {
		String string = null;
		if (object instanceof Number) {
			return ((Number) object).intValue();
		} else if (object instanceof Date) {
			return (int) (((Date) object).getTime() / 1000L);
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();
			if (size != 1) {
				return null;
			}

			return getInteger(CollectionTool.get(collection, 0));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}
			return getInteger(ArrayGetter.get(object, 0));
		}
		string = StringTool.getString(object);

		// 整数
		if (string.matches(NUMBER_REGEX)) {
			// Goes through double, so fractions are truncated toward zero ("3.9" gives 3), and
			// values beyond int range saturate at Integer.MAX_VALUE or MIN_VALUE.
			Double valueDouble = Double.parseDouble(string);
			return valueDouble.intValue();
		} else if (string.matches(CHAR_REGEX)) {
			// A quoted character yields its char code, so "'A'" gives 65.
			return (int) string.charAt(1);
		}

		Date date = getDate(string);

		// Text that parses as a date yields epoch seconds; other text yields null.
		return date == null ? null : (int) (date.getTime() / 1000L);
	}

	/**
	 * Numbers narrow with byteValue, which wraps: 300 becomes 44.
	 */
	public Byte getByte(Object object) {
		String string = null;
		if (object instanceof Number) {
			return ((Number) object).byteValue();
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();

			if (size != 1) {
				return null;
			}

			return getByte(CollectionTool.get(collection, 0));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}

			return getByte(ArrayGetter.get(object, 0));
		}
		string = StringTool.getString(object);

		// 整数
		if (string.matches(NUMBER_REGEX)) {
			Double valueDouble = Double.parseDouble(string);
			// There is no quoted-character or date fallback here, so any non-numeric text gives
			// null.
			return valueDouble.byteValue();
		}

		return null;
	}

	/**
	 * Same as getByte but narrows with shortValue, so 70000 becomes 4464; non-numeric text gives
	 * null.
	 */
	public Short getShort(Object object) {
		String string = null;
		if (object instanceof Number) {
			return ((Number) object).shortValue();
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();
			if (size != 1) {
				return null;
			}

			return getShort(CollectionTool.get(collection, 0));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}

			return getShort(ArrayGetter.get(object, 0));
		}

		string = StringTool.getString(object);

		// 整数
		if (string.matches(NUMBER_REGEX)) {
			Double valueDouble = Double.parseDouble(string);
			return valueDouble.shortValue();
		}

		return null;
	}

	/**
	 * A Date and a date string both convert to epoch milliseconds, and a quoted character to its
	 * char code, so "'A'" gives 65.
	 */
	public Long getLong(Object object) {
		String string = null;
		if (object instanceof Number) {
			return ((Number) object).longValue();
		} else if (object instanceof Date) {
			return ((Date) object).getTime();
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();
			if (size != 1) {
				return null;
			}
			return getLong(CollectionTool.get(collection, 0));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}

			return getLong(ArrayGetter.get(object, 0));
		}

		string = StringTool.getString(object);

		// 整数
		if (string.matches(NUMBER_REGEX)) {
			Double valueDouble = Double.parseDouble(string);
			// Goes through double, so "7.8" gives 7, and integers above 2^53 may lose their lowest
			// digits.
			return valueDouble.longValue();
		} else if (string.matches(CHAR_REGEX)) {
			return (long) string.charAt(1);
		}
		Date date = getDate(string);
		return date == null ? null : date.getTime();
	}

	/**
	 * Mirrors getLong but returns float, so large millisecond values lose precision in the float
	 * mantissa.
	 */
	public Float getFloat(Object object) {
		String string = null;
		if (object instanceof Number) {
			return ((Number) object).floatValue();
		} else if (object instanceof Date) {
			return (float) ((Date) object).getTime();
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();
			if (size != 1) {
				return null;
			}
			return getFloat(CollectionTool.get(collection, 0));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}

			return getFloat(ArrayGetter.get(object, 0));
		}
		string = StringTool.getString(object);

		// 整数
		if (string.matches(NUMBER_REGEX)) {
			double value = Double.parseDouble(string);
			return (float) value;
		} else if (string.matches(CHAR_REGEX)) {
			return (float) string.charAt(1);
		}
		Date date = getDate(string);
		return date == null ? null : (float) date.getTime();
	}

	/**
	 * Mirrors getLong, returning double; numeric text is parsed directly, without truncation.
	 */
	public Double getDouble(Object object) {
		String string = null;
		if (object instanceof Number) {
			return ((Number) object).doubleValue();
		} else if (object instanceof Date) {
			return (double) ((Date) object).getTime();
		} else if (object instanceof Collection) {
			// 如果集中只有一个元素
			Collection<?> collection = (Collection<?>) object;
			int size = collection.size();

			if (size != 1) {
				return null;
			}

			return getDouble(CollectionTool.get(collection, 0));
		} else if (object.getClass().isArray()) {
			// 如果集中只有一个元素
			if (Array.getLength(object) != 1) {
				return null;
			}
			return getDouble(ArrayGetter.get(object, 0));
		}

		string = StringTool.getString(object);

		// 整数
		if (string.matches(NUMBER_REGEX)) {
			return Double.parseDouble(string);
		} else if (string.matches(CHAR_REGEX)) {
			return (double) string.charAt(1);
		}
		Date date = getDate(string);
		return date == null ? null : (double) date.getTime();
	}

	public String getString(Boolean b) {
		return b.toString();
	}

	public String getString(Class<?> c) {
		return c.getName();
	}

	public String getString(StringValuable stringValuable) {
		return stringValuable.getStringValue();
	}

	/**
	 * Static, unlike the other overloads; getString(Object) still reaches it for File values.
	 */
	public static String getString(File file) {
		return file.getAbsolutePath();
	}

	/**
	 * Joins the elements with commas, converting each through getString(Object), so nested values
	 * use the same formatting rules.
	 */
	public String getString(Object[] objects) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Object object : objects) {
			if (stringBuilder.length() != 0) {
				stringBuilder.append(",");
			}
			stringBuilder.append(getString(object));
		}
		return stringBuilder.toString();
	}

	/**
	 * Dispatches on the runtime type to the specific overloads, in order, so a StringValuable wins
	 * even when it is also a CharSequence or a Number. Null input fails at getClass.
	 */
	public String getString(Object object) {

		if (object instanceof StringValuable) {
			return getString((StringValuable) object);
		} else if (object instanceof CharSequence) {
			return getString((CharSequence) object);
		} else if (object instanceof byte[]) {
			return getString((byte[]) object);
		} else if (object instanceof Number) {
			return getString((Number) object);
		} else if (object instanceof Collection) {
			return getString((Collection<?>) object);
		} else if (object instanceof Map) {
			return getString((Map<?, ?>) object);
		} else if (object instanceof File) {
			return getString((File) object);
		} else if (object instanceof Boolean) {
			return getString((Boolean) object);
		} else if (object instanceof Object[]) {
			return getString((Object[]) object);
		} else if (object instanceof Class) {
			return getString((Class<?>) object);
		} else if (object instanceof Date) {
			return getString((Date) object);
		}

		// 以下字符串处理
		Class<?> objectClass = object.getClass();

		StringBuilder stringBuilder = new StringBuilder();
		// Only primitive arrays other than byte[] reach this branch; their elements are joined
		// with commas using the default text of each element, and an empty array gives "".
		if (objectClass.isArray()) {

			// 基本类型数组，逗号连接各元素
			int size = Array.getLength(object);
			if (size <= 0) {
				return "";
			}
			for (int i = 0; i < size; i++) {
				stringBuilder.append(Array.get(object, i));
				if (i != size - 1) {
					stringBuilder.append(",");
				}
			}
			return stringBuilder.toString();
		} else {
			// 其它
			return object.toString();
		}
	}

	public String getString(CharSequence string) {
		return string.toString();
	}

	/**
	 * A java.sql.Date uses dateFormat when that is set. Every other Date uses datetimeFormat, or
	 * epoch milliseconds when datetimeFormat is null.
	 */
	public String getString(Date date) {
		if (date instanceof java.sql.Date && dateFormat != null) {
			return this.getSimpleDateFormat(dateFormat).format(date);
		} else if (datetimeFormat == null) {
			return String.valueOf(date.getTime());
		} else {
			return this.getSimpleDateFormat(datetimeFormat).format(date);
		}
	}

	/**
	 * A null format gives Date.toString rather than a pattern-formatted text.
	 */
	public String getString(Date date, String format) {
		if (format == null) {
			return String.valueOf(date);
		}
		return this.getSimpleDateFormat(format).format(date);
	}

	/**
	 * Entries are joined as key:value separated by commas, using plain string concatenation, so
	 * keys and values are not formatted through getString.
	 */
	public String getString(Map<?, ?> map) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Entry<?, ?> entry : map.entrySet()) {
			if (stringBuilder.length() != 0) {
				stringBuilder.append(",");
			}
			stringBuilder.append(entry.getKey() + ":" + entry.getValue());
		}
		return stringBuilder.toString();
	}

	/**
	 * A new DecimalFormat is built on each call. If the pattern is invalid, the number's own
	 * toString is used instead of throwing.
	 */
	public String getString(Number number) {

		if ((number instanceof Double || number instanceof java.math.BigDecimal) //
				&& decimalFormat != null) {
			try {
				java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat(this.decimalFormat);
				return decimalFormat.format(number.doubleValue());
			} catch (Exception e) {
				return number.toString();
			}
		}
		return number.toString();
	}

	public String getString(Collection<?> collection) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Object object : collection) {
			if (stringBuilder.length() != 0) {
				stringBuilder.append(",");
			}
			stringBuilder.append(getString(object));
		}
		return stringBuilder.toString();
	}

	/**
	 * Arrays of 256 bytes or more are replaced by the fixed text "[BigText]" instead of being
	 * decoded.
	 */
	public String getString(byte[] bytes) {
		if (bytes.length >= 256) {// 不需要转换
			return "[BigText]";
		}
		if (charset == null) {
			return new String(bytes);
		}
		try {
			return new String(bytes, charset);
		} catch (Exception e) {
			return new String(bytes);
		}
	}

	/**
	 * Only text equal to "true" in any case gives true; "1", "yes" and any other text give false,
	 * so the result is null only when the input already was a null Boolean.
	 */
	public Boolean getBoolean(Object object) {
		// Boolean
		if (object instanceof Boolean) {
			return (Boolean) object;
		}
		return "true".equalsIgnoreCase(getString(object));
	}

	/**
	 * Integer and Byte convert by char code, so 65 gives 'A'. Text of length one gives its only
	 * character, and quoted text such as "'x'" gives x. A Long 65 becomes "65", which matches
	 * neither test, so it yields null.
	 */
	public Character getCharacter(Object object) {
		if (object instanceof Character) {
			return (Character) object;
		}
		if (object instanceof Integer || object instanceof Byte) {
			return (char) ((Number) object).intValue();
		}
		String string = getString(object);
		if (string.length() == 1) {
			return string.charAt(0);
		}
		if (string.matches(CHAR_REGEX)) {
			return string.charAt(1);
		}
		return null;
	}

	/**
	 * A plain class goes to the class overload. Otherwise the type must be a ParameterizedType:
	 * collection and map raw types pass their type arguments on for element conversion, and any
	 * other raw type drops them.
	 */
	public Object getObject(Object object, Type objectType) {
		if (objectType instanceof Class<?>) {
			return getObject(object, (Class<?>) objectType);
		}
		ParameterizedType parameterizedType = (ParameterizedType) objectType;

		Class<?> rawType = (Class<?>) parameterizedType.getRawType();

		if (Collection.class.isAssignableFrom(rawType)) {
			Type[] lastTypes = parameterizedType.getActualTypeArguments();
			return this.getCollection(object, rawType, lastTypes[0]);
		} else if (Map.class.isAssignableFrom(rawType)) {
			Type[] lastTypes = parameterizedType.getActualTypeArguments();
			return this.getMap(object, rawType, lastTypes[0], lastTypes[1]);
		}

		return getObject(object, rawType);
	}

	/**
	 * Checks run in a fixed order: an assignable value is returned unchanged, then numbers,
	 * booleans, strings, maps, collections, dates and arrays are tried, and bean copying comes
	 * last. Because the first check comes first, asking for Object.class always returns the input
	 * itself. The object must not be null.
	 */
	public Object getObject(Object object, Class<?> aimClass) {

		// 判断是否相同，或是否相同的子类
		if (aimClass.isAssignableFrom(object.getClass())) {
			return object;
		}

		boolean isNumberClass = isNumberClass(aimClass);
		// 数字转换
		if (isNumberClass) {
			return this.getNumber(object, aimClass);
		}
		// Boolean
		if (aimClass == Boolean.class || aimClass == boolean.class) {
			return this.getBoolean(object);
		}
		// CharSequence |String
		if (String.class.isAssignableFrom(aimClass)) {
			return this.getString(object);
		}
		// Map 集合
		if (Map.class.isAssignableFrom(aimClass)) {
			return this.getMap(object, aimClass, null, null);
		}
		// Collection 集合
		if (Collection.class.isAssignableFrom(aimClass)) {
			return this.getCollection(object, aimClass, null);
		}
		// Date 日期转换
		if (Date.class.isAssignableFrom(aimClass)) {
			return this.getDate(object, aimClass);
		}
		// 数组
		if (aimClass.isArray()) {
			Object array = this.getArray(object, aimClass.getComponentType());
			return array;
		}
		// bean 作为最后判断
		return this.getBean(object, aimClass);
	}

	/**
	 * Reads the source's getters into a map and writes them into a new instance of aimClass
	 * through ClassTool.setBeanValues. aimClass needs an accessible no-argument constructor; any
	 * exception during creation or population yields null.
	 */
	public Object getBean(Object object, Class<?> aimClass) {

		Class<?> objectClass = object.getClass();
		// 判断是否相同，或是否相同的子类
		if (aimClass.isAssignableFrom(objectClass)) {
			return object;
		}
		// 获取对象的值
		Map<String, Object> objectMap = this.getMap(object);

		try {
			// 拷贝当前对象
			Object objectCopy = aimClass.newInstance();
			// 设置对象值
			ClassTool.setBeanValues(objectCopy, objectMap);
			return objectCopy;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Chooses a pattern purely from the string length: 6, 7, 8, 10, 14, 16, 17, 19 and 23
	 * characters each map to one pattern, and any other length gives null. For example, a
	 * 10-character string is parsed as year-month-day with dashes.
	 */
	public Date getDate(String dateString) {

		int length = dateString.length();
		String format;
		switch (length) {
		case 8:
			format = "yyyyMMdd";
			break;
		case 6:
			format = "yyyyMM";
			break;
		case 7:
			format = "yyyy-MM";
			break;
		case 16:
			format = "yyyy-MM-dd HH:mm";
			break;
		case 19:
			format = "yyyy-MM-dd HH:mm:ss";
			break;
		case 17:
			format = "yyyyMMddHHmmssSSS";
			break;
		case 14:
			format = "yyyyMMddHHmmss";
			break;
		case 10:
			format = "yyyy-MM-dd";
			break;
		case 23:
			format = "yyyy-MM-dd HH:mm:ss.SSS";
			break;
		default:
			// 长度不符合
			return null;
		}
		try {
			SimpleDateFormat sdf = this.getSimpleDateFormat(format);
			// The formatter comes from the shared cache, and SimpleDateFormat is not thread-safe,
			// so parsing holds its lock.
			synchronized (sdf) {
				Date d = sdf.parse(dateString);
				return d;
			}
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	public Date getDate(Object object) {
		return getDate(object, Date.class);
	}

	/**
	 * dc is used only when it is a Date subclass; otherwise a plain Date is produced. A Date that
	 * already has that class is returned unchanged, and any other source becomes a millisecond
	 * value that is set on a new instance of the target class.
	 */
	public Date getDate(Object object, Class<?> dc) {
		Class<?> dateClass = Date.class;

		if (dc != null && Date.class.isAssignableFrom(dc)) {
			dateClass = dc;
		}
		// string with date
		if (object instanceof Date) {
			// 同样的直接返回
			if (dateClass.isAssignableFrom(object.getClass())) {
				return (Date) object;
			}
			long time = ((Date) object).getTime();
		}

		// number 转 date
		long time;
		// An Integer or AtomicInteger is read as epoch seconds, so 60 becomes 60000 ms, while a
		// Long 60 stays 60 ms.
		if ((object instanceof Integer || object instanceof java.util.concurrent.atomic.AtomicInteger)) {
			// 时间戳 10 位
			time = ((Number) object).intValue() * 1000l;
		} else if (object instanceof Number) {
			time = ((Number) object).longValue();
		} else {
			// Other Dates, strings and one-element containers are converted through getLong, which
			// gives milliseconds for both Dates and date strings.
			Long l = getLong(object);
			if (l == null) {
				return null;
			}
			time = l;
		}
		// The target class needs an accessible no-argument constructor; any failure is printed and
		// null is returned.
		try {
			// 自定义类，传入参数
			Date date = (Date) dateClass.newInstance();
			date.setTime(time);
			return date;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 
	 * @param collectionClass 集合类型,有默认值 ArrayList.class
	 */
	@SuppressWarnings("unchecked")
	public <V> Collection<V> getCollection(Object object, Class<?> collectionClass, Type valueType) {

		// 如果没有传入集合类型，或者集合类型不能用来创建对象
		if (collectionClass == null || !Collection.class.isAssignableFrom(collectionClass)) {
			// Without a usable collection class, the result defaults to an ArrayList.
			collectionClass = ArrayList.class;
		} else {
			// 如果是接口
			if (collectionClass.isInterface()) {
				// Interfaces cannot be instantiated, so Set maps to HashSet, Queue to LinkedList,
				// and any other collection interface to ArrayList.
				if (Set.class.isAssignableFrom(collectionClass)) {
					collectionClass = HashSet.class;
				} else if (Queue.class.isAssignableFrom(collectionClass)) {
					collectionClass = LinkedList.class;
				} else {
					collectionClass = ArrayList.class;
				}
			}
		}
		// 原始对象 和 默认的集合对象类型
		if (object instanceof Collection<?> && collectionClass.isAssignableFrom(object.getClass())) {
			// A collection already of the resolved class is returned unchanged, and its elements
			// are not converted to valueType.
			return (Collection<V>) object;
		}

		// The element type must be a Class or a WildcardType; for a wildcard such as ? extends
		// Number, its first upper bound is used.
		Class<V> valueClass = (Class<V>) Object.class;
		// 如果有值类型
		try {
			if (valueType != null) {
				if (valueType instanceof Class<?>) {
					valueClass = (Class<V>) valueType;
				} else {
					// wildcard type
					WildcardType wti = (WildcardType) valueType;
					valueClass = (Class<V>) wti.getUpperBounds()[0];
				}
			}
			Object[] objects;
			if (object instanceof Collection<?>) {
				Collection<?> objectCollection = (Collection<?>) object;
				objects = objectCollection.toArray();
			} else if (object instanceof Map<?, ?>) {// 取值
				// A map is converted through its values only; its keys are dropped.
				return getCollection(((Map<?, ?>) object).values(), collectionClass, valueType);
			} else { // 其它对象
				objects = getArray(object);
			}

			// 初始化返回集合
			Collection<V> newObjectCollection = (Collection<V>) collectionClass.newInstance();
			if (valueClass == null) {
				valueClass = (Class<V>) Object.class;
			}
			// Each element goes through getObject, and null results are dropped, so ["1", "x"]
			// converted to Integer gives [1] and the result can be shorter than the source.
			for (Object objectInside : objects) {
				Object value = (V) this.getObject(objectInside, valueClass);
				if (value != null) {
					newObjectCollection.add((V) value);
				}
			}
			return (Collection<V>) newObjectCollection;
		} catch (Exception e) {
			// Any exception, such as one from instantiating the collection class, is printed, and
			// the method returns null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts to a map of mapClass, using HashMap when mapClass is an interface or not a map at
	 * all. Key and value types may be classes or wildcards; when a type is null, the matching
	 * entries are copied without conversion.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> Map<K, V> getMap(Object object, Class<?> mapClass, Type keyType, Type valueType) {

		// 类型默认值
		Class<K> keyClass = null;
		Class<V> valueClass = null;

		// 集合类型
		if (!Map.class.isAssignableFrom(mapClass) || mapClass.isInterface()) {
			mapClass = HashMap.class;
		}
		// 默认类型
		if (object instanceof Map && mapClass.isAssignableFrom(object.getClass())) {
			// A map already of the resolved class is returned as is, without converting its keys
			// or values.
			return (Map<K, V>) object;
		}
		try {

			// 类型的处理
			if (keyType != null) {
				if (keyType instanceof Class<?>) {
					keyClass = (Class<K>) keyType;
				} else {
					// wildcard type
					WildcardType wti = (WildcardType) keyType;
					keyClass = (Class<K>) wti.getUpperBounds()[0];
				}
			}
			if (valueType != null) {
				if (valueType instanceof Class<?>) {
					valueClass = (Class<V>) valueType;
				} else {
					// wildcard type
					WildcardType wti = (WildcardType) valueType;
					valueClass = (Class<V>) wti.getUpperBounds()[0];
				}
			}
			if (object instanceof Map<?, ?>) {
				Map<?, ?> objectMap = (Map<?, ?>) object;
				Map<K, V> newObjectMap = (Map<K, V>) mapClass.newInstance();
				for (Entry<?, ?> entry : objectMap.entrySet()) {
					K k = null;
					V v = null;
					try {
						if (keyClass != null) {
							k = (K) this.getObject(entry.getKey(), (Class<K>) keyClass);
						} else {
							k = (K) entry.getKey();
						}
					} catch (Exception _e) {
					}
					// Entries whose key converts to null, or whose conversion throws, are skipped
					// rather than failing the whole map.
					if (k == null) {
						continue;
					}
					try {
						if (valueClass != null) {
							v = (V) this.getObject(entry.getValue(), (Class<V>) valueClass);
						} else {
							v = (V) entry.getValue();
						}
					} catch (Exception _e) {
					}
					// Entries with a null or unconvertible value are dropped the same way, so the
					// result may hold fewer entries than the source.
					if (v == null) {
						continue;
					}
					newObjectMap.put(k, v);
				}
				return (Map<K, V>) newObjectMap;
			} else {
				// 将其它对象转换为Map,再以Map递归处理
				Map<String, Object> beanMap = getMap(object);
				// Non-map sources are first read as bean properties and then converted by the map
				// branch with the same key and value types.
				return beanMap == null ? null : (Map<K, V>) getMap(beanMap, mapClass, keyType, valueType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a bean's property values into a HashMap keyed by property name. Null gives null, and a
	 * Map is returned unchanged by cast. A class whose name matches a not-cast pattern, such as
	 * java.lang.String, gives null, so callers must handle a null result.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getMap(Object bean) {
		// 空
		if (bean == null) {
			return null;
		}
		// 已经是 Map 对象了
		if (bean instanceof Map) {
			return (Map<String, Object>) bean;
		}

		Class<?> clasz = bean.getClass();
		String className = clasz.getName();
		// Each name is compared both literally and as a regular expression against the full class
		// name.
		for (String notCastBeanClass : notCastBeanClasses) {
			if (notCastBeanClass.equals(className) || className.matches(notCastBeanClass)) {
				// 是默认之外的 属于不需要转 的字符串
				return null;
			}
		}

		// 初始化默认返回值
		Map<String, Object> map = new HashMap<String, Object>();
		// 读取方法 ，选取 public ,且 object 的 方法不算在内
		Object objectObject = null;
		String methodName = null;
		// 获取方法列表
		Method[] methodArray = clasz.getMethods();
		// getMethods includes inherited public methods, so getters from superclasses and
		// interfaces contribute as well.
		for (Method method : methodArray) {
			// 获取方法描述
			String methodDescription = Modifier.toString(method.getModifiers());
			if (methodDescription.indexOf("public") == -1) {
				continue;
			}
			// 不处理Object对象的方法
			if (Object.class == method.getDeclaringClass()) {
				// Skipping Object's methods keeps getClass from adding a "class" entry.
				continue;
			}
			// 0个参数
			if (method.getParameterCount() != 0) {
				continue;
			}
			// 返回值非void
			Class<?> type = method.getReturnType();
			if (type == Void.TYPE) {
				continue;
			}
			String firstLetter = "";
			methodName = method.getName();
			// get
			if (methodName.startsWith("get")) {
				// The text after "get" is passed through StringFormatTool.firstLower; a method
				// named just "get" leaves it empty and is skipped below.
				firstLetter = StringFormatTool.firstLower(methodName.substring(3));
			} else
			// is
			if ((type == Boolean.class || type == boolean.class) && methodName.startsWith("is")) {
				// The "is" prefix counts only when the method returns boolean or Boolean, so an
				// isX method returning another type is ignored.
				firstLetter = StringFormatTool.firstLower(methodName.substring(2));
				if (firstLetter.length() == 0) {
					continue;
				}
			} else { // 其它不以 get is 开头的方法
				continue;
			}
			if (firstLetter.length() == 0) {
				continue;
			}
			// 执行方法
			try {
				// 设置为可以访问
				method.setAccessible(true);
				// setAccessible lets public methods declared on non-public classes be invoked.
				objectObject = method.invoke(bean);
			} catch (Exception exception) {
				// A getter that throws is logged at level 2 and does not stop the remaining
				// properties from being read.
				LogTool.log("method " + method.getName() + " invoke with Exception : " + exception.getMessage(),
						2);
			}
			// 属性添加到 Map
			if (objectObject != null) {
				// Only non-null values are stored, so a property whose getter returns null is
				// absent from the map rather than mapped to null.
				map.put(firstLetter, objectObject);
			}
		}
		// 方法执行完毕，map已经生成
		return map;
	}

	/**
	 * 增加不需处理的类 object 默认添加
	 */
	public void setNotCastBeanClasses(String... classNames) {
		// 转换为正则表达式
		for (String className : classNames) {
			// Replaces * with \w* before escaping dots, so "java.lang.*" becomes java\.lang\.\w*,
			// which matches classes directly in java.lang but not in its subpackages. The set
			// ignores duplicates.
			notCastBeanClasses.add(className.replace("*", "\\w*").replace(".", "\\."));
		}
	}

	/**
	 * 设置日期类的输出格式（例如：yyyy-MM-dd HH:mm:ss）
	 */
	public void setDateFormat(String format) {
		this.dateFormat = format;
	}

	/**
	 * 设置时间类的输出格式（例如：yyyy-MM-dd HH:mm:ss, HH标识24小时,hh是12小时制）
	 */
	public void setDatetimeFormat(String format) {
		this.datetimeFormat = format;
	}

	/**
	 * 字符转换时，使用的编码
	 */
	public void setCharset(String charset) {
		try {
			// An unknown or invalid charset name is printed and the previous charset is kept.
			this.charset = Charset.forName(charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates one formatter per pattern on first use and reuses it afterwards. The synchronization
	 * guards only the cache map, so callers that use the returned formatter concurrently must lock
	 * it themselves, as getDate(String) does.
	 */
	synchronized SimpleDateFormat getSimpleDateFormat(final String format) {
		SimpleDateFormat sdf = dateFormats.get(format);
		if (sdf == null) {
			sdf = new SimpleDateFormat(format);
			dateFormats.put(format, sdf);
		}
		return sdf;
	}

	/**
	 * 数字
	 */
	public static final String NUMBER_REGEX = "(\\-??\\d+(\\.\\d+)??)|(\\-??\\d+?\\.\\d+?E10)";

	/**
	 * 整数
	 */
	public static final String INTGER_REGEX = "(\\-??\\d+(\\.0+)??)|(\\-??\\d+?\\.\\d+?E10)";

	/**
	 * 字符常量
	 */
	public static final String CHAR_REGEX = "'[\\s\\S]{1}?'";

	public static final Object NOT_SUPPOTER = new Object();

}
