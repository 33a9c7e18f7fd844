/*
 * Checks the collection helpers: MapTool reading, converting, soft-putting and merging values;
 * MapListGetter finding a row; ArrayGetter reading arrays without throwing on bad indexes;
 * SortTool ordering rows by a key; and PageTool cutting an array into pages and counting them.
 */
package org.caldedex.tool.collection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.SortTool;
import org.caldedex.tool.array.ArrayGetter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CollectionHelpersTest {

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	@Test
	void mapToolReadsConvertsAndMerges() {
		Map<String, Object> map = new HashMap<>();
		map.put("n", "12");
		map.put("inner", MapUtil.create(new String[] { "k" }, new Object[] { 1 }));
		assertEquals(12, MapTool.getInt(map, "n", 0));
		assertEquals(1, MapTool.getMap(map, "inner", Object.class).get("k"));
		assertTrue(MapTool.getMapList(map, "absent", Object.class).isEmpty());

		// putSoft leaves the existing n as "12" and returns false; it only writes, and returns
		// true, for a key not yet present.
		assertFalse(MapTool.putSoft(map, "n", "13"));
		assertTrue(MapTool.putSoft(map, "m", "13"));

		Map<String, Object> changes = new HashMap<>();
		changes.put("n", 5);
		changes.put("m", null);
		// update copies n as 5 and removes m, because its new value is null.
		MapTool.update(map, changes);
		assertEquals(5, map.get("n"));
		assertFalse(map.containsKey("m"));

		List<Map<String, Object>> list = new ArrayList<>();
		list.add(map);
		// getFirst returns the first map whose n equals 5, here the same map object.
		assertEquals(map, MapListGetter.getFirst(list, "n", 5));
	}

	@Test
	void arrayGetterIsBoundsSafe() {
		int[] ints = { 4, 5 };
		// A primitive int[] passed as an Object is read too, and index 2, past the end, gives null
		// instead of throwing.
		assertEquals(5, ArrayGetter.get((Object) ints, 1));
		assertNull(ArrayGetter.get((Object) ints, 2));
		assertEquals("d", ArrayGetter.get(new String[] { "a" }, 3, "d"));
		// The first of the two "b" entries is at index 1; a null array gives -1.
		assertEquals(1, ArrayGetter.getFirstIndex(new Object[] { "a", "b", "b" }, "b"));
		assertEquals(-1, ArrayGetter.getFirstIndex(null, "b"));
	}

	@Test
	void sortAndPage() {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int v : new int[] { 3, 1, 2 }) {
			rows.add(MapUtil.create(new String[] { "v" }, new Object[] { v }));
		}
		// Order 1 sorts ascending to 1, 2, 3 and order 2 descending, which puts 3 first.
		SortTool.sort(rows, "v", 1);
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(rows.get(0).get("v"), rows.get(1).get("v"), rows.get(2).get("v")));
		SortTool.sort(rows, "v", 2);
		assertEquals(3, rows.get(0).get("v"));

		Object[] data = { 1, 2, 3, 4, 5 };
		// Page 2 of size 2 holds the third and fourth elements, page 3 only the fifth, and 5
		// elements at 2 per page make 3 pages.
		assertArrayEquals(new Object[] { 3, 4 }, (Object[]) PageTool.divide(data, 2, 2));
		assertArrayEquals(new Object[] { 5 }, (Object[]) PageTool.divide(data, 3, 2));
		assertEquals(3, PageTool.calPageCount(5, 2));
	}
}
