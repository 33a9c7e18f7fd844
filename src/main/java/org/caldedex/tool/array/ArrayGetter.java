/*
 * Bounds-checked array reads that return null or a caller-supplied default instead of throwing,
 * plus a linear search that compares with equals.
 */
package org.caldedex.tool.array;

import java.lang.reflect.Array;
import java.util.Objects;

/**
 * 数组取值,下标越界时返回空或默认值
 */
public class ArrayGetter {

	/**
	 * 取任意数组(含基本类型数组)的成员
	 * @param array 数组
	 * @param index 下标
	 * @return 成员,不是数组或越界时为null
	 */
	public static Object get(Object array, int index) {
		// Reflection lets this method accept primitive arrays and return boxed members; index 1 of
		// int[]{4,5} gives Integer 5. A non-array argument gives null.
		if (array == null || !array.getClass().isArray() || index < 0 || index >= Array.getLength(array)) {
			return null;
		}
		return Array.get(array, index);
	}

	public static <T> T get(T[] array, int index) {
		return get(array, index, null);
	}

	public static <T> T get(T[] array, int index, T defaultValue) {
		if (array == null || index < 0 || index >= array.length) {
			return defaultValue;
		}
		return array[index];
	}

	/**
	 * @return 第一个相等成员的下标,没有时为-1
	 */
	public static int getFirstIndex(Object[] array, Object value) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// Objects.equals matches null members too, so searching for null finds the first
				// null slot.
				if (Objects.equals(array[i], value)) {
					return i;
				}
			}
		}
		return -1;
	}
}
