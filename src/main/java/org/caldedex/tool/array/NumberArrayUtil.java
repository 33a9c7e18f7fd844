/*
 * Turns a loosely typed value into an array of one numeric type, either boxed (Number, Long,
 * Integer, Short, Byte, Double, Float) or primitive (long, int, short, byte, double, float). Each
 * converter checks the input in a fixed order: null, an array already of the target type, a single
 * Number, sometimes a Date, a Collection, any other array, and a comma-separated String.
 * Conversion of individual elements is left to NumberTool, and the fallback value is passed on for
 * anything it cannot convert. The one- and two-argument overloads only pick a fallback and call
 * the matching converter.
 */
package org.caldedex.tool.array;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.caldedex.tool.NumberTool;

public class NumberArrayUtil {

    /**
     * One-argument boxed overloads pass a null fallback to the full converter. In getNumber, an
     * element that NumberTool cannot convert therefore stays null in the result.
     */
    public static Number[] getNumber(Object args) {
	 return getNumber(args, null);
    }

    public static Long[] getLong(Object args) {
	 return getLong(args, null);
    }

    public static Integer[] getInteger(Object args) {
	 return getInteger(args, null);
    }

    public static Short[] getShort(Object args) {
	 return getShort(args, null);
    }

    public static Byte[] getByte(Object args) {
	 return getByte(args, null);
    }

    public static Double[] getDouble(Object args) {
	 return getDouble(args, null);
    }

    public static Float[] getFloat(Object args) {
	 return getFloat(args, null);
    }

    /**
     * The int literal 0 widens to long, so this reaches getlong(Object, long). The other primitive
     * one-argument overloads likewise fall back to zero of their own type.
     */
    public static long[] getlong(Object args) {
	 return getlong(args, 0);
    }

    public static int[] getInt(Object args) {
	 return getInt(args, 0);
    }

    public static short[] getshort(Object args) {
	 return getshort(args, (short) 0);
    }

    public static byte[] getbyte(Object args) {
	 return getbyte(args, (byte) 0);
    }

    public static double[] getdouble(Object args) {
	 return getdouble(args, 0D);
    }

    public static float[] getfloat(Object args) {
	 return getfloat(args, 0.0F);
    }

    /**
     * The flag chooses the fallback: true passes zero, false passes null. Here 0 boxes to an
     * Integer, so an unconvertible element comes back as Integer 0 even when its neighbours are
     * Longs or Doubles.
     */
    public static Number[] getNumber(Object args, boolean defaultValue) {
	 return defaultValue ? getNumber(args, 0) : getNumber(args, null);
    }

    public static Long[] getLong(Object args, boolean defaultValue) {
	 return defaultValue ? getLong(args, 0L) : getLong(args, null);
    }

    public static Integer[] getInteger(Object args, boolean defaultValue) {
	 return defaultValue ? getInteger(args, 0) : getInteger(args, null);
    }

    public static Short[] getShort(Object args, boolean defaultValue) {
	 return defaultValue ? getShort(args, (short) 0) : getShort(args, null);
    }

    public static Byte[] getByte(Object args, boolean defaultValue) {
	 return defaultValue ? getByte(args, (byte) 0) : getByte(args, null);
    }

    public static Double[] getDouble(Object args, boolean defaultValue) {
	 return defaultValue ? getDouble(args, 0D) : getDouble(args, null);
    }

    public static Float[] getFloat(Object args, boolean defaultValue) {
	 return defaultValue ? getFloat(args, 0.0F) : getFloat(args, null);
    }

