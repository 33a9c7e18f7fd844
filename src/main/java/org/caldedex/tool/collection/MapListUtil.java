/*
 * Builds new lists of maps: copies of a list, filtered copies, groups keyed by a value, maps
 * assembled from arrays, and beans made from maps. Each map is copied by MapUtil.create, and each
 * bean is made by ClassTool.newInstance.
 */
package org.caldedex.tool.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.ClassTool;

public class MapListUtil {
	/**
	 * Calls the list's own clone method reflectively, but only when the list implements Cloneable.
	 * A list that does not, or whose clone method is not found, gives null.
	 */
	public static List<Map<?, ?>> clone(List<? extends Map<?, ?>> list) {
	    if(list == null) return null;
	    if(list instanceof Cloneable){
            try {
                return (List<Map<?, ?>>)ClassTool.invoke(list, "clone");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
		return null;
	}

    public static <K, V> List<Map<K, V>> create(Collection<Map<K, V>> list) {
        if (list == null) return null;
        List<Map<K, V>> resultList = new ArrayList<>();
        for (Map<K, V> map : list) {
            resultList.add(MapUtil.create(map));
        }
        return resultList;
    }

    /**
     * Keeps only the maps that MapTool.equals accepts for key and values, and copies each one with
     * MapUtil.create.
     */
    public static <K, V> List<Map<K, V>> create(Collection<Map<K, V>> list, K key, Object... values) {
        if (list == null) return null;
        List<Map<K, V>> resultList = new ArrayList<>();
        for (Map<K, V> map : list) {
            if (MapTool.equals(map, key, values)) {
                resultList.add(MapUtil.create(map));
            }
        }
        return resultList;
    }

    /**
     * Groups maps by their value for key in a HashMap, so the order of groups is undefined while
     * maps keep their input order within a group. Maps whose value is null share one group. For
     * example, values A, B, A give two groups, [m1, m3] and [m2].
     */
    public static <K, V> Collection<List<Map<K, V>>> split(Collection<Map<K, V>> list, K key) {
        if (list == null) return null;
        List<Map<K, V>> mapList = null;
        Object value;
        Map<Object, List<Map<K, V>>> bufferMap = new HashMap<>();
        for (Map<K, V> map : list) {
            value = MapTool.getObject(map, key);
            mapList = bufferMap.get(value);
            if (mapList == null) {
                mapList = new ArrayList<>();
                bufferMap.put(value, mapList);
            }
            mapList.add(map);
        }
        return bufferMap.values();
    }

    /**
     * Each row becomes one HashMap that pairs keys[j] with data[i][j]. Every row needs at least
     * keys.length entries, and extra entries are ignored. Null data gives an empty list, not null.
     */
    public static List<Map<String, Object>> create(Object[][] data, String... keys) {
        List<Map<String, Object>> al = new ArrayList<>();
        if (data == null) return al;
        HashMap<String, Object> map = null;
        for (int i = 0; i < data.length; i++) {
            map = new HashMap<>();
            for (int j = 0; j < keys.length; j++) {
                map.put(keys[j], data[i][j]);
            }
            al.add(map);
        }
        return al;
    }

    /**
     * Unlike the row version, every key in a map gets the same element. For example, value {1, 2}
     * with keys a, b gives {a=1, b=1} and {a=2, b=2}. A null array, null keys or no keys give
     * null.
     */
    public static <T> List<Map<String, T>> create(T[] value, String... keys) {
        if (value == null || keys == null || keys.length == 0) return null;
        List<Map<String, T>> list = new ArrayList<>();
        Map<String, T> map = null;
        for (int i = 0; i < value.length; i++) {
            map = new HashMap<>();
            for (int j = 0; j < keys.length; j++) {
                map.put(keys[j], value[i]);
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Creates one bean of class c for each map, in list order, through ClassTool.newInstance.
     */
    public static <T> List<T> toBeans(List<Map<?, ?>> list, Class<T> c) {
        if (list == null) return null;
        Map<?, ?> map = null;
        List<T> list2 = new ArrayList<T>();
        for (int i = 0; i < list.size(); i++) {
            map = list.get(i);
            list2.add(ClassTool.newInstance(c, map));
        }

        return list2;
    }
}
