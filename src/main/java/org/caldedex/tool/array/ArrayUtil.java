/*
 * Static helpers that turn any object into a typed array, edit arrays by position, and join two
 * arrays. The typed getters all funnel into getArray, which builds an empty array for null input
 * and otherwise hands the work to the shared castSuppoter field, as unionArray also does. The put
 * family may return a new, longer array, so callers must keep the returned reference rather than
 * the one they passed in.
 */
package org.caldedex.tool.array;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.caldedex.tool.CastSuppoter;

/**
 * 数组工具类
 */
public class ArrayUtil {

	/**
	 * Shared by every conversion; it must be assigned before getArray gets non-null input or
	 * unionArray gets any input, or those calls throw NullPointerException.
	 */
	public static CastSuppoter castSuppoter;

	public static Date[] getDate(Object args)
	{
		return (Date[]) ArrayUtil.getArray(args, Date.class);
	}

	public static Object[] getObject(Object args)
	{
		return (Object[]) ArrayUtil.getArray(args, Object.class);
	}

	/**
	 * 获取字符串数组
	 * 
	 * @param args
	 * @return 字数组如果是空的则是new String[0];
	 */
	public final static String[] getString(Object args)
	{
		return (String[]) ArrayUtil.getArray(args, String.class);
	}

	/**
	 * 获取字符串数组 null则返回空数组 单字符串则是只包含该字符串的数组
	 * 其他则转换为字符串数组
	 * 
	 * @param args
	 * @return
	 */
	public final static String[] getString2(Object args)
	{
		if (args == null)
		{
			return new String[0];
		}
		if (args instanceof CharSequence)
		{
			return new String[] { args.toString() };
		}
		return (String[]) ArrayUtil.getArray(args, String.class);
	}

	public static Character[] getCharacter(Object args, boolean defaultValue)
	{
		// Chooses '\0' or null as the default passed to the overload below.
		return defaultValue ? getCharacter(args, '\0') : getCharacter(args,
				(Character) null);
	}

	public static Character[] getCharacter(Object args, Character defaultValue)
	{
		Character[] charArray = (Character[]) ArrayUtil
				.getArray(args, Character.class);
		return charArray;
	}

	public static char[] getChar(Object args)
	{
		char[] charArray = (char[]) ArrayUtil.getArray(args, char.class);
		return charArray;
	}

	/**
	 * 获取boolean
	 * 
	 * @param args
	 * @return new boolean[0] if null
	 */
	public static boolean[] getboolean(Object args)
	{
		return (boolean[]) ArrayUtil.getArray(args, boolean.class);
	}

	/**
	 * 获取Boolean
	 * 
	 * @param args
	 * @return new Boolean[0] if null
	 */
	public static Boolean[] getBoolean(Object args)
	{
		return (Boolean[]) ArrayUtil.getArray(args, Boolean.class);
	}

	public static boolean isArray(Object args)
	{
		if (args == null)
		{
			return false;
		}
		if (args.getClass().isArray())
		{
			return true;
		}
		// Maps and Collections count as arrays here too; any other non-array object does not.
		if (args instanceof Map || args instanceof Collection)
		{
			return true;
		}
		return false;
	}

	/**
	 * 根据空格分割数组
	 * 
	 * @param str
	 * @return 数组
	 */
	public static String[] splitWithSpaces(String str)
	{
		if (str == null)
		{
			return new String[0];
		} else
		{
			// Trimming first stops leading whitespace from producing an empty first element, so "
			// a  b " gives ["a","b"]; an empty or blank string still gives one empty element.
			str = str.trim();
			return str.split("\\s+");
		}

	}

