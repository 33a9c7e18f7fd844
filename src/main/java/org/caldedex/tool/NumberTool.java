package org.caldedex.tool;

import java.math.BigDecimal;

/**
 * 对于处理常用的操作集合成类. <br>
 * 提供许多方法,有提升效率或者方便更灵活的方法
 * @attention NumberTool中提供的方法获取一个数字,如果转换失败,一般返回null或默认值.具体说明请看方法注释
 */
public class NumberTool {
	/**
	 * Must be assigned before use. Its exceptions are caught here, so while it is unset every
	 * conversion gives null or the default, and isNumber gives false.
	 */
	public static CastSuppoter castSuppoter;
	/**
	 * 传入一个Object 返回一个Double. <br>
	 * 如果转换失败,那么返回null.
	 * @param o Object 操作转换的对象 
	 * @return Double 如果转换成功则返回处理处理后的结果 出错则返回null
	 * @see NumberTool#getDouble(Object , Double)
	 */
	public static Double getDouble(Object o) {
		return getDouble(o, null);
	}

	/**
	 * 传入一个Object 返回一个Double. <br>
	 * 如果转换失败,那么返回默认值defaultValue
	 * @param o Object 操作转换的对象
	 * @param defaultValue Double 转换失败时候的指定返回值
	 * @return Double 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
	 */
	public static Double getDouble(Object o, Double defaultValue) {
		return (Double) getNumber(o, Double.class, defaultValue);
	}

