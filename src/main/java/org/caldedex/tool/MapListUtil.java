/*
 * Copies, filters, groups and builds lists of maps and turns them into beans. Single maps are
 * copied by MapUtil.create, which keeps only non-null values, so the overloads that copy a
 * collection return fresh HashMaps rather than the original map objects. split groups maps by one
 * key's value, and the array-based create overloads build one HashMap per row.
 */
package org.caldedex.tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapListUtil {
	/**
	 * 克隆List
	 * 
	 * @param list
	 *            List
	 * @return List浅复制
	 */
	public static List<Map<?, ?>> clone(List<? extends Map<?, ?>> list) {
		if (list == null) {
			return null;
		}
		// Only lists implementing Cloneable are copied, by calling their clone method reflectively
		// through ClassTool; other lists, and a missing clone method, give null.
		if (list instanceof Cloneable) {

			try {
				return (List<Map<?, ?>>) ClassTool.invoke(list, "clone");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 创建List<Map<?, ?>><br>
	 * 本方法为浅复制
	 * 
	 * @param list
	 *            Collection基类
	 * @return List方法
	 */
	public static <K, V> List<Map<K, V>> create(Collection<Map<K, V>> list) {
		if (list == null) {
			return null;
		}
		List<Map<K, V>> resultList = new ArrayList<Map<K, V>>();
		for (Map<K, V> map : list) {
			// Resolves to MapUtil.create(Map, Object...) with no keys, so each copy drops entries
			// whose value is null.
			resultList.add(MapUtil.create(map));
		}
		return resultList;
	}

	/**
	 * 创建List<Map<?, ?>><br>
	 * 本方法为浅复制
	 * 
	 * @param list
	 *            Collection基类
	 * @return List方法
	 */
	public static <K, V> List<Map<K, V>> create(Collection<Map<K, V>> list,
			K key, Object... values) {
		if (list == null) {
			return null;
		}
		List<Map<K, V>> resultList = new ArrayList<Map<K, V>>();
		for (Map<K, V> map : list) {
			// Only maps passing MapTool.equals with the key and values are copied, in source
			// order.
			if (MapTool.equals(map, key, values)) {
				resultList.add(MapUtil.create(map));
			}
		}
		return resultList;
	}

	/**
	 * 分割Map数据列表，按照key值分割为Collection类型
	 * 
	 * @param list
	 *            Map数据列表
	 * @param key
	 *            分割key
	 * @return 分割完成后的Collection列表
	 */
	public static <K, V> Collection<List<Map<K, V>>> split(
			Collection<Map<K, V>> list, K key) {
		if (list == null) {
			return null;
		}
		Object value2 = null;
		// HashMap accepts a null key, so maps lacking the key or holding null under it form a
		// group of their own.
		Map<Object, List<Map<K, V>>> bufferMap = new HashMap<Object, List<Map<K, V>>>();
		List<Map<K, V>> bufferList;
		for (Map<K, V> map : list) {
			value2 = MapTool.getObject(map, key);
			bufferList = bufferMap.get(value2);
			if (bufferList == null) {// 说明没有该属性，弄一个
				bufferList = new ArrayList<Map<K, V>>();
				bufferMap.put(value2, bufferList);
			}
			bufferList.add(map);
		}
		// Groups come back in HashMap order, not input order, though each group keeps its maps in
		// input order; the result is a view of bufferMap.
		return bufferMap.values();
	}

	/**
	 * 构建DB返回Map结构的列表数据
	 * 
	 * @param data
	 *            数据
	 * @param keys
	 *            key值
	 * @return Map结构的列表数据
	 */
	public static List<Map<String, Object>> create(Object[][] data,
			String... keys) {
		List<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		// A null data array gives an empty list, not null.
		if (data == null) {
			return al;
		}

		HashMap<String, Object> map = null;
		for (int i = 0; i < data.length; i++) {
			map = new HashMap<String, Object>();

			for (int j = 0; j < keys.length; j++) {
				// Each row needs at least keys.length entries, or indexing throws
				// ArrayIndexOutOfBoundsException; extra entries in a row are ignored.
				map.put(keys[j], data[i][j]);
			}
			al.add(map);
		}
		return al;
	}

	/**
	 * 构建DB返回Map结构的列表数据
	 * 
	 * @param value
	 *            数据
	 * @param keys
	 *            key值
	 * @return Map结构的列表数据
	 */
	public static <T> List<Map<String, T>> create(T[] value, String... keys) {
		// Unlike the Object[][] overload, missing input here returns null.
		if (value == null || keys == null || keys.length == 0) {
			return null;
		}
		List<Map<String, T>> list = new ArrayList<Map<String, T>>();

		Map<String, T> map = null;
		for (int i = 0; i < value.length; i++) {
			map = new HashMap<String, T>();
			for (int j = 0; j < keys.length; j++) {
				// Each map receives value[i] under every key, one map per array element.
				map.put(keys[j], value[i]);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * 取得Bean
	 * 
	 * @param list
	 *            Map数据列表
	 * @param clazz
	 *            Bean的Class
	 * @return Bean列表数据
	 */
	public static <T> List<T> toBeans(List<Map<?, ?>> list, Class<T> clazz) {
		if (list == null) {
			return null;
		}

		List<T> list2 = new ArrayList<T>();
		Map<?, ?> map;
		for (int i = 0; i < list.size(); i++) {
			map = list.get(i);
			// Each bean is built by ClassTool.newInstance, and list order is kept.
			list2.add(ClassTool.newInstance(clazz, map, false));
		}
		return list2;
	}
}
