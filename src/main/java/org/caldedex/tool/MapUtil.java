/*
 * Builds and converts single maps: it pairs a key array with values, copies non-null entries with
 * optional key selection, converts keys to strings, recasts untyped objects to typed maps, and
 * clones. Most methods return a new HashMap and leave the input unchanged, but castGenerics
 * returns the input object itself when it is a Map.
 */
package org.caldedex.tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

	/**
	 * 将给定的key和value创建为map
	 * 
	 * @param keys
	 *            key值
	 * @param list
	 *            value值
	 * @return Map键值对
	 */
	public static <T> Map<String, T> create(String[] keys, List<T> list) {
		if (list == null) {
			// The cast to T[] selects the array overload, which maps every key to null, or returns
			// null when keys is null; with a non-null list, keys must not be null.
			return create(keys, (T[]) null);
		}
		Map<String, T> map = new HashMap<String, T>();

		// Keys beyond the list get null and extra list items are dropped, e.g. keys {a,b,c} with
		// [1,2] give {a=1,b=2,c=null}.
		for (int i = 0; i < keys.length; i++) {
			if (i < list.size()) {
				map.put(keys[i], list.get(i));
			} else {
				map.put(keys[i], null);
			}
		}
		return map;
	}

	/**
	 * 将给定的key和value创建为map
	 * 
	 * @param keys
	 *            key值
	 * @param list
	 *            value值
	 * @return Map键值对
	 */
	public static <T> Map<String, T> create(String[] keys, T[] list) {
		if (keys == null) {
			return null;
		}
		Map<String, T> map = new HashMap<String, T>();

		for (int i = 0; i < keys.length; i++) {
			if (list != null && i < list.length) {
				map.put(keys[i], list[i]);
			} else {
				map.put(keys[i], null);
			}
		}
		return map;
	}

	/**
	 * 取得指定key的非空Map数据<br>
	 * 未指定key时复制全部非空值<br>
	 * 
	 * @param map
	 *            Map数据
	 * @param keys
	 *            指定key
	 * @return Map数据
	 */
	public static <K, V> Map<K, V> create(Map<K, V> map, Object... keys) {
        Map<K, V> returnMap = new HashMap<K, V>();

		// Never returns null; a null map gives an empty HashMap.
		if (map == null) {
			return returnMap;
		}

		// With no keys every non-null entry is copied; with keys, only those keys whose value is
		// non-null, e.g. {a=1,b=null,c=3} with keys a,b gives {a=1}.
		if (keys == null || keys.length == 0) {
			for (Map.Entry<K, V> entry : map.entrySet()) {
				V value = entry.getValue();
				if (value != null) {
					returnMap.put(entry.getKey(), value);
				}
			}
		} else {
			V value;
			for (Object key : keys) {
				value = map.get(key);
				if (value != null) {
                    // The key is cast unchecked, since the keys arrive as Object.
                    returnMap.put((K)key, value);
				}
			}
		}
		return returnMap;
	}

	/**
	 * 取得指定key的非空Map数据，并将Key值转换为String值型<br>
	 * 未指定key时转换全部非空值<br>
	 * 
	 * @param map
	 *            Map数据
	 * @param keys
	 *            指定key
	 * @return Map数据
	 */
	public static Map<String, Object> cast(Map<?, ?> map, Object... keys) {
        Map<String, Object> returnMap = new HashMap<String, Object>();

		if (map == null) {
			return returnMap;
		}

		if (keys == null || keys.length == 0) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value != null) {
                    // Keys are converted with StringTool.getString; if two keys give the same
                    // string, the entry put last wins, which depends on the map's iteration order.
                    returnMap.put(StringTool.getString(entry.getKey()), value);
                }
			}
		} else {
			Object value;
			for (Object key : keys) {
				value = map.get(key);
				if (value != null) {
                    returnMap.put(StringTool.getString(key), value);
                }
			}
		}
        return returnMap;
	}

	/**
	 * 针对Map泛型，如Map<String, Object>这种泛型的给予Object，转换成Map
	 * 
	 * @param mapObj
	 *            Map对象
	 * @return Map对象
	 */
	public static <K, V> Map<K, V> castGenerics(Object mapObj) {
		// Anything that is not a Map, null included, gives a new empty HashMap.
		if (mapObj == null || !(mapObj instanceof Map<?, ?>)) {
			return new HashMap<K, V>();
		}
		Map<K, V> map = null;
		try {
			// The generic cast is unchecked, so key and value types are not verified here and a
			// mismatch shows up only when entries are used.
			map = (Map<K, V>) mapObj;
		} catch (Exception e) {
			LogTool.log("castGenerics with Exception : " + e.getMessage(), LogTool.EXCEPTION);
			return new HashMap<K, V>();
		}
		return map;
	}

	/**
	 * 创建Map对象
	 * 
	 * @param mapObj
	 *            要赋值的Map对象
	 * @param mapClass
	 *            Map的Class，例如：HashMap.class
	 * @param keyClass
	 *            Map对象key的类型
	 * @param valueClass
	 *            Map对象value的类型
	 * @return Map对象
	 */
	public static <K, V> Map<K, V> createGenerics(Object mapObj, Class<?> mapClass, Class<K> keyClass, Class<V> valueClass) {
		// An empty HashMap is returned unless mapClass is a Map type and mapObj is a Map.
		if (!(mapClass != null && Map.class.isAssignableFrom(mapClass) && mapObj instanceof Map<?, ?>)) {
			return new HashMap<K, V>();
		}
		Map<K, V> returnMap = null;
		Map<?, ?> map;
		try {
			// mapClass needs an accessible no-argument constructor; if creating it throws, the
			// exception is logged and returnMap stays null, so null is returned.
			returnMap = (Map<K, V>) mapClass.newInstance();
			if (mapObj == null || !(mapObj instanceof Map<?, ?>)) { return returnMap; }

			map = (Map<?, ?>) mapObj;

			Object key, value;
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();

				// An entry is kept only when its key and value are non-null instances of keyClass
				// and valueClass, e.g. {"a"=1,"b"="x"} with String and Integer gives {"a"=1}.
				if (key != null && value != null && keyClass.isAssignableFrom(key.getClass()) && valueClass.isAssignableFrom(value.getClass())) {
					returnMap.put((K) key, (V) value);
				}
			}
		} catch (Exception e) {
			LogTool.log("Create Map failed : " + e.getMessage(), LogTool.EXCEPTION);
			e.printStackTrace();
		}
		return returnMap;
	}

	/**
	 * 取得Map的克隆值，并取得指定key的对应值
	 * 
	 * @param map
	 *            指定Map对象
	 * @param keys
	 *            指定key值
	 * @return 新的Map对象
	 */
	public static Map<?, ?> clone(Map<?, ?> map, Object... keys) {
		if (map == null) {
			return null;
		}

		Map<?, ?> returnMap;
		// Only Cloneable maps are cloned, reflectively through ClassTool; other maps, and a
		// missing clone method, give null.
		if (map instanceof Cloneable) {
			try {
				returnMap = (Map<?, ?>) ClassTool.invoke(map, "clone");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}

			if (keys == null || keys.length == 0) {
				return returnMap;
			}

			// The clone, not the original map, is passed with the keys to MapTool.retain.
			MapTool.retain(returnMap, keys);
			return returnMap;
		} else {
			return null;
		}
	}
}
