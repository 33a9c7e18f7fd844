/*
 * Gives each numeric Java type a status code and combines two codes into one through
 * getStatus(Class). The primitive and boxed forms of a type sit one apart, with the atomic form
 * one further. Families are spaced at least three apart, and the combining rule depends on that
 * spacing.
 */
package org.caldedex.tool;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 对象中值的类型
 */
public enum NumberStatusType {
	Byte(0x01, byte.class), BYTE(0x02, Byte.class), Short(0x05, short.class), SHORT(0x06, Short.class), Int(0x09,
			int.class), INTEGER(0x0a, Integer.class), AtomicInteger(0x0b, AtomicInteger.class), Long(0x0e,
					long.class), LONG(0x0f,Long.class), AtomicLong(0x10, AtomicLong.class), Float(0x13,
							float.class), FLOAT(0x14, Float.class), Double(0x17,
									double.class), DOUBLE(0x18, Double.class), BigInteger(0x1b,
											java.math.BigInteger.class), BigDecimal(0x1e, java.math.BigDecimal.class),
	NUMBER(0x21, Number.class);

	private int status;

	private Class<? extends Number> type;

	NumberStatusType(int status, Class<? extends Number> type) {
		this.status = status;
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public Class<? extends Number> getType() {
		return type;
	}

	public int getStatus(Class<? extends Number> klass) {
		NumberStatusType other = NumberStatusType.getNumberStatusType(klass);
		int otherStatus = other.getStatus();
		// Codes within 2 count as the same family and give the larger code; for example, int 0x09
		// with Integer 0x0a gives 0x0a. Otherwise a smaller other code is added and a larger one
		// subtracted: this Long 0x0e with int 0x09 gives 0x17, and with BigDecimal 0x1e gives
		// 0x10.
		int abs = Math.abs(otherStatus - this.status);
		if (abs == 0) {
			return otherStatus;
		}
		// 是同一类型的就使用较大的表示.
		if (abs == 1 || abs == 2) {
			return Math.max(otherStatus, this.status);
		}
		if (otherStatus < this.status) {
			return otherStatus + this.status;
		} else {
			return otherStatus - this.status;
		}
	}

	public static NumberStatusType getNumberStatusType(Class<? extends Number> klass) {
		// Matching is by exact class name, so primitives match on names such as int. Any class not
		// listed, including other Number subclasses, maps to NUMBER.
		String klassName = klass.getName();
		switch (klassName) {
		case "byte":
			return Byte;
		case "java.lang.Byte":
			return BYTE;
		case "short":
			return Short;
		case "java.lang.Short":
			return SHORT;
		case "int":
			return Int;
		case "java.util.concurrent.atomic.AtomicInteger":
			return AtomicInteger;
		case "java.lang.Integer":
			return INTEGER;
		case "long":
			return Long;
		case "java.lang.Long":
			return LONG;
		case "java.util.concurrent.atomic.AtomicLong":
			return AtomicLong;
		case "float":
			return Float;
		case "java.lang.Float":
			return FLOAT;
		case "double":
			return Double;
		case "java.lang.Double":
			return DOUBLE;
		case "java.math.BigInteger":
			return BigInteger;
		case "java.math.BigDecimal":
			return BigDecimal;
		default:
			return NUMBER;
		}
	}
}
