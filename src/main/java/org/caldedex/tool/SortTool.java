/*
 * Sorts two-dimensional arrays by a column, plain arrays, and lists of maps by a key, all in place
 * with an insertion sort that swaps each new element leftward while compare allows. sortWay 2
 * orders largest first and every other value smallest first. The three-argument compare places
 * null and SORT_END_ARRAY values before ordinary ordering applies: with sortWay 1 or 2 they end up
 * last, with any other sortWay first. Only pairs it leaves open reach the general compare, which
 * mixes numeric, string and Comparable ordering.
 */
package org.caldedex.tool;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.collection.MapTool;

/**
 * 排序规则：1为结尾排列，值为null、空串、横杠或"null"的放在结尾；其他为开头排列
 */
public class SortTool {
	
	/**
	 * compare looks values up here with ArrayGetter.getFirstIndex, and a value found here is
	 * placed together with nulls.
	 */
	public static Object[] SORT_END_ARRAY = new String[] { "", "-", "null" };
	
	/**
	 * 二维数组依据column对应位的值排序
	 * @param data 被排序的二维数组
	 * @param column 某一列进行排序
	 * @param sortWay 排列规则
	 */
	public static void sort(Object[][] data, int column, int sortWay) {
		// Insertion sort: row walks forward and j carries the new row leftward by swapping whole
		// row references until compare stops it or j reaches 0. Every row needs at least column+1
		// entries. Ascending on 3, 1, 2: row 1 swaps 1 before 3, row 2 swaps 2 before 3 and then
		// stops against 1.
		Object[] buffer = null;
		int j = 0;
		boolean flag = true;
		for (int row = 1; row < data.length; row++) {
			j = row;
			while (flag) {
				Object value = data[j][column];
				Object value1 = data[j - 1][column];
				// Swaps also happen on equal values (>= and <=), so ties pass each other and their
				// input order is not kept.
				if (2 == sortWay) {
					if (compare(value, value1, sortWay) >= 0) {
						buffer = data[j];
						data[j] = data[j - 1];
						data[j - 1] = buffer;
						if (--j == 0) {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					if (compare(value, value1, sortWay) <= 0) {
						buffer = data[j];
						data[j] = data[j - 1];
						data[j - 1] = buffer;
						if (--j == 0)
							flag = false;
					} else {
						flag = false;
					}
				}
			}
			// Reset so the inner loop runs for the next row.
			flag = true;
		}
	}
	
	/**
	 * 排序值数组，值数组中是对应的值，比如里面存放300,500,80,99
	 * @param o 被排序的数组
	 * @param sortWay 排列规则
	 */
	public static void sort(Object[] o, int sortWay) {
		// Same insertion sort as the two-dimensional version, applied to the elements themselves.
		int j = 0;
		boolean flag = true;
		Object buffer = null;
		for (int i = 1; i < o.length; i++) {
			j = i;
			while (flag) {
				Object value = o[j];
				Object value1 = o[j - 1];
				if (2 == sortWay) {
					if (compare(value, value1, sortWay) >= 0) {
						buffer = o[j];
						o[j] = o[j - 1];
						o[j - 1] = buffer;
						if (--j == 0) {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					if (compare(value, value1, sortWay) <= 0) {
						buffer = o[j];
						o[j] = o[j - 1];
						o[j - 1] = buffer;
						if (--j == 0) {
							flag = false;
						}
					} else {
						flag = false;
					}
				}
			}
			flag = true;
		}
	}
	
	/**
	 * 根据某一列排序
	 * @param list 被排序的列表
	 * @param key 某一列进行排序
	 * @param sortWay 排列规则
	 */
	public static void sort(List<Map<String, Object>> list, String key,
			int sortWay) {
		// Same insertion sort over a list of maps, reading each row's value for key through
		// MapTool and swapping rows with set, so the list has to support set.
		Map<String, Object> buffer = null;
		int j = 0;
		boolean flag = true;
		for (int row = 1; row < list.size(); row++) {
			j = row;
			while (flag) {
				Object value = MapTool.getObject(list.get(j), key);
				Object value1 = MapTool.getObject(list.get(j - 1), key);
				if (2 == sortWay) {
					if (compare(value, value1, sortWay) >= 0) {
						buffer = list.get(j);
						list.set(j, list.get(j - 1));
						// j + -1 is the same index as j - 1.
						list.set(j + -1, buffer);
						if (--j == 0) {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					if (compare(value, value1, sortWay) <= 0) {
						buffer = list.get(j);
						list.set(j, list.get(j - 1));
						list.set(j - 1, buffer);
						if (--j == 0) {
							flag = false;
						}
					} else {
						flag = false;
					}
				}
			}
			flag = true;
		}
	}
	
	/**
	 * Returns obj1's order against obj2 with null and placeholder values handled first. Under
	 * sortWay 1 such a value compares greater than an ordinary one, under any other sortWay
	 * smaller; for a value found in SORT_END_ARRAY against 5, sortWay 1 gives 1 and sortWay 2
	 * gives -1. A null obj1 decides at once, even against another placeholder, while two non-null
	 * placeholders fall to the general compare.
	 */
	public static int compare(Object obj1, Object obj2, int sortWay) {
		Integer result = null;
		if (1 == sortWay) {
			if (obj1 == null) {
				result = 1;
			} else if (ArrayGetter.getFirstIndex(SORT_END_ARRAY, obj1) != -1) {
				if (obj2 == null) {
					result = -1;
				} else if (ArrayGetter.getFirstIndex(SORT_END_ARRAY, obj2) == -1) {
					result = 1;
				}
			} else {
				if (obj2 == null || ArrayGetter.getFirstIndex(SORT_END_ARRAY, obj2) != -1) {
					result = -1;
				}
			}
		} else {
			if (obj1 == null) {
				result = -1;
			} else if (ArrayGetter.getFirstIndex(SORT_END_ARRAY, obj1) != -1) {
				if (obj2 == null) {
					result = 1;
				} else if (ArrayGetter.getFirstIndex(SORT_END_ARRAY, obj2) == -1) {
					result = -1;
				}
			} else {
				if (obj2 == null || ArrayGetter.getFirstIndex(SORT_END_ARRAY, obj2) != -1) {
					result = 1;
				}
			}
		}
		if (result == null) {
			result = compare(obj1, obj2);
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static int compare(Object obj1, Object obj2) {
		if (obj1 == null) {
			if (obj2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (obj2 == null) {
			return 1;
		}
		boolean n1 = NumberTool.isNumber(obj1);
		boolean n2 = NumberTool.isNumber(obj2);
		if (n1 && n2) {
			return NumberTool.compare(obj1, obj2);
		} else if (obj1 instanceof CharSequence) {
			if (obj2 instanceof CharSequence || n2) {
				return StringAnalyzeTool.compare(obj1, obj2);
			} else {
				if (obj2 instanceof Comparable<?>) {
					try {
						// Negation turns obj2's view into obj1's: if obj2.compareTo(obj1) gives 3,
						// the result is -3.
						return compare((Comparable<Object>) obj2, obj1) * -1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (n1) {
			if (obj2 instanceof CharSequence) {
				return StringAnalyzeTool.compare(obj1, obj2);
			} else {
				if (obj2 instanceof Comparable<?>) {
					try {
						return compare((Comparable<Object>) obj2, obj1) * -1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (obj1 instanceof Comparable<?>) {
				try {
					return compare((Comparable<Object>) obj1, obj2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return StringAnalyzeTool.compare(obj1, obj2);
	}
	
	/**
	 * compareTo can throw ClassCastException for an argument it cannot take; the callers above
	 * catch it and fall back to string comparison.
	 */
	public static int compare(Comparable<Object> com, Object obj) throws Exception {
		return com.compareTo(obj);
	}
	
	public static <T> int compare(Comparator<? super T> comparator, T obj1, T obj2) {
		return comparator.compare(obj1, obj2);
	}
}