    /**
     * Unlike every other converter here, a null input or an unrecognised type yields null rather
     * than an empty array, so callers must check the result.
     */
    public static Number[] getNumber(Object args, Number defaultValue) {
	 if (args == null) {
		return null;
	 }
	 // Array covariance makes any Integer[], Double[] and so on match here, and the same array is
	 // handed back, not a copy. Storing a Double into a returned Integer[] throws
	 // ArrayStoreException.
	 if (args instanceof Number[]) {
		return (Number[]) args;
	 } else if (args instanceof Number) {
		Number[] n = new Number[1];
		n[0] = (Number) args;
		return n;
	 } else if (args instanceof java.util.Date) {
		Number[] n = new Number[1];
		n[0] = ((java.util.Date) args).getTime();
		return n;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		// The result is sized from size() before iterating, and i tracks the slot, so elements
		// land in the collection's iteration order.
		Number[] ri = new Number[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    Number n = NumberTool.getNumber(obj);
		    // The fallback replaces only null conversions; with a null fallback the slot stays
		    // null.
		    if (n == null) {
			   n = defaultValue;
		    }
		    ri[i] = n;
		    i++;
		}
		return ri;
	 } else if (args instanceof Map<?, ?>) {
		@SuppressWarnings("unchecked")
		Map<Object, Object> map = (Map<Object, Object>) args;
		// Only the values are converted and the keys are dropped. The recursive call goes through
		// the Collection branch, so element order follows the map's value iteration order.
		return getNumber(map.values(), defaultValue);
	 } else if (args.getClass().isArray()) {
		Number[] ri = new Number[Array.getLength(args)];
		for (int i = 0; i < ri.length; i++) {
		    Number n = NumberTool.getNumber(Array.get(args, i));
		    if (n == null) {
			   n = defaultValue;
		    }
		    ri[i] = n;
		}
		return ri;
	 } else {
		if (args instanceof String) {
		    // String.split keeps inner empty pieces but drops trailing ones. "1,,2" gives three
		    // parts with "" in the middle, and "1,2," gives two. An empty string gives one part,
		    // "". Spaces around the commas are not stripped here.
		    String[] strs = ((String) args).split(",");
		    Number[] ri = new Number[strs.length];
		    for (int i = 0; i < ri.length; i++) {
			   Number n = NumberTool.getNumber(strs[i]);
			   if (n == null) {
				  n = defaultValue;
			   }
			   ri[i] = n;
		    }
		    return ri;
		} else {
		    // Any other type, including Boolean or Character, ends here.
		    return null;
		}
	 }
    }

