/*
 * Gives table-style access to row collections for paging: cutting one page out of a list or array,
 * reading and writing a single cell of a row, and building empty tables and rows. Rows may be
 * lists, arrays, maps or beans; a cell is found by index in lists and arrays and by column name in
 * maps and, through ClassTool, in beans. Page numbers start at 1, so page p of r rows covers
 * indexes (p-1)*r up to but not including p*r. size is the common measure that getRow and the
 * page-row accessors use for their bounds.
 */
package org.caldedex.tool;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.lang.entity.DefaultHKFJson;
import org.caldedex.log.LogTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.collection.MapTool;

/**
 * 用于分页
 */
public class PageTool {

	/**
	 * Returns the slice for the given page, or the input unchanged when it is null or of an
	 * unsupported type. A list yields a subList view backed by the original list, an array yields
	 * a copy. Example with 25 items and 10 rows: page 3 gives 20 to 25; page 4 gives begin 30 and
	 * end clamped to 25, and Math.min turns the start into 25, so the result is empty rather than
	 * an exception.
	 */
	public static Object divide(Object o, int page, int rows) {
		if (o == null)
			return o;
		int beginRow = (page - 1) * rows;
		// A page of 0 or less would give a negative start, so it is clamped to 0.
		beginRow = beginRow < 0 ? 0 : beginRow;
		int endRow = page * rows;
		endRow = endRow < 0 ? 0 : endRow;
		if (o instanceof List<?>) {
			List<?> list = (List<?>) o;
			// An empty list is returned as is; the primitive branches below need no such check
			// because copyOfRange(array, 0, 0) already gives an empty array.
			if (list.size() == 0) {
				return list;
			}
			endRow = endRow >= list.size() ? list.size() : endRow;
			return list.subList(Math.min(beginRow, endRow), endRow);
		} else if (o instanceof Object[]) {
			Object[] array = (Object[]) o;
			if (array.length == 0) {
				return array;
			}
			endRow = endRow >= array.length ? array.length	: endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof int[]) {
			int[] array = (int[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof float[]) {
			float[] array = (float[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof long[]) {
			long[] array = (long[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof char[]) {
			char[] array = (char[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof byte[]) {
			byte[] array = (byte[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof double[]) {
			double[] array = (double[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof boolean[]) {
			boolean[] array = (boolean[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else if (o instanceof short[]) {
			short[] array = (short[]) o;
			endRow = endRow >= array.length ? array.length : endRow;
			return Arrays.copyOfRange(array, Math.min(beginRow, endRow), endRow);
		} else {
			return o;
		}
	}
	
	public static Object getRow(Object o, int rowIndex) {
		if (o == null)
			return null;
		// Bounds come from size; an index outside them gives null. Any container that is not a
		// List goes to reflective Array.get, which accepts arrays only.
		if (rowIndex < 0 || rowIndex >= size(o)) {
			return null;
		}
		if (o instanceof List) {
			return ((List<?>) o).get(rowIndex);
		} else {
			return Array.get(o, rowIndex);
		}
	}
	
	/**
	 * Reads one cell from a single row: lists and arrays use column, maps and beans use
	 * columnName. A list column past the end gives null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object getValue(Object o, int column, String columnName) {
		if (o == null)
			return null;
		if (o instanceof List<?>) {
			List<?> l = (List<?>) o;
			if (column >= l.size())
				return null;
			return l.get(column);
		} else if (o instanceof Map<?, ?>) {
			return MapTool.getObject((Map) o, columnName);
		} else if (o.getClass().isArray()) {
			return ArrayGetter.get(o, column);
		} else {
			return ClassTool.getBeanValue(o, columnName);
		}
	}
	
	/**
	 * Chains getRow and getValue; a row index out of range and a null row element both give null.
	 */
	public static Object getValueAt(Object o, int row, int column,
			String columnName) {
		Object rowData = getRow(o, row);
		if (rowData != null)
			return getValue(rowData, column, columnName);
		return null;
	}
	
	/**
	 * Writes one cell using the same row lookup, and does nothing when the row index is out of
	 * range. Map rows are keyed by columnName, list rows by column, and any other row goes to
	 * Array.set, which needs an array whose element type accepts the value.
	 */
	@SuppressWarnings("unchecked")
	public static void setValueAt(Object o, int row, int column,
			String columnName, Object value) {
		Object rowData = getRow(o, row);
		if (rowData != null) {
			if (rowData instanceof Map<?, ?>) {
				Map<String, Object> m = (Map<String, Object>) rowData;
				m.put(columnName, value);
			} else if (rowData instanceof List<?>) {
				List<Object> list = (List<Object>) rowData;
				list.set(column, value);
			} else {
				Array.set(rowData, column, value);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public static Object getDivideRow(Object o, int page, int rows, int rowIndex) {
		// Turns a position within a page into an absolute index: page 2, 10 rows, index 3 gives
		// 13. An index past the end is clamped to the last element, so on 12 items index 13
		// returns item 11 instead of null.
		rowIndex = (page - 1) * rows + rowIndex;
		int size = size(o);
		if (size <= 0)
			return null;
		rowIndex = rowIndex >= size ? size - 1 : rowIndex;
		if (o instanceof List<?>) {
			List<Object> list = (List<Object>) o;
			if (list.size() == 0)
				return null;
			return list.get(rowIndex);
		} else {
			return Array.get(o, rowIndex);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static boolean setDivideRow(Object o, int page, int rows,
			int rowIndex, Object value) {
		// Same absolute index and clamping as getDivideRow, so an index past the end writes the
		// last element; false comes back only for empty input or input size reports as 0.
		rowIndex = (page - 1) * rows + rowIndex;
		if (o instanceof List<?>) {
			List<Object> list = (List<Object>) o;
			if (list.size() == 0)
				return false;
			rowIndex = rowIndex >= list.size() ? (list.size() - 1) : rowIndex;
			list.set(rowIndex, value);
			return true;
		} else {
			int size = size(o);
			if (size > 0) {
				rowIndex = rowIndex >= size ? size - 1 : rowIndex;
				Array.set(o, rowIndex, value);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Collections and maps count entries, arrays of any element type count their length; null and
	 * every other object count 0.
	 */
	public static int size(Object o) {
		if (o == null)
			return 0;
		if (o instanceof Collection<?>) {
			return ((Collection<?>) o).size();
		}
		if (o instanceof Map<?, ?>) {
			return ((Map<?, ?>) o).size();
		}
		Class<?> c = o.getClass();
		if (c.isArray()) {
			return Array.getLength(o);
		}
		return 0;
	}
	
	/**
	 * Builds an empty table container. "array" gives an empty two-dimensional Object array and
	 * "json" a DefaultHKFJson built from "[]"; every other collectionType gives an empty ArrayList
	 * whatever returnType names, so the checks below only pick its generic type.
	 */
	public static Object createTable(String collectionType,	String returnType) {
		if ("array".equals(collectionType)) {
			return new Object[0][];
		} else if ("json".equals(collectionType)) {
			return new DefaultHKFJson("[]");
		} else {
			if ("array".equals(returnType)) {
				return new ArrayList<Object>();
			}
			Class<?> c = ClassTool.getClass(returnType, null);
			if (c == null) {
				return new ArrayList<Object>();
			}
			if (Map.class.isAssignableFrom(c)) {
				return new ArrayList<Map<?, ?>>();
			} else if (List.class.isAssignableFrom(c)) {
				return new ArrayList<List<?>>();
			} else if (Set.class.isAssignableFrom(c)) {
				return new ArrayList<Set<?>>();
			} else {
				return createList(c);
			}
		}
	}
	
	/**
	 * Builds an empty row: "array" gives an empty Object array, any other name is looked up as a
	 * class and created through its no-argument constructor. An unknown class or a failure to
	 * create it returns null. The casts in the branches only retype the same new instance.
	 */
	public static Object createRow(String contentType) {
		LogTool.log("createRow contentType = " + contentType, 6);
		if ("array".equals(contentType)) {
			return new Object[0];
		}
		Class<?> c = ClassTool.getClass(contentType, null);
		if (c == null) {
			return null;
		}
		try {
			if (Map.class.isAssignableFrom(c)) {
				return (Map<?, ?>) c.newInstance();
			} else if (List.class.isAssignableFrom(c)) {
				return (List<?>) c.newInstance();
			} else if (Set.class.isAssignableFrom(c)) {
				return (Set<?>) c.newInstance();
			} else {
				return c.newInstance();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The class argument serves only to fix T; no instance of it is created.
	 */
	private static <T> List<T> createList(Class<T> c) {
		return new ArrayList<T>();
	}
	
	/**
	 * Rounds count divided by rows up: 25 items in pages of 10 give 3, 20 give 2. A count not
	 * above rows, or a count or row size of zero or less, gives 1, so an empty result still
	 * reports one page.
	 */
	public static int calPageCount(int count, int rows) {
		if (count > 0 && rows > 0) {
			if (count > rows) {
				int i = count / rows;
				return (count % rows == 0 ? i : i + 1);
			} else {
				return 1;
			}
		} else {
			return 1;
		}
	}
}