	@SuppressWarnings("unchecked")
	@SafeVarargs
	public static <T> T[] put(T[] array, int index, T... value)
	{
		if (array == null)
		{
			return array;
		}
		// With no values, an index past the end only grows the array to index + 1, leaving the new
		// slots null (length 3, index 5 gives length 6); otherwise that slot is cleared.
		if (value == null || value.length == 0)
		{
			if (index >= array.length)
			{
				array = Arrays.copyOf(array, index + 1);
			} else
			{
				array[index] = null;
			}
			return array;
		}
		// Values overwrite existing slots and are not shifted in; for example, length 3, index 2
		// and two values gives length 4 with slots 2 and 3 written. When the sum equals the
		// length, a same-size copy is still made.
		if (index + value.length >= array.length)
		{
			array = Arrays.copyOf(array, index + value.length);
		}
		for (int i = 0; i < value.length; i++)
		{
			array[index + i] = value[i];
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	@SafeVarargs
	public static <T> T[] putUnique(T[] array, int index, T... values)
	{
		if (array == null)
		{
			return array;
		}
		// A null values array means inserting null, which is skipped if the array already holds a
		// null.
		if (values == null)
		{
			for (T v : array)
			{
				if (v == null)
				{
					return array;
				}
			}
			return ArrayUtil.put(array, index);
		}
		// offset counts accepted values, so each one lands right after the previous one. Each
		// candidate is checked against the current array, which already holds the values inserted
		// earlier.
		int offset = 0;
		boolean unique = false;
		for (T value : values)
		{
			unique = true;
			for (T db : array)
			{
				if (value == null)
				{
					if (db == null)
					{
						unique = false;
						break;
					}
				} else if (value.equals(db))
				{
					unique = false;
					break;
				}
			}
			if (unique)
			{
				array = ArrayUtil.put(array, index + offset, value);
				offset++;
			}
		}

		return array;
	}

	@SafeVarargs
	public static <T> T[] append(T[] array, T... values)
	{
		if (array == null)
		{
			return array;
		}
		return ArrayUtil.put(array, array.length, values);
	}

	@SafeVarargs
	public static <T> T[] appendUnique(T[] array, T... values)
	{
		if (array == null)
		{
			return array;
		}
		return ArrayUtil.putUnique(array, array.length, values);
	}

	/**
	 * 获取指定元素类型的数组
	 * 
	 * @param obj
	 * @param clazz
	 * @return 数组对象
	 */
	public static Object getArray(Object obj, Class<?> clazz)
	{
		if (clazz == null)
		{
			return getArray(obj, Object.class);
		}
		// Passing String[].class acts the same as String.class.
		if (clazz.isArray())
		{
			clazz = clazz.getComponentType();
		}
		if (obj == null)
		{
			return Array.newInstance(clazz, 0);
		}
		return castSuppoter.getArray(obj, clazz);
	}

	/**
	 * 联合两个数组
	 * 
	 * @param args
	 * @param args2
	 * @return
	 */
	public static Object unionArray(Object args, Object args2)
	{
		Object[] array = null;
		Object[] array2 = null;
		if (args != null)
		{
			if (args instanceof CharSequence)
			{
				// Character sequences go through the castSuppoter overload that takes a String
				// second argument, passed here as null.
				array = castSuppoter.getArray((CharSequence) args, (String) null);
			} else
			{
				array = castSuppoter.getArray(args);
			}
			if (args2 == null)
			{
				return array;
			}
		}
		if (args2 != null)
		{
			if (args2 instanceof CharSequence)
			{
				array2 = castSuppoter.getArray((CharSequence) args2, (String) null);
			} else
			{
				array2 = castSuppoter.getArray(args2);
			}
			if (args == null)
			{
				return array2;
			}
		}
		if (array == null && array2 == null)
		{
			return null;
		}
		// The result uses the wider component type when one is assignable from the other; for
		// example, String[] and Object[] give Object[]. Unrelated types such as Integer[] and
		// String[] fall back to Object[].
		Class<?> one = array.getClass().getComponentType();
		Class<?> two = array2.getClass().getComponentType();
		Object array3;
		int offset = 0;
		if (one.isAssignableFrom(two))
		{
			array3 = Array.newInstance(one, array.length + array2.length);
			for (Object object : array)
			{
				Array.set(array3, offset++, object);
			}
			for (Object object : array2)
			{
				Array.set(array3, offset++, object);
			}
		} else if (two.isAssignableFrom(one))
		{
			array3 = Array.newInstance(two, array.length + array2.length);
			for (Object object : array)
			{
				Array.set(array3, offset++, object);
			}
			for (Object object : array2)
			{
				Array.set(array3, offset++, object);
			}
		} else
		{
			array3 = Array.newInstance(Object.class, array.length + array2.length);
			for (Object object : array)
			{
				Array.set(array3, offset++, object);
			}
			for (Object object : array2)
			{
				Array.set(array3, offset++, object);
			}
		}
		return array3;
	}
}