    /**
     * A null input gives an empty array, not null, so callers can iterate the result without a
     * check.
     */
    public static Long[] getLong(Object args, Long defaultValue) {
	 if (args == null) {
		return new Long[0];
	 }
	 Long[] ra = null;
	 // Only an exact Long[] is returned as-is, and it is shared with the caller. An Integer[] or
	 // Number[] falls to the array branch and is copied element by element into a new Long[].
	 if (args instanceof Long[]) {
		ra = (Long[]) args;
		return ra;
	 } else if (args instanceof Number) {
		ra = new Long[1];
		// longValue truncates fractions, e.g. a Double 2.9 becomes 2L.
		ra[0] = ((Number) args).longValue();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		ra = new Long[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    // What counts as unconvertible, and how the fallback is applied, is decided by
		    // NumberTool.getLong.
		    ra[i++] = NumberTool.getLong(obj, defaultValue);
		}
		return ra;
	 }

	 if (args.getClass().isArray()) {
		ra = new Long[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getLong(Array.get(args, i), defaultValue);
		}
		return ra;
	 }
	 if (args instanceof String) {
		String[] strs = ((String) args).split(",");
		ra = new Long[strs.length];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getLong(strs[i], defaultValue);
		}
		return ra;
	 }
	 // A Date lands here and yields an empty array, because this converter has no Date branch.
	 return new Long[0];
    }

    public static Integer[] getInteger(Object args, Integer defaultValue) {
	 if (args == null) {
		return new Integer[0];
	 } else if (args instanceof Integer[]) {
		return (Integer[]) args;
	 } else if (args instanceof Number) {
		Integer[] ra = new Integer[1];
		// intValue narrows, e.g. Long 3000000000 becomes -1294967296.
		ra[0] = ((Number) args).intValue();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		Integer[] ra = new Integer[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getInt(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		Integer[] ra = new Integer[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getInt(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else if (args instanceof String) {
		String[] strs = ((String) args).split(",");
		Integer[] ra = new Integer[strs.length];
		for (int i = 0; i < ra.length; i++) {
		    // String parts go through NumberTool.getInteger, while the Collection and array
		    // branches use NumberTool.getInt.
		    ra[i] = NumberTool.getInteger(strs[i], defaultValue);
		}

		return ra;
	 }
	 return new Integer[0];
    }

    public static Short[] getShort(Object args, Short defaultValue) {
	 if (args == null) {
		return new Short[0];
	 } else if (args instanceof Short[]) {
		return (Short[]) args;
	 } else if (args instanceof Number) {
		Short[] ra = new Short[1];
		// shortValue keeps the low 16 bits, e.g. 70000 becomes 4464.
		ra[0] = ((Number) args).shortValue();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		Short[] ra = new Short[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getShort(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		Short[] ra = new Short[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getShort(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else {
		if (args instanceof String) {
		    String[] strs = ((String) args).split(",");
		    Short[] ra = new Short[strs.length];
		    for (int i = 0; i < ra.length; i++) {
			   ra[i] = NumberTool.getShort(strs[i], defaultValue);
		    }

		    return ra;
		}
	 }
	 // A Date falls through to this empty array as well.
	 return new Short[0];
    }

    public static Byte[] getByte(Object args, Byte defaultValue) {
	 if (args == null) {
		return new Byte[0];
	 } else if (args instanceof Byte[]) {
		return (Byte[]) args;
	 } else if (args instanceof Number) {
		Byte[] ra = new Byte[1];
		// byteValue keeps the low 8 bits, e.g. 300 becomes 44 and 200 becomes -56.
		ra[0] = ((Number) args).byteValue();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		Byte[] ra = new Byte[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getByte(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		Byte[] ra = new Byte[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getByte(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else {
		if (args instanceof String) {
		    String[] strs = ((String) args).split(",");
		    Byte[] ra = new Byte[strs.length];
		    for (int i = 0; i < ra.length; i++) {
			   ra[i] = NumberTool.getByte(strs[i], defaultValue);
		    }
		    return ra;
		}
	 }
	 // As with the other narrow types, a Date or other unrecognised input returns an empty array.
	 return new Byte[0];
    }

    public static Double[] getDouble(Object args, Double defaultValue) {
	 if (args == null) {
		return new Double[0];
	 }
	 Double[] ra = null;
	 if (args instanceof Double[]) {
		ra = (Double[]) args;
		return ra;
	 } else if (args instanceof Number) {
		ra = new Double[1];
		ra[0] = ((Number) args).doubleValue();
		return ra;
	 } else if (args instanceof java.util.Date) {
		ra = new Double[1];
		// The millisecond timestamp is widened to double. That is exact for any realistic date,
		// since doubles hold integers up to 2^53 exactly.
		ra[0] = ((double) ((java.util.Date) args).getTime());
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		ra = new Double[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getDouble(obj, defaultValue);
		}
		return ra;
	 }

	 if (args.getClass().isArray()) {
		ra = new Double[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getDouble(Array.get(args, i), defaultValue);
		}
		return ra;
	 }
	 if (args instanceof String) {
		String[] strs = ((String) args).split(",");
		ra = new Double[strs.length];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getDouble(strs[i], defaultValue);
		}
		return ra;
	 }
	 return new Double[0];
    }

    public static Float[] getFloat(Object args, Float defaultValue) {
	 if (args == null) {
		return new Float[0];
	 }
	 // No Date branch here, so a Date reaches the final empty array.
	 Float[] ra = null;
	 if (args instanceof Float[]) {
		ra = (Float[]) args;
		return ra;
	 } else if (args instanceof Number) {
		ra = new Float[1];
		ra[0] = ((Number) args).floatValue();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		ra = new Float[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getFloat(obj, defaultValue);
		}
		return ra;
	 }

	 if (args.getClass().isArray()) {
		ra = new Float[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getFloat(Array.get(args, i), defaultValue);
		}
		return ra;
	 }
	 if (args instanceof String) {
		String[] strs = ((String) args).split(",");
		ra = new Float[strs.length];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getFloat(strs[i], defaultValue);
		}
		return ra;
	 }
	 return new Float[0];
    }

    /**
     * Primitive converters never return null. Each element must resolve to a long, so the fallback
     * takes the place of a failed conversion.
     */
    public static long[] getlong(Object args, long defaultValue) {
	 if (args == null) {
		return new long[0];
	 } else if (args instanceof long[]) {
		// Only a long[] is returned unchanged and shared with the caller. A Long[] goes through
		// the array branch, where Array.get returns each Long for NumberTool to convert.
		return (long[]) args;
	 } else if (args instanceof Number) {
		long[] ra = new long[1];
		ra[0] = ((Number) args).longValue();
		return ra;
	 } else if (args instanceof java.util.Date) {
		long[] ra = new long[1];
		// A Date gives its millisecond timestamp directly.
		ra[0] = ((java.util.Date) args).getTime();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		long[] ra = new long[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getLong(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		long[] ra = new long[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getLong(Array.get(args, i), defaultValue);
		}
		return ra;
	 }
	 if (args instanceof String) {
		String[] strs = ((String) args).split(",");
		long[] ra = new long[strs.length];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getLong(strs[i], defaultValue);
		}
		return ra;
	 }
	 return new long[0];
    }

    public static int[] getInt(Object args, int defaultValue) {
	 if (args == null) {
		return new int[0];
	 } else if (args instanceof int[]) {
		return (int[]) args;
	 } else if (args instanceof Number) {
		int[] ra = new int[1];
		ra[0] = ((Number) args).intValue();
		return ra;
	 } else if (args instanceof java.util.Date) {
		int[] ra = new int[1];
		// seconds since the epoch
		ra[0] = (int) (((java.util.Date) args).getTime() / 1000);
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		int[] ra = new int[cols.size()];
		int i = 0;
		// The index lives outside the loop because the Collection can only be walked with an
		// iterator.
		for (Object obj : cols) {
		    ra[i] = NumberTool.getInt(obj, defaultValue);
		    i++;
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		int[] ra = new int[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getInt(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else {
		if (args instanceof String) {
		    // The result variable is named ri here, but it is built the same way as in the other
		    // String branches.
		    String[] strs = ((String) args).split(",");
		    int[] ri = new int[strs.length];
		    for (int i = 0; i < ri.length; i++) {
			   ri[i] = NumberTool.getInt(strs[i], defaultValue);
		    }
		    return ri;
		}
	 }
	 return new int[0];

    }

    public static short[] getshort(Object args, short defaultValue) {
	 if (args == null) {
		return new short[0];
	 } else if (args instanceof short[]) {
		// Only a short[] is returned as-is. Other arrays and collections are copied, with each
		// element narrowed through NumberTool.getShort.
		return (short[]) args;
	 } else if (args instanceof Number) {
		short[] ra = new short[1];
		ra[0] = ((Number) args).shortValue();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		short[] ra = new short[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getShort(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		short[] ra = new short[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getShort(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else {
		if (args instanceof String) {
		    String[] strs = ((String) args).split(",");
		    short[] ra = new short[strs.length];
		    for (int i = 0; i < ra.length; i++) {
			   ra[i] = NumberTool.getShort(strs[i], defaultValue);
		    }

		    return ra;
		}
	 }
	 return new short[0];
    }

    public static byte[] getbyte(Object args, byte defaultValue) {
	 if (args == null) {
		return new byte[0];
	 } else if (args instanceof byte[]) {
		// A byte[] is returned unchanged. A String is not turned into its character bytes but
		// split on commas, and each part is parsed as a number, so "7,8" yields {7, 8}.
		return (byte[]) args;
	 } else if (args instanceof Number) {
		byte[] ra = new byte[1];
		ra[0] = ((Number) args).byteValue();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		byte[] ra = new byte[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getByte(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		byte[] ra = new byte[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getByte(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else {
		if (args instanceof String) {
		    String[] strs = ((String) args).split(",");
		    byte[] ra = new byte[strs.length];
		    for (int i = 0; i < ra.length; i++) {
			   ra[i] = NumberTool.getByte(strs[i], defaultValue);
		    }
		    return ra;
		}
	 }
	 return new byte[0];
    }

    public static double[] getdouble(Object args, double defaultValue) {
	 if (args == null) {
		return new double[0];
	 }
	 // A double[] input is shared with the caller, not copied.
	 if (args instanceof double[]) {
		return (double[]) args;
	 } else if (args instanceof Number) {
		double[] ra = new double[1];
		ra[0] = ((Number) args).doubleValue();
		return ra;
	 } else if (args instanceof java.util.Date) {
		double[] ra = new double[1];
		// The long timestamp widens implicitly to double.
		ra[0] = ((java.util.Date) args).getTime();
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		double[] ra = new double[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getDouble(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		double[] ra = new double[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getDouble(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else {
		if (args instanceof String) {
		    String[] strs = ((String) args).split(",");
		    double[] ra = new double[strs.length];
		    for (int i = 0; i < ra.length; i++) {
			   ra[i] = NumberTool.getDouble(strs[i], defaultValue);
		    }
		    return ra;
		}
	 }
	 return new double[0];
    }

    public static float[] getfloat(Object args, float defaultValue) {
	 if (args == null) {
		return new float[0];
	 } else if (args instanceof float[]) {
		return (float[]) args;
	 } else if (args instanceof Number) {
		float[] ra = new float[1];
		// Unlike the other Number branches, which call a xxxValue method directly, this one goes
		// through NumberTool.getFloat with the fallback.
		ra[0] = NumberTool.getFloat(args, defaultValue);
		return ra;
	 } else if (args instanceof Collection<?>) {
		@SuppressWarnings("unchecked")
		Collection<Object> cols = (Collection<Object>) args;
		float[] ra = new float[cols.size()];
		int i = 0;
		for (Object obj : cols) {
		    ra[i++] = NumberTool.getFloat(obj, defaultValue);
		}
		return ra;
	 } else if (args.getClass().isArray()) {
		float[] ra = new float[Array.getLength(args)];
		for (int i = 0; i < ra.length; i++) {
		    ra[i] = NumberTool.getFloat(Array.get(args, i), defaultValue);
		}
		return ra;
	 } else {
		if (args instanceof String) {
		    String[] strs = ((String) args).split(",");
		    float[] ra = new float[strs.length];
		    for (int i = 0; i < ra.length; i++) {
			   ra[i] = NumberTool.getFloat(strs[i], defaultValue);
		    }
		    return ra;
		}
	 }
	 // Dates and other unrecognised inputs end here with an empty array.
	 return new float[0];
    }

}
