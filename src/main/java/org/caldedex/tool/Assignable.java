/*
 * Ranks how well a value fits a parameter type, from an exact match (0) up to a string conversion
 * (4). It returns the converted value with that rank, or null when the value cannot fit.
 * Conversions go through the static castSuppoter, which must be set before a value that does not
 * match directly is checked.
 */
package org.caldedex.tool;

import org.caldedex.lang.StatusResultData;

/**
 * 判断一个值能否作为某类型的参数, 以及转换的代价
 */
public class Assignable {

	public static CastSuppoter castSuppoter;

	/** 同类 */
	public static final int EXACT = 0;
	/** 子类 */
	public static final int ASSIGNABLE = 1;
	/** 数字转换为另一种数字 */
	public static final int CAST_NUMBER = 2;
	/** 需要转换 */
	public static final int CAST = 3;
	/** 转换为字符串(任何值都可以) */
	public static final int CAST_STRING = 4;

	/**
	 * @param type 参数类型
	 * @param value 值
	 * @return 值不能成为该类型时为null, 否则为转换后的值和代价(0代表完全相同)
	 */
	public static StatusResultData<?> isAssignableFrom(Class<?> type, Object value) {
		if (value == null) {
			// A null value fits any reference type as ASSIGNABLE but fits no primitive type.
			return type.isPrimitive() ? null : StatusResultData.newInstance(ASSIGNABLE, null);
		}
		// Primitive types are wrapped first; int becomes Integer, so an Integer value matches int
		// as EXACT.
		Class<?> target = java.lang.invoke.MethodType.methodType(type).wrap().returnType();
		if (target == value.getClass()) {
			return StatusResultData.newInstance(EXACT, value);
		}
		if (target.isInstance(value)) {
			return StatusResultData.newInstance(ASSIGNABLE, value);
		}
		Object cast;
		try {
			cast = castSuppoter.getObject(value, target);
		} catch (RuntimeException e) {
			// A failing conversion counts as "not assignable" instead of propagating the
			// exception.
			return null;
		}
		if (cast == null) {
			return null;
		}
		// A Long value for an Integer target ranks CAST_NUMBER once castSuppoter converts it. A
		// non-number converted to Integer ranks CAST.
		if (value instanceof Number && castSuppoter.isNumberClass(target)) {
			return StatusResultData.newInstance(CAST_NUMBER, cast);
		}
		return StatusResultData.newInstance(String.class == target ? CAST_STRING : CAST, cast);
	}
}
