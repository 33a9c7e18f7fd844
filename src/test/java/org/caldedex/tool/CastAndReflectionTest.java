/*
 * Checks value conversion between strings, numbers, dates, booleans and lists through StringTool,
 * NumberTool, ObjectTool, CalendarTool and a CastSuppoter instance. It then checks ClassTool
 * building and filling a bean from a map, converting each value to the type its setter takes, and
 * refusing a call no conversion can satisfy.
 */
package org.caldedex.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CastAndReflectionTest {

	/**
	 * Members of several types, so a single map of values exercises a different conversion for
	 * each setter.
	 */
	public static class Bean {
		private int a;
		private String b;
		private Date d;
		private List<Integer> list;
		private boolean ok;

		public int getA() { return a; }
		public void setA(int a) { this.a = a; }
		public String getB() { return b; }
		public void setB(String b) { this.b = b; }
		public Date getD() { return d; }
		public void setD(Date d) { this.d = d; }
		public List<Integer> getList() { return list; }
		public void setList(List<Integer> list) { this.list = list; }
		public boolean isOk() { return ok; }
		public void setOk(boolean ok) { this.ok = ok; }
	}

	static CastSuppoter cast;

	@BeforeAll
	static void start() {
		// Kept as a field because getBigDecimal and getBigInteger are called on the instance.
		cast = new CastSuppoter();
	}

	@Test
	void convertsBetweenStringsNumbersAndDates() {
		// 12.50 is written without its trailing zero as 12.5.
		assertEquals("12.5", StringTool.getString(12.50));
		assertEquals(12, NumberTool.getInt("12", 0));
		assertEquals(Integer.valueOf(7), ObjectTool.cast("7", Integer.class));
		Date day = ObjectTool.cast("2020-01-02", Date.class);
		assertEquals("2020-01-02", CalendarTool.getString(day, "yyyy-MM-dd"));
		// The explicit pattern reads 02/01/2020 as day 2, month 1, the same date the default
		// pattern gives for 2020-01-02.
		assertEquals(day, ObjectTool.cast("02/01/2020", Date.class, "dd/MM/yyyy"));
		// A Date converts to its time in milliseconds.
		assertEquals(new BigDecimal(day.getTime()), cast.getBigDecimal(day));
		assertEquals(BigInteger.valueOf(5), cast.getBigInteger(Arrays.asList(5)));
		// An unparseable string gives null rather than an exception.
		assertNull(cast.getBigDecimal("not a number"));
		// negative integers keep their value whatever their width
		assertEquals(-300, NumberTool.getNumber("-300").intValue());
		assertEquals(-129, NumberTool.getNumber("-129").intValue());
		assertEquals(-70000, NumberTool.getNumber("-70000").intValue());
		assertEquals(Boolean.TRUE, ObjectTool.cast("true", Boolean.class));
	}

	@Test
	void newInstanceAndSetBeanValuesConvertEachMember() {
		Map<String, Object> members = new HashMap<>();
		members.put("a", "5");
		members.put("b", 7);
		members.put("list", Arrays.asList("1", "2"));
		members.put("ok", "true");
		// "5" becomes 5, 7 becomes "7" and "true" becomes true, each matching its setter's type.
		Bean bean = ClassTool.newInstance(Bean.class, members, false);
		assertEquals(5, bean.getA());
		assertEquals("7", bean.getB());
		assertEquals(true, bean.isOk());

		Map<String, Object> date = new HashMap<>();
		date.put("d", "2020-01-02 03:04:05");
		ClassTool.setBeanValues(bean, date);
		assertEquals("2020-01-02 03:04:05", CalendarTool.getString(bean.getD(), "yyyy-MM-dd HH:mm:ss"));
	}

	@Test
	void invokeWithoutAMatchingMethodThrows() {
		// No conversion turns a plain Object into setA's int, so the call throws
		// NoSuchMethodException; isAssignableFrom gives null when "abc" cannot become an int.
		assertThrows(NoSuchMethodException.class, () -> ClassTool.invoke(new Bean(), "setA", new Object()));
		assertNull(Assignable.isAssignableFrom(int.class, "abc"));
	}
}