	/**
	 * 传入一个Object 返回一个double. <br>
	 * 可以返回指定的精度的double.即小数点保留指定的位数(四舍五入).
	 * @param o Object 操作转换的对象
	 * @param defaultValue double 转换失败时候的指定返回值
	 * @param scale int
	 *            返回结果中小数点后保留的位数,小于0时不处理精度.
	 * @return double 如果转换成功则返回处理处理后且根据scale保留指定精度的double返回
	 *         出错则返回defaultValue
	 */
	public static final double getDouble(Object o, double defaultValue, int scale) {
		Double d = getDouble(o);
		if (d == null) {
			return defaultValue;
		}
		if (scale < 0) {
			return d;
		}
		// valueOf goes through Double.toString, so 2.675 rounds to 2.68 with HALF_UP. Scale 0
		// rounds to a whole number.
		BigDecimal bd = BigDecimal.valueOf(d);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * 传入一个Object 返回一个Long类型的值.<br>
	 * 如果任意一部分转换失败,也继续运行,不抛出异常.
	 * @param o Object
	 * @param defaultValue Long 转换失败时候的默认值
	 * @return Long 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
	 */
	public static Long getLong(Object o, Long defaultValue) {
		return (Long) getNumber(o, Long.class, defaultValue);
	}

	/**
	 * 传入一个Object 返回一个Long类型的值.<br>
	 * 如果任意一部分转换失败,也继续运行,不抛出异常.
	 * @param o Object
	 * @return Long 如果转换成功则返回处理处理后的结果 出错则返回null
	 */
	public static Long getLong(Object o) {
		return getLong(o, null);
	}

	/**
	 * 传入一个对象获取整数.
	 * @param o Object
	 * @return Integer 如果转换成功则返回处理处理后的结果 出错则返回null
	 */
	public static Integer getInteger(Object o) {
		return getInteger(o, null);
	}

	/**
	 * 传入一个对象获取Integer
	 * @param o Object 对象
	 * @param defaultValue Integer 如果获取不到时候的默认值.
	 * @return Integer 
	 */
	public static Integer getInteger(Object o, Integer defaultValue) {
		return (Integer) getNumber(o, Integer.class, defaultValue);
	}

	/**
	 * 传入一个Object 返回一个Byte类型的值.<br>
	 * 如果任意一部分转换失败,也继续运行,不抛出异常.
	 * @param o Object
	 * @return Byte 如果转换成功则返回处理处理后的结果 出错则返回null
	 */
	public static final Byte getByte(Object o) {
		return getByte(o, null);
	}

	/**
	 * 传入一个Object 返回一个Byte类型的值.<br>
	 * 如果任意一部分转换失败,也继续运行,不抛出异常.
	 * @param o Object
	 * @param defaultValue Byte 如果转换失败时候的返回的默认值
	 * @return Byte 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
	 */
	public static final Byte getByte(Object o, Byte defaultValue) {
		return (Byte) getNumber(o, Byte.class, defaultValue);
	}

	/**
	 * 传入一个对象获取一个short
	 * @param o Object 对象
	 * @param defaultValue Short 获取不到时候的默认返回值
	 * @return Short
	 */
	public static final Short getShort(Object o, Short defaultValue) {

		return (Short) getNumber(o, Short.class, defaultValue);
	}

	/**
	 * 传入一个Object 返回一个Short类型的值.<br>
	 * 如果任意一部分转换失败,也继续运行,不抛出异常.
	 * @param o Object
	 * @return Short 如果转换成功则返回处理处理后的结果 出错则返回null
	 */
	public static final Short getShort(Object o) {
		return getShort(o, null);
	}

	/**
	 * 得到一个Float
	 * @param o Object
	 * @return Float
	 */
	public static final Float getFloat(Object o) {
		return getFloat(o, null);
	}

	/**
	 * 传入一个Object 返回一个Float.<br>
	 * 如果转换失败,那么返回默认值defaultValue.
	 * @param o Object 操作转换的对象
	 * @param defaultValue Float 如果转换失败时候的返回的默认值
	 * @return Float 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
	 */
	public static final Float getFloat(Object o, Float defaultValue) {
		return (Float) getNumber(o, Float.class, defaultValue);
	}

	/**
	 * 传入一个Object 返回一个Number. <br>
	 * 转换失败时返回defaultValue,若c为基本类型则转换成对应类型;
	 * defaultValue为null且c为基本类型时返回对应类型的0.
	 * 
	 * @param o Object 操作转换的对象
	 * @param c Class<?> 转换成该类型的对象
	 * @param defaultValue Number 转换失败时候的指定返回值
	 * @return Number 如果转换成功则返回处理处理后的结果 出错则返回默认值
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Number getNumber(Object o, Class<?> c, Number defaultValue) {
		Number t = NumberTool.getNumber(o, c);
		if (t != null) {
			return t;
		}
		// With no default, primitive targets get a typed zero (int.class gives Integer 0) and
		// every other class gets null.
		if (defaultValue == null) {
			if (c == long.class) {
				return 0L;
			} else if (c == int.class) {
				return 0;
			} else if (c == short.class) {
				return ((short) 0);
			} else if (c == byte.class) {
				return ((byte) 0);
			} else if (c == float.class) {
				return (float) 0;
			} else if (c == double.class) {
				return (double) 0;
			}
			return null;
		}
		// A default is narrowed only for primitive targets: 3.7 with int.class gives 3. For any
		// other class it is returned as given, whatever its type.
		if (c == long.class) {
			return defaultValue.longValue();
		} else if (c == int.class) {
			return defaultValue.intValue();
		} else if (c == short.class) {
			return defaultValue.shortValue();
		} else if (c == byte.class) {
			return defaultValue.byteValue();
		} else if (c == float.class) {
			return defaultValue.floatValue();
		} else if (c == double.class) {
			return defaultValue.doubleValue();
		}
		return defaultValue;
	}

	/**
	 * 传入一个Object 返回一个指定类型的Number. <br>
	 * 
	 * @param value Object 操作转换的对象
	 * @param c Class<?> 转换成该类型的对象
	 * @return Number 如果转换成功则返回处理处理后的结果 出错则返回null
	 */
	public static Number getNumber(Object value, Class<?> c) {
		if (value == null) {
			return null;
		}
		try {
			return castSuppoter.getNumber(value, c);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 传入一个Object 返回一个指定类型的Number. <br>
	 * 
	 * @param o
	 *            Object 操作转换的对象
	 * @param c
	 *            Class<?> 转换成该类型的对象
	 * @param ifNullToZero
	 *            如果为true,转换失败时以0作为默认值
	 * @return Number 如果转换成功则返回处理处理后的结果
	 */
	public static Number getNumber(Object o, Class<?> c, boolean ifNullToZero) {
		if (ifNullToZero) {
			// The fallback 0 is an Integer unless c is a primitive class, in which case it is
			// converted to that type.
			return NumberTool.getNumber(o, c, 0);
		}
		return NumberTool.getNumber(o, c);
	}

	/**
	 * 传入一个Object 返回一个Number.
	 * @param o Object 操作转换的对象
	 * @return Number 如果转换成功则返回处理处理后的结果 出错则返回null
	 */
	public static Number getNumber(Object o) {
		// The cast picks the (Object, Number) overload; a bare null would be ambiguous with
		// (Object, Class).
		return getNumber(o, (Number) null);
	}

	/**
	 * 传入一个Object 返回一个Number. <br>
	 * @param o Object 操作转换的对象
	 * @param defaultValue Number 值为null时候,直接返回默认值.
	 * @return Number 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
	 */
	public static Number getNumber(Object o, Number defaultValue) {
		if (o == null) {
			return defaultValue;
		}
		Number n = null;
		try {
			n = castSuppoter.getNumber(o);
		} catch (Exception e) {
		}
		return n == null ? defaultValue : n;
	}

	/**
	 * 传入一个值 获取其中的整型 如果转换失败,那么忽略所有异常,返回0.
	 * @param o Object 操作转换的对象
	 * @return int 如果转换成功则返回处理处理后的结果 出错则返回0
	 */

	public static final int getInt(Object o) {
		return getInt(o, 0);
	}

	/**
	 * 传入一个值 获取其中的整型 如果转换失败,那么忽略所有异常,返回defaultValue.
	 * @param o Object 操作转换的对象
	 * @param defaultValue int 转换失败时候,直接返回默认值.
	 * @return int 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
	 */
	public static final int getInt(Object o, int defaultValue) {
		Integer i = getInteger(o);
		if (i == null) {
			return defaultValue;
		}
		return i;
	}

	/**
	 * 对于指定进制的字符串 转换成对应符合的十进制整数.
	 * @param str String 进制字符串
	 * @param radix int 字符串的进制数
	 * @param defaultValue int 转换失败的默认值
	 * @see java.lang.Integer#parseInt(String,int)
	 * @return int 如果转换成功则返回处理处理后的结果 出错则返回defaultValue
	 */
	public static final int getIntRadix(String str, int radix, int defaultValue) {
		try {
			// Any parse failure, including a null string or an invalid radix, gives the default.
			// ("ff", 16) gives 255.
			return Integer.parseInt(str, radix);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 对于指定进制的字符串 转换成对应符合的十进制整数.
	 * @param str String 进制字符串
	 * @param radix int 字符串的进制数
	 * @return int 如果转换成功则返回处理处理后的结果 出错则返回默认指0
	 */
	public static final int getIntRadix(String str, int radix) {
		return getIntRadix(str, radix, 0);
	}

	/**
	 * 传入一个值 获取其中的整型 如果转换失败,那么忽略所有异常,返回 minInt 如果转换后结果小于minInt 那么就返回minInt
	 * 
	 * @param o Object 操作转换的对象
	 * @param minInt int 规定最小值
	 * @return int 如果转换成功则返回处理处理后的结果 出错则返回minInt
	 */
	public static final int getIntMin(Object o, int minInt) {
		Integer i = getInteger(o);
		if (i == null) {
			return minInt;
		}
		if (i < minInt) {
			return minInt;
		}
		return i;
	}

	/**
	 * 传入一个值 获取其中的整型 如果转换失败,那么忽略所有异常,返回 maxInt 如果转换后结果大于maxInt 那么就返回maxInt
	 * 
	 * @param o Object 操作转换的对象
	 * @param maxInt int 规定最大值
	 * @return int 如果转换成功则返回处理处理后的结果 出错则返回maxInt 最大值
	 */
	public static final int getIntMax(Object o, int maxInt) {
		Integer i = getInteger(o);
		if (i == null) {
			return maxInt;
		}
		if (i > maxInt) {
			return maxInt;
		}
		return i;
	}

	/**
	 * 传入一个值 获取其中的整型 如果转换失败,那么忽略所有异常,返回minInt 如果转换后结果大于maxInt 那么就返回
	 * maxInt 如果转换后的结果小于minInt 那么就返回minInt
	 * 
	 * @param o Object 操作转换的对象
	 * @param minInt int 最小值规定值
	 * @param maxInt int 最大值规定值
	 * @return int 如果转换成功则返回处理处理后的结果 出错则返回minInt
	 * 
	 */
	public static final int getIntBetween(Object o, int minInt, int maxInt) {
		Integer i = getInteger(o);
		if (i == null) {
			return minInt;
		}
		if (i < minInt) {
			return minInt;
		}
		if (i > maxInt) {
			return maxInt;
		}
		return i;
	}

	/**
	 * 传入一个Object 转换成数字,非Long与Integer的数字按scale保留指定的小数位数(四舍五入).
	 * 
	 * @param o Object 操作转换的对象
	 * @param scale int 保留的小数位数,小于等于0时不处理.
	 * @return Number 如果转换成功则返回处理处理后的结果 出错则返回null
	 */
	public static final Number scale(Object o, int scale) {
		Number n = getNumber(o);
		if (n == null) {
			return n;
		}
		// Unlike getDouble(o, d, scale), scale 0 leaves the value unrounded here. Long and Integer
		// pass through, while any other type, including Short, BigInteger and BigDecimal, comes
		// back as a Double.
		if (scale <= 0) {
			return n;
		}
		if (n instanceof Long || n instanceof Integer) {
			return n;
		}
		// A Float goes through its own toString, so 0.1f rounds from "0.1" rather than from
		// 0.10000000149011612.
		BigDecimal bd = n instanceof Float ? new BigDecimal(n.toString()) : BigDecimal.valueOf(n.doubleValue());
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * 传入一个对象 判断是否是一个数字
	 * 
	 * @param o Object 操作转换的对象
	 * @return boolean 如果转换成功则返回处理处理后的结果 出错则返回false
	 */
	public static boolean isNumber(Object o) {
		if (o == null) {
			return false;
		}
		try {
			return castSuppoter.isNumber(o);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断一个数是否属于数组积合中的一个数,判断的依据就是根据数字的值来判断的,直接将传入的对象转换成double
	 * 
	 * @param o1 一个数 可以传入任意的类型.
	 * @param o2 :数组积合
	 * @return 根据上述的规则判断 结果
	 */
	public static boolean equals(Object o1, Object... o2) {
		Double dou1 = NumberTool.getDouble(o1);
		Double dou2 = null;
		for (Object obj2 : o2) {
			dou2 = NumberTool.getDouble(obj2);
			// 遇到无法转换的值时停止比较,两者都无法转换视为相等
			if (dou1 == null || dou2 == null) {
				return dou1 == null && dou2 == null;
			}
			if (dou1.equals(dou2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将两个数相加
	 * 
	 * @param o1
	 * @param o2
	 * @return 相加的结果
	 */
	public static Number plus(Object o1, Object o2) {
		Number n1 = NumberTool.getNumber(o1);
		Number n2 = NumberTool.getNumber(o2);
		if (n1 == null) {
			return n2;
		}
		if (n2 == null) {
			return n1;
		}
		if (n1 instanceof Double || n2 instanceof Double || n1 instanceof Float || n2 instanceof Float) {
			Double d = n1.doubleValue() + n2.doubleValue();
			if (n1 instanceof Double || n2 instanceof Double) {
				return d;
			} else {
				// Float.MIN_VALUE is the smallest positive float, so a zero or negative float sum
				// is also returned as a Double.
				if (d > Float.MAX_VALUE || d < Float.MIN_VALUE) {
					return d;
				}
				return d.floatValue();
			}
		}
		// Integers, BigInteger and BigDecimal are added as longs, with fractions dropped and long
		// overflow wrapping. A result within int range comes back as an Integer.
		Long l = n1.longValue() + n2.longValue();
		if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE) {
			return l.intValue();
		}
		return l;
	}

	/**
	 * 对于目标对象为这个数字,次数被比较对象指定的比较结果是1;小于这个数这个值就是-1,相等于这个数就是0.<br>
	 * 具体说就是<br>
	 * 当target > count 返回1 <br>
	 * 当target < count 返回-1<br>
	 * 当target = count 返回0<br>
	 * 
	 * @param obj1 Object 对象
	 * @param obj2 需要比较的对象
	 * @return 比较结果
	 */
	public static int compare(Object obj1, Object obj2) {
		// 对象转换成double后运算
		Double d1 = getDouble(obj1);
		Double d2 = getDouble(obj2);
		// 无法转换的值视为最小
		if (d1 == null) {
			if (d2 == null) {
				return 0;
			}
			return -1;
		}
		if (d2 == null) {
			return 1;
		}
		// A NaN difference is neither above nor below 0, so it gives 0.
		double d3 = d1 - d2;
		if (d3 > 0) {
			return 1;
		} else if (d3 < 0) {
			return -1;
		} else {
			return 0;
		}
	}

}
