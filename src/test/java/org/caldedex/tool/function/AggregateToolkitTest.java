/*
 * Checks AggregateToolkit on lists of row maps, where one expression string lists functions over
 * columns, each with an optional alias. group returns one result map per value of the group
 * column, and aggregate returns a single map for all rows. It covers sums, counts, distinct
 * counts, averages, maxima, minima, products of two columns, string concatenation, null values and
 * kept rows. The last test runs main and checks its printed output.
 */
package org.caldedex.tool.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.collection.MapUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AggregateToolkitTest {

	/**
	 * Three rows of type a and one of type b; the a rows have names x, y, x.
	 */
	static List<Map<String, Object>> rows() {
		String[] names = { "type", "price", "n", "name" };
		List<Map<String, Object>> rows = new ArrayList<>();
		rows.add(MapUtil.create(names, new Object[] { "a", 3, 2, "x" }));
		rows.add(MapUtil.create(names, new Object[] { "a", 9, 1, "y" }));
		rows.add(MapUtil.create(names, new Object[] { "a", 5, 2, "x" }));
		rows.add(MapUtil.create(names, new Object[] { "b", 5, 4, "z" }));
		return rows;
	}

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	@Test
	void groupsWithEveryFunction() {
		AggregateToolkit toolkit = new AggregateToolkit(2);
		// For type a: total 3 + 9 + 5 = 17, count 3, distinct names x and y give 2, maximum 9,
		// minimum 3, and sum(price*n) is 3*2 + 9*1 + 5*2 = 25; type b totals 5.
		List<Map<String, Object>> groups = toolkit.group(rows(), "type",
				"sum(price) total,count(name) c,count(distinct name) dc,averge(price) avg,max(price) hi,min(price) lo,sum(price*n) amount",
				null);
		assertEquals(2, groups.size());
		Map<String, Object> a = groups.get(0);
		assertEquals("a", a.get("type"));
		assertEquals(17.0, ((Number) a.get("total")).doubleValue());
		assertEquals(3, ((Number) a.get("c")).intValue());
		assertEquals(2, ((Number) a.get("dc")).intValue());
		assertEquals(17.0 / 3, ((Number) a.get("avg")).doubleValue(), 0.01);
		assertEquals(9, ((Number) a.get("hi")).intValue());
		assertEquals(3, ((Number) a.get("lo")).intValue());
		assertEquals(25.0, ((Number) a.get("amount")).doubleValue());
		assertEquals(5, ((Number) groups.get(1).get("total")).intValue());
	}

	@Test
	void aggregatesWithoutGroupsAndKeepsRows() {
		// Without an alias the result key is the expression text, as with max(price); "rows"
		// stores the four source rows under that key.
		Map<String, Object> all = new AggregateToolkit(0).aggregate(rows(), "wm_concat(name) names,max(price)", "rows");
		assertTrue(String.valueOf(all.get("names")).contains("z"));
		assertEquals(9, ((Number) all.get("max(price)")).intValue());
		assertEquals(4, ((List<?>) all.get("rows")).size());
	}

	@Test
	void spacedListsAndANullLastValueAggregate() {
		List<Map<String, Object>> rows = rows();
		rows.get(3).put("price", null);
		// With price null in the last row, sum 3 + 9 + 5 = 17 and the count of 3 skip it; the
		// average 17 / 3 comes back as 5.67 from a toolkit built with 2, and spaces after the
		// commas are accepted.
		Map<String, Object> all = new AggregateToolkit(2).aggregate(rows, "sum(price) s, count(price) c, averge(price) av", null);
		assertEquals(17.0, ((Number) all.get("s")).doubleValue());
		assertEquals(3, ((Number) all.get("c")).intValue());
		assertEquals(5.67, ((Number) all.get("av")).doubleValue());
	}

	@Test
	void mainPrintsItsGroups() {
		// Standard output is captured for main's printing and restored in finally, even when main
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(bytes));
			AggregateToolkit.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString().contains("\"dPriceSum\":2.7,\"iType\":\"910\""), bytes.toString());
	}
}
