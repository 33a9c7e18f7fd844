/*
 * Tests DataQueryToolkit.query over three fixed rows of a name and a number, each time on one
 * column, counting the rows each query-type code keeps.
 */
package org.caldedex.util.query_app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataQueryToolkitTest {

	static final Object[][] DATA = { { "apple", 3 }, { "pear", 10 }, { "pineapple", 7 } };

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	/**
	 * Queries a single column with "0" as its matching entry in the parallel string array, and
	 * returns how many rows are left.
	 */
	static int count(String condition, int column, String queryType) {
		DataResult result = DataQueryToolkit.query(new DefaultDataQueryApp(), DATA, condition, new int[] { column },
				new String[] { "0" }, queryType);
		return result.getData().length;
	}

	@Test
	void eachQueryTypeFiltersRows() {
		assertEquals(1, count("pear", 0, "1"));
		assertEquals(2, count("p", 0, "11"));
		assertEquals(2, count("apple", 0, "12"));
		assertEquals(2, count("7", 1, "31"));
		assertEquals(2, count("7", 1, "32"));
		assertEquals(2, count("app", 0, "0"));
	}

	@Test
	void noColumnsGivesFalse() {
		// With no columns to search, the result carries the message "false" instead of rows.
		DataResult result = DataQueryToolkit.query(new DefaultDataQueryApp(), DATA, "x", new int[0], new String[0], "1");
		assertEquals("false", result.getMessage());
	}
}
