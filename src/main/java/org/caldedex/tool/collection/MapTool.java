package org.caldedex.tool.collection;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.log.LogTool;
import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.array.ArrayUtil;

/**
 * Map的工具类<br>
 * <p>并不是所有方法都会用到,先从我认为可能用到的方法开始设计<br>
 * 本工具类不只针对org.caldedex.tool.collection.MapKeys,也是针对普通的Map
 */
@SuppressWarnings({"unused", "unchecked", "unlikely-arg-type", "rawtypes"})
public class MapTool {
	/**
	 * <pre>
	 * Map&lt;String, Object&gt; map1 = SimpleMap.get("{id:2,name:张三}"); <br>
	 * Map&lt;String, Object&gt; map2 = SimpleMap.get("{id:1,name:李四}"); <br>
	 *  *   map1       map2   result
	 *  *   null       不做处理  -1
	 *  *   不做处理      null   1
	 *  *   0(size)     1       -1
	 *  *   {id:2}     {id:1}   1
	 *  *   {id:2}     {id:2}   0
	 * </pre>
	 * 比较两个map,两个map的key可以不一致
	 * @param map1
	 * @param map2
	 * @param keys null或长度为0时会取map1中key的值进行比较
	 * @return int map1为null返回-1,map2为null返回1;<br>
	 * 未指定keys且size不同时返回两者size之差;<br>
	 * 否则返回第一个不相等的key的值的比较结果,都相等返回0
	 */
	public static int compare(Map<?, ?> map1, Map<?, ?> map2, Object... keys) {
		// When both maps are null, the result is -1 because map1 is checked first.
		if (map1 == null) { return -1; }
		if (map2 == null) { return 1; }
		if (keys == null || keys.length == 0) {
			// Map sizes are compared only when no keys are given. Sizes 3 and 5 return -2. For
			// equal sizes, only map1's keys are walked, so a key present only in map2 is never
			// seen.
			if (map1.size() != map2.size()) { return map1.size() - map2.size(); }
			keys = map1.keySet().toArray();
		}
		int i = 0;
		for (Object key : keys) {
			i = ObjectTool.compare(map1.get(key), map2.get(key));
			if (i != 0) { break; }
		}
		return i;
	}

	/**
	 * 修改map的key，原来的key的value不变
	 *
	 * @param map
	 * @param key    map的key
	 * @param newKey 要修改的key，类型必须与key一样
	 * @return boolean 是否修改成功
	 */
	public static boolean changeKey(Map map, Object key, Object newKey) {
		if (map == null) { return false; }
		if (newKey == null) { return false; }
		if (key == null) { return false; }

		if (key.equals(newKey)) { return false; }
		if (! map.containsKey(key)) { return false; }
		// newKey must be the same class as key or a subclass of it. An Integer key with a Long
		// newKey is rejected.
		if (! key.getClass().isAssignableFrom(newKey.getClass())) { return false; }
		//修改key
		Object value = map.get(key);
		MapTool.remove(map, key);
		// A key mapped to null is removed without adding newKey, and the method still reports
		// true.
		if (value != null) {
			map.put(newKey, value);
		}
		return true;
	}

	/**
	 * 根据key从map中获取其对应的值，并转为泛型返回
	 * <pre>
	 * 		String value=MapTool.get(map, "key");
	 * 而不是
	 * 		String value=MapTool.getString(map, "key");
	 * </pre>
	 *
	 * @param map
	 * @param key
	 * @param <T>
	 * @return
	 */
	public static <T> T get(Map<?, ?> map, Object key) {
		return (T) MapTool.getObject(map, key);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为short返回
	 *
	 * @param map
	 * @param key
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static short getShort(Map<?, ?> map, Object key, short defaultValue) {
		Object obj = MapTool.getObject(map, key);
		if (obj == null) { return defaultValue; }
		return NumberTool.getShort(obj, defaultValue);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为byte返回
	 *
	 * @param map
	 * @param key
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static byte getByte(Map<?, ?> map, Object key, byte defaultValue) {
		Object obj = MapTool.getObject(map, key);
		if (obj == null) { return defaultValue; }
		return NumberTool.getByte(obj, defaultValue);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为int返回
	 *
	 * @param map 指定map
	 * @param key 当map不为null，而key为null时，会返回<code>0</code>
	 * @return 根据key从map中获取其对应的值，
	 */
	public static int getInt(Map<?, ?> map, Object key) {
		return MapTool.getInt(map, key, 0);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为int返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>defaultValue</code>
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static int getInt(Map<?, ?> map, Object key, int defaultValue) {
		Object obj = MapTool.getObject(map, key);
		// A missing value returns the default directly, so the converter sees only non-null
		// values.
		if (obj == null) { return defaultValue; }
		return NumberTool.getInt(obj, defaultValue);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为int返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>defaultValue</code>
	 * @param min          允许取回的最小值
	 * @param max          允许取回的最大值
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static int getInt(Map<?, ?> map, Object key, int min, int max, int defaultValue) {
		int i = MapTool.getInt(map, key, defaultValue);
		// A result equal to defaultValue skips the range check, so a default outside [min, max]
		// still comes back unchanged. For example, with min 1, max 10 and default 0, a missing key
		// gives 0 and a stored 50 also gives 0.
		if (i != defaultValue && (i < min || i > max)) { return defaultValue; }
		return i;
	}

	/**
	 * 根据key从map中获取其对应的值，并转为long返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>0L</code>
	 * @return 根据key从map中获取其对应的值，
	 */
	public static long getLong(Map<?, ?> map, Object key) {
		return MapTool.getLong(map, key, 0L);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为long返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>defaultValue</code>
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static long getLong(Map<?, ?> map, Object key, long defaultValue) {
		Object obj = MapTool.getObject(map, key);
		if (obj == null) { return defaultValue; }
		return NumberTool.getLong(obj, defaultValue);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为double类型返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>defaultValue</code>
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static double getDouble(Map<?, ?> map, Object key, double defaultValue) {
		Object obj = MapTool.getObject(map, key);
		if (obj == null) { return defaultValue; }
		return NumberTool.getDouble(obj, defaultValue);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为float类型返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>defaultValue</code>
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static double getFloat(Map<?, ?> map, Object key, float defaultValue) {
		Object obj = MapTool.getObject(map, key);
		if (obj == null) { return defaultValue; }
		return NumberTool.getFloat(obj, defaultValue);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为char类型返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>defaultValue</code>
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @return 根据key从map中获取其对应的值，
	 */
	public static char getChar(Map<?, ?> map, Object key, char defaultValue) {
		Object obj = MapTool.getObject(map, key);
		if (obj == null) { return defaultValue; }
		return ObjectTool.getCharacter(obj, defaultValue);
	}

	/**
	 * 根据key从map中获取其对应的值，并按指定小数位数转为double类型返回
	 *
	 * @param map          指定map
	 * @param key          当map不为null，而key为null时，会返回<code>defaultValue</code>
	 * @param defaultValue 默认值，如果因为键为key的项不存在的原因取不到值，就返回这个默认值
	 * @param scale        取几位小数，如果对准确性要求高，推荐使用BigDecimal类
	 * @return 根据key从map中获取其对应的值，
	 */
	public static double getDouble(Map<?, ?> map, Object key, double defaultValue, int scale) {
		Object obj = MapTool.getObject(map, key);
		if (obj == null) { return defaultValue; }
		return NumberTool.getDouble(obj, defaultValue, scale);
	}

	/**
	 * 根据key从map中获取其对应的值，转为Number
	 *
	 * @param map 指定map
	 * @param key 当map不为null，而key为null时，会返回<code>null</code>
	 * @return 指定key的值
	 */
	public static Number getNumber(Map<?, ?> map, Object key) {
		Object obj = MapTool.getObject(map, key);
		return NumberTool.getNumber(obj);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为时间,返回Date
	 *
	 * @param map
	 * @param key
	 * @param formatStr
	 * @return java.util.Date 取不到值时会返回<code>null</code>
	 */
	public static Date getDate(Map<?, ?> map, Object key, String formatStr) {
		Object o = MapTool.getObject(map, key);
		// A missing value returns null without calling the date parser.
		if (o == null) { return null; }
		return CalendarTool.getDate(o, formatStr);
	}

	/**
	 * 如果key没有对应值，就会返回null<br>
	 * key中带"."时，会逐级从子Map或对象属性中取值
	 *
	 * @param map
	 * @param key
	 * @return java.lang.Object
	 */
	public static Object getObject(Map<?, ?> map, Object key) {
		if (map == null) { return null; }
		if (key == null) { return null; }
		Object object = map.get(key);
		// A direct hit wins over the dotted path, so a literal key "a.b" stored in the map shadows
		// map.get("a").get("b"). The path is tried only when the direct value is null.
		if (object != null) { return object; }
        //如果查找不到，就进行分段
        String str = key.toString();
        if (str.indexOf(".") == -1) { return null; }
        // "user.name" is split into "user" and "name". Each later segment is read from a nested
        // Map or, for any other object, as a bean property. A null at any level ends the walk with
        // null.
        String[] keys = str.split("\\.");
        object = map.get(keys[0]);
		for (int i = 1; i < keys.length; i++) {
			if (object == null) { return null; }
			if (object instanceof Map) {
				object = MapTool.getObject((Map) object, keys[i]);
			} else {
				object = ClassTool.getBeanValue(object, keys[i]);
			}
		}
		return object;
	}

	/**
	 * 获取Object[]类型的数据
	 *
	 * @param map
	 * @param key
	 * @return java.lang.Object[]
	 */
	public static Object[] getObjects(Map<?, ?> map, Object key) {
		return ArrayUtil.getObject(MapTool.getObject(map, key));
	}

	/**
	 * 如果key没有对应值，就会返回defaultValue
	 *
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return java.lang.Object
	 */
	public static Object getObject(Map<?, ?> map, Object key, Object defaultValue) {
		Object value = MapTool.getObject(map, key);
		if (value == null) { return defaultValue; }
		return value;
	}

	/**
	 * 根据key从map中获取其对应的值，并返回FIle对象
	 * <br>根据键获取FIle对象,但不判断文件是否存在
	 *
	 * @param map
	 * @param key
	 * @return java.io.File
	 */
	public static java.io.File getFile(Map<?, ?> map, Object key) {
		Object o = MapTool.getObject(map, key);
		if (o == null) { return null; }
		// A non-File value is converted to a path string. The file is not checked for existence.
		if (o instanceof java.io.File) {
			return (java.io.File) o;
		} else {
			String fileName = StringTool.getString(o);
			return new java.io.File(fileName);
		}
	}

	/**
	 * 根据key从map中获取其对应的值，并转为String返回
	 *
	 * @param map
	 * @param key
	 * @return java.lang.String 当map为null或key为null时会返回<code>""</code>
	 */
	public static String getString(Map<?, ?> map, Object key) {
		return StringTool.getString(MapTool.getObject(map, key));
	}

	/**
	 * 根据key从map中获取其对应的值，并转为String返回<br>
	 * 如果对应key没有值或者值为""，就使用默认
	 *
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return java.lang.String 当map为null或key为null时会返回defaultValue
	 */
	public static String getString(Map<?, ?> map, Object key, Object defaultValue) {
		String str = MapTool.getString(map, key);
		// An empty string stored under the key is treated the same as a missing value.
		if (str.length() == 0) { return StringTool.getString(defaultValue); }
		return str;
	}

	/**
	 * 根据key从map中获取其对应的值，并转为String返回<br>
	 *
	 * @param map         目标map
	 * @param key         map的key
	 * @param defaultNull 为true时取不到值返回""，否则返回null
	 * @return 类型String 取不到值时按defaultNull返回""或null
	 */
	public static String getString(java.util.Map<?, ?> map, Object key, boolean defaultNull) {
		// When defaultNull is true, a missing value gives "". Otherwise it gives null.
		if (map == null) { return defaultNull ? "" : null; }
		Object o = MapTool.getObject(map, key);
		if (o == null) { return defaultNull ? "" : null; }
		return StringTool.getString(o);
	}

	/**
	 * 根据key从map中获取其对应的值，并转为String返回，只是为了处理<br>
	 * *		Map tempMap = new HashMap();<br>
	 * *		String mapKey1 = "abc";<br>
	 * *		tempMap.put(mapKey1, "张三");<br>
	 * *		tempMap.put("def", "李四");<br>
	 * *		tempMap.put("ghi", null);<br>
	 * *		String name = MapTool.getString(tempMap, mapKey1);<br>
	 * 这种写法时<code>(Map<Object, Object> tempMap)</code>的问题
	 * 如果对应key没有值或者值为""，就使用默认，并把默认值放到map中
	 *
	 * @param map          目标map
	 * @param key          map的key
	 * @param defaultValue 默认值
	 * @return
	 */
	public static <K, V> String getString2(Map<K, ? super V> map, K key, V defaultValue) {
		if (map == null) { return StringTool.getString(defaultValue); }
		if (key == null) { return StringTool.getString(defaultValue); }
		String v = MapTool.getString(map, key);
		if (v.length() == 0) {
			String str = StringTool.getString(defaultValue);
			// The default is written back with a plain map.put, so even a null default is stored
			// as an entry. A stored "" value is overwritten too.
			map.put(key, defaultValue);
			return str;
		}
		return v;
	}

	/**
	 * 是否按照getString(obj)的类型转换后，要判断是不是字符串"null"或""，不是这两个就返回,<br>
	 * 是这两个返回null
	 *
	 * @param map          目标map
	 * @param key          map的key
	 * @return
	 */
	public static String getStringNull(Map<?, ?> map, Object key) {
		Object obj = MapTool.getObject(map, key);
		return StringTool.getStringNull(obj);
	}

	/**
	 * @param map          目标map
	 * @param key          map的key
	 * @param defaultValue 默认值
	 * @return
	 */
	public static String getStringNull(Map<?, ?> map, Object key, Object defaultValue) {
		String str = getStringNull(map, key);
		return str == null ? StringTool.getStringNull(defaultValue) : str;
	}

	/**
	 * 根据key从map中获取其对应的值，并转为String返回
	 * <br>功能作用：<br>
	 * 如果多个key中有不为空的值，返回多个key中第一个不为空的值,<br>
	 * 如果多个key都为空,则返回空串""
	 *
	 * @param map
	 * @param keys
	 * @return java.lang.String 当map为null或keys为null时会返回null
	 */
	public static String getStringWithKeys(java.util.Map<?, ?> map, Object... keys) {
		// Null map or keys give null, while keys that all resolve to empty give "". The overload
		// with a default maps both cases to the default.
		if (keys == null || map == null) { return null; }
		String value = null;
		for (int i = 0; i < keys.length; i++) {
			value = MapTool.getString(map, keys[i]);
			if (value.length() > 0) {
				return value;
			}
		}
		return "";
	}

	/**
	 * 根据key从map中获取其对应的值，并转为String返回
	 * <br>功能作用：<br>
	 * 如果多个key中有不为空的值，返回多个key中第一个不为空的值,<br>
	 * 如果多个key都为空,则返回默认值
	 *
	 * @param map
	 * @param keys
	 * @param defaultValue
	 * @return java.lang.String
	 */
	public static String getStringWithKeys(Map<?, ?> map, Object[] keys, Object defaultValue) {
		String str = MapTool.getStringWithKeys(map, keys);
		if (str == null || str.length() == 0) { return StringTool.getString(defaultValue); }
		return str;
	}

	/**
	 * 如果map中的key的值在str中,就返回
	 *
	 * @param map
	 * @param key
	 * @param str
	 * @return
	 */
	public static String getStringIn(Map<?, ?> map, Object key, String[] str) {
		String value = MapTool.getString(map, key);
		for (int i = 0; i < str.length; i++) {
			if (value.equals(str[i])) { return value; }
		}
		return "";
	}

	/**
	 * 根据map的key获取其值，并转为String数组<br>
	 * 长度为0可能是没有对应的值
	 *
	 * @param map
	 * @param key
	 * @return java.lang.String[]
	 */
	public static String[] getStringArray(java.util.Map<?, ?> map, Object key) {
		return ArrayUtil.getString(MapTool.getObject(map, key));
	}

	/**
	 * 同getStringArray(...)<br>
	 * 根据map的key获取其值，并转为String数组<br>
	 * 长度为0可能是没有对应的值
	 *
	 * @param map
	 * @param key
	 * @return java.lang.String[]
	 */
	public static String[] getStringArray2(java.util.Map<?, ?> map, Object key) {
		return ArrayUtil.getString(MapTool.getObject(map, key));
	}

	/**
	 * 根据key从map中获取相应的值，一般用于取值是Map的
	 *
	 * @param map 存放<code>参数 key</code>的值指向的对象  的集合
	 * @param key
	 * @return java.util.Map 取不到或不是Map时返回新的空Map
	 */
	public static <K, V> Map<K, V> getMap(Map<?, ?> map, Object key) {
		Object o = MapTool.getObject(map, key);
		if (o != null) {
			try {
				// A non-Map value raises ClassCastException here, which is logged and falls
				// through. The new HashMap returned is not attached to the source map, so writes
				// to it are lost.
				return (Map<K, V>) o;
			} catch (ClassCastException e) {
				LogTool.log(e.getMessage()
						+ "\nmap = " + map
						+ ",key = " + key
						, 2
				);
			}
		}
		//不会覆盖原先的map的key=null的键值
		return new HashMap<>();
	}

	/**
	 * 根据key从map中获取相应的值，一般用于取值是List<Map<K,V>>的
	 *
	 * @param map
	 * @param key
	 * @return java.util.List
	 */
	public static <K, V> List<Map<K, V>> getMapList(Map<?, ?> map, Object key) {
		Object o = MapTool.getObject(map, key);
		if (o == null || ! (o instanceof List)) { return new ArrayList<>(); }
		// Only the List type is checked. Element types are erased, so a non-Map element fails only
		// when the caller reads it.
		return (List<Map<K, V>>) o;
	}

	/**
	 * 获取键所对应的Map
	 *
	 * @param map
	 * @param key
	 * @return
	 */
	public static <T> Map<String, T> getMap(Map<?, ?> map, Object key, Class<T> t) {
		return getMap(map, key);
	}

	/**
	 * 根据key获取key对应的值的list集合,每一个元素都是map
	 *
	 * @param map
	 * @param key
	 * @return
	 */
	public static <T> List<Map<String, T>> getMapList(Map<?, ?> map, Object key, Class<T> t) {
		Object o = getObject(map, key);
		if (o != null && o instanceof List) {
			try {
				List<Map<String, T>> list = (List<Map<String, T>>) o;
				return list;
			} catch (ClassCastException e) {
				LogTool.log(e.getMessage(), LogTool.EXCEPTION);
			}
		}
		return new ArrayList<Map<String, T>>();
	}

	/**
	 * 根据key从map中获取相应的值，
	 * <br> 然后转为时间戳
	 *
	 * @param map
	 * @param key
	 * @param parten
	 * @return long
	 */
	public static long getTimestamp(Map<?, ?> map, Object key, String parten) {
		Object o = MapTool.getObject(map, key);
		Date date = CalendarTool.getDate(o, parten);
		// A missing or unparsable value gives 0 rather than an exception.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 返回多个key对应的值中最长的字符串<br>
	 *
	 * @param map
	 * @param keys
	 * @return java.lang.String 如果取不到值就返回""
	 */
	public static String getLongestString(Map<?, ?> map, Object... keys) {
		String str = "";
		String str1 = null;
		for (int i = 0; i < keys.length; i++) {
			str1 = MapTool.getString(map, keys[i]);
			// Only a strictly longer string replaces the current one, so on equal length the
			// earlier key wins.
			if (str1.length() > str.length()) { str = str1; }
		}
		return str;
	}

	/**
	 * 根据key从map中获取其对应的值，检测内容是不是都为空
	 *
	 * @param map 存放<code>参数 key</code>的值指向的对象  的集合
	 * @param key map的key
	 * @return boolean 所有key所对应的值都为空就返回true,有一个值不为空就为false
	 */
	public static boolean getIsAllEmpty(java.util.Map<?, ?> map, Object... key) {
		String str = null;
		for (int i = 0; i < key.length; i++) {
			str = MapTool.getString(map, key[i]);
			if (! "".equals(str)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 只要有一个key所对应的值为空就返回true
	 *
	 * @param map  存放<code>参数 key</code>的值指向的对象  的集合
	 * @param keys map的key
	 * @return boolean
	 */
	public static boolean getHasEmpty(java.util.Map<?, ?> map, Object... keys) {
		for (int i = 0; i < keys.length; i++) {
			// Values are read through getString, so dotted paths apply here.
			if ("".equals(MapTool.getString(map, keys[i]))) { return true; }
		}
		return false;
	}

	/**
	 * 只要有一个key所对应的值为null就返回true
	 *
	 * @param map  存放<code>参数 key</code>的值指向的对象  的集合
	 * @param keys map的key
	 * @return boolean
	 */
	public static boolean getHasNull(Map<?, ?> map, Object... keys) {
		for (int i = 0; i < keys.length; i++) {
			// This is a direct map.get with no dotted path. An absent key counts the same as a
			// null value.
			if (map.get(keys[i]) == null) { return true; }
		}
		return false;
	}

	/**
	 * 判断一个值是否在多给定值范围内
	 */
	public static boolean equals(Map<?, ?> map, Object key, Object... values) {
		if (map == null) { return false; }
		if (values.length == 0) { return false; }
		// This is a direct lookup, so dotted keys are not resolved here.
		Object o = map.get(key);
		return ObjectTool.equals(o, values);
	}

	/**
	 * 与ObjectTool.equals类似,但忽略大小写,并对值进行去首尾空的trim
	 *
	 * @param map
	 * @param key    为null或取不到值时返回false
	 * @param values
	 * @return
	 */
	public static boolean equalsIgnoreCase(Map<?, ?> map, Object key, String... values) {
		if (map == null || values.length == 0) { return false; }
		Object o = map.get(key);
		if (key == null || o == null) {
			if (values == null) { return true; } else { return false; }
		} else {
			// Only the stored value is trimmed. The candidates are compared as given, so " Yes "
			// matches "yes" but not " yes".
			String str = o.toString().trim();
			for (String value : values) {
				if (str.equalsIgnoreCase(value)) { return true; }
			}
			return false;
		}
	}

	/**
	 * 多个String方式
	 * <pre>
	 * for (int i = 0; nameType != null && (i &lt; nameType.length); i++) {
	 * 		b = HttpTool.equals(httpRequest, nameType[i], typeValue[i]);
	 * 		if (! b) { return false; }
	 * }
	 * </pre>
	 *
	 * @param keys
	 * @param values
	 * @return
	 */
	public static boolean equalsAll(Map<?, ?> map, Object[] keys, Object[] values) {
		if (map == null || keys == null || values == null) { return false; }
		if (keys.length != values.length) { return false; }
		boolean b = false;
		for (int i = 0; i < keys.length; i++) {
			b = equals(map, keys[i], values[i]);
			if (! b) { return false; }
		}
		// With two empty arrays the loop never runs, and the initial false is returned.
		return b;
	}

	/**
	 * 当第一个key对应的值不为null时，返回该值，而不再返回后面的值<br>
	 *
	 * @param map
	 * @param keys
	 * @return java.lang.Object 如果取不到就返回null
	 */
	public static Object getByKeys(java.util.Map<?, ?> map, Object... keys) {
		if (map == null || keys == null) { return null; }
		Object value = null;
		for (int i = 0; i < keys.length; i++) {
			// This is a direct lookup, and only a non-null value stops the search.
			value = map.get(keys[i]);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * 根据map的key获取其值，并转为boolean返回<br>
	 *
	 * @param map
	 * @param key
	 * @return boolean key取不到值时就返回 false
	 */
	public static boolean getBoolean(Map<?, ?> map, Object key) {
		return MapTool.getBoolean(map, key, false);
	}

	/**
	 * 根据map的key获取其值，并转为boolean返回<br>
	 *
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return boolean key取不到值时就返回 defaultValue
	 */
	public static Boolean getBoolean(Map<?, ?> map, Object key, Boolean defaultValue) {
		Object o = MapTool.getObject(map, key);
		if (o == null) { return defaultValue; }
		return ObjectTool.getBoolean(o, defaultValue);
	}

	/**
	 * 根据指定的key返回map的值，如果该值为Class类则直接返回，否则当成类名，根据该类名获取指定的Class对象，并返回
	 *
	 * @param map          Map
	 * @param key          指定的key
	 * @param defaultClass
	 * @return 取不到时返回defaultClass
	 */
	public static Class<?> getClass(Map<?, ?> map, Object key, Class<?> defaultClass) {
		if (map == null || key == null) { return defaultClass; }
		// This is a direct lookup, so dotted keys are not resolved.
		Object o = map.get(key);
		return ClassTool.getClass(o, defaultClass);
	}

	/**
	 * 把键值对放进map中<br>
	 * 并且可以通过键设置复杂的値<br>
	 * loginMap.put("user.password", "1234");<br>
	 * <pre>
	 * 当key为String类型且map中没有该key,该方法能更强大,能把
	 * mapCurr.put("user.password", "3");
	 * 转为
	 * 		Map<Object, Object> mapTemp = (Map<Object, Object>) mapCurr.get("user");
	 * 		mapTemp.put("password", "3");
	 * 如果mapCurr中没有key为user的Map,则不放入,返回null
	 * 不仅如此,当user为key为user的map子项的key时，也一样,
	 * 只不过是在user子项中进行类似的操作而已
	 * </pre>
	 * 和put2进行比较,如果存在这种情况<br>
	 * <b>2.json={screenshot:[aaa,bbb]}</b><br>
	 * <b>3.json={screenshot:[ccc,ddd]}</b><br>
	 * <b>如果进行put2的话,json={screenshot:[aaa,bbb,ccc,ddd]}</b><br>
	 * <b>如果进行put的话,json={screenshot:[ccc,ddd]}</b><br>
	 * value为null时会删除该key
	 *
	 * @param map
	 * @param key
	 * @param value
	 * @return
	 */
	public static <K, V> Object put(Map<K, V> map, K key, V value) {
		if (map == null || key == null) { return null; }
		boolean advFlag = false;
		if (key instanceof String) {
			// The dotted path is used only for String keys that are not already in the map. An
			// existing literal "a.b" entry is overwritten directly.
			if (! map.containsKey(key)) {
				String strKey = (String) key;
				if (strKey.indexOf(".") != -1) {
					advFlag = true;
				}
			}
		}
		if (advFlag) {
			// With limit 2, "a.b.c" splits into "a" and "b.c", and the recursive call handles
			// "b.c" inside the sub-map. Missing intermediate maps are never created, so nothing is
			// stored and null is returned.
			String[] keys = ((String) key).split("\\.", 2);
			Object obj = map.get(keys[0]);
			if (obj == null) { return null; }
			if (obj instanceof Map) {
				return MapTool.put((Map<Object, V>) obj, keys[1], value);
			} else {
				return null;
			}
		} else {
			// Putting null removes the key instead of storing a null entry. Every MapTool helper
			// that delegates here inherits this rule.
			if (value == null) {
				return map.remove(key);
			}
			return map.put(key, value);
		}
	}

	/**
	 * 把键值对放进map中<br>
	 * 如果map中已有值,就把已有值与value合并成数组后再放进map中
	 *
	 * @param map
	 * @param key
	 * @param value
	 * @return
	 */
	public static <K> boolean put2(Map<? super K, Object> map, K key, Object value) {
		if (map == null) { return false; }
		if (key == null || value == null) { return false; }
		// A null value is rejected before this point, so a null existing value always means plain
		// insertion.
		Object object = map.get(key);
		if (object == null) {
			map.put(key, value);
		} else {
			map.put(key, ArrayUtil.unionArray(object, value));
		}
		return true;
	}

	/**
	 * 把多个key设置为同一个值
	 *
	 * @param map
	 * @param keys
	 * @param value 为null则删除这些key
	 * @return
	 */
	public static <K, V> boolean put(Map<? super K, ? super V> map, K[] keys, V value) {
		if (keys == null || keys.length == 0) { return false; }
		for (int i = 0; i < keys.length; i++) {
			if (value == null) {
				MapTool.remove(map, keys[i]);
			} else {
				MapTool.put(map, keys[i], value);
			}
		}
		return true;
	}

	/**
	 * 把map2的完整key键值对，同步到map1上
	 *
	 * @param map1
	 * @param map2
	 * @param map1Key
	 * @param map2Key
	 * @return
	 */
	public static <K, V> Object put(Map<K, V> map1, Map<?, ?> map2, K map1Key, K map2Key) {
		if (map1 == null || map2 == null || map1Key == null || map2Key == null) { return null; }
		V o = MapTool.get(map2, map2Key);
		// A null value read from map2 removes map1Key from map1, because put treats null as
		// removal.
		return MapTool.put(map1, map1Key, o);
	}

	/**
	 * 把map2的完整key键值对，同步到map1上
	 *
	 * @param map1
	 * @param map2
	 * @param map1Key
	 * @param map2Key
	 * @return
	 */
	public static <K, V> Object put(Map<K, V> map1, Map<K, ? extends V> map2, K map1Key, K map2Key, V defaultValue) {
		// Invalid arguments return Boolean false. Otherwise the result is the previous value of
		// map1Key.
		if (map1 == null || map2 == null || map1Key == null || map2Key == null) { return false; }
		V o = MapTool.get(map2, map2Key);
		// The default replaces only a null from map2, so a non-null value is copied even when it
		// is empty.
		if (o == null) { o = defaultValue; }
		return MapTool.put(map1, map1Key, o);
	}

	/**
	 * 当map中key对应的值为null时才放入value
	 *
	 * @param map
	 * @param key
	 * @param value
	 * @return
	 */
	public static <K, V> Object putIfAbsent(Map<K, V> map, K key, V value) {
		if (map == null || key == null || value == null) { return false; }
		V o = map.get(key);
		// An existing key mapped to null counts as absent. When a non-null value is present, the
		// result is Boolean false rather than the old value.
		if (o == null) {
			return MapTool.put(map, key, value);
		}
		return false;
	}

	/**
	 * 在map中放入键值对,如果键有值,则不放
	 *
	 * @param map
	 * @param key
	 * @param value
	 */
	public static <K, V> boolean putSoft(Map<K, V> map, K key, V value) {
		if (map == null || key == null || value == null) {
			return false;
		}
		// This is a plain map.put, so a dotted key is stored literally here and not routed into a
		// sub-map.
		V o = map.get(key);
		if (o == null) {
			map.put(key, value);
			return true;
		}
		return false;
	}

	/**
	 * 当map的key对应的值为null时，设置为对应value
	 *
	 * @param map
	 * @param key
	 * @param value
	 * @return boolean 总是返回false
	 */
	public static <K, V> boolean putWhenEmpty(Map<K, V> map, K key, V value) {
		if (map == null || key == null) { return false; }
		// MapTool.get resolves dotted paths, so a value nested under "a.b" counts as present.
		V o = MapTool.get(map, key);
		if (o != null) {
			return false;
		}
		if (value == null) {
			MapTool.remove(map, key);
		} else {
			MapTool.put(map, key, value);
		}
		// The result is false whether or not the value was stored, so it cannot be used to detect
		// a write.
		return false;
	}

	/**
	 * 根据分隔符把要加载的字符串(fileLine)进行拆分成(key,value)
	 *
	 * @param map
	 * @param fileLine  要加载的字符串
	 * @param spiltStr  分隔符
	 * @return java.lang.String[] 该行字符串加载的键值,如果键值中带有空白等特殊字符,需自行处理
	 */
	public static <K, V> String[] putBySplitStr(Map<String, Object> map, String fileLine, String spiltStr) {
		if (fileLine == null || map == null || spiltStr == null) { return null; }
		// spiltStr is a regular expression, and String.split drops trailing empty strings. For
		// example, "a=b=c" gives key "a" and value "b" (the rest is ignored), "a=" gives key "a"
		// and value "", and "=" gives an empty array.
		String[] array = fileLine.split(spiltStr);
		String key, value;
		// 拆分能拆分成多项时
		if (array.length >= 2) {
			key = StringTool.getString(array[0]);
			value = StringTool.getString(array[1]);
			map.put(key, value);
		} else {
			key = array.length == 0 ? "" : StringTool.getString(array[0]);
			value = "";
			// A line that produces no key is not stored, but the pair is still returned.
			if (! StringTool.isEmpty(key)) { map.put(key, value); }
		}
		return new String[]{key, value};
	}

	/**
	 * 把sourceKey的值复制到targetKeys上,自带判断keys是否为空<br>
	 * <pre>
	 * ProductVO [id=56e6ed8d1739cc87efa5cd91e336cd76, name=note9, price=13444.56, brand=小米, size=6]
	 * ....//拷贝并更新values
	 * mapInfo.update("id","id1");
	 *
	 * ProductVO [id=56e6ed8d1739cc87efa5cd91e336cd76, id1=56e6ed8d1739cc87efa5cd91e336cd76, name=note9, price=13444.56, brand=小米, size=6]
	 * </pre>
	 *
	 * @param map        要更新的Map
	 * @param sourceKey  要重命名的key
	 * @param targetKeys 重命名后的Key数组
	 * @return java.lang.Object 新keys的value
	 */
	public static <K, V> V update(Map<K, V> map, K sourceKey, @SuppressWarnings("unchecked") K... targetKeys) {
		if (targetKeys == null || targetKeys.length == 0) { return null; }
		// The source is read with dotted-path resolution. A null source value removes every target
		// key, because put treats null as removal.
		V value = MapTool.get(map, sourceKey);
		for (K k : targetKeys) {
			MapTool.put(map, k, value);
		}
		return value;
	}

	/**
	 * 更新对象,这里是指在原来的map中更新与map2中相同的键,其他的不影响
	 *
	 * @param map1 源
	 * @param map2 目标
	 * @param keys 要替换的键,为空则替换map2所有相同的键
	 */
	public static <K, V> void update(Map map1, Map<?, ?> map2, Object... keys) {
		if (map1 == null || map2 == null) {
			return;
		}
		Object value = null;
		if (keys == null || keys.length == 0) {
			for (Map.Entry<?, ?> entry : map2.entrySet()) {
				value = entry.getValue();
				// A null value in map2 removes the key from map1 instead of copying the null.
				if (value == null) {
					if (map1.containsKey(entry.getKey())) {
						map1.remove(entry.getKey());
					}
				} else {
					try {
						// A put the map refuses by throwing is skipped, and the remaining entries
						// are still copied.
						map1.put(entry.getKey(), value);
					} catch (Exception e) {

					}
				}
			}
		} else {
			for (Object key : keys) {
				value = map2.get(key);
				if (value != null) {
					try {
						map1.put(key, value);
					} catch (Exception e) {

					}
				} else {
					// When a listed key is null or missing in map2, it is removed from map1.
					map1.remove(key);
				}
			}
		}
	}

	/**
	 * 把map2中的键值对放进map中,keys为空时放入全部
	 *
	 * @param map
	 * @param map2
	 * @param keys
	 * @return
	 */
	public static <K, V> boolean putAll(Map<K, V> map, Map<?, ?> map2, K... keys) {
		if (map == null || map2 == null) { return false; }
		if (keys == null || keys.length == 0) {
			for (Map.Entry<?, ?> entry : map2.entrySet()) {
				// This goes through MapTool.put, so null values remove keys and absent dotted
				// String keys go into sub-maps.
				MapTool.put(map, (K) entry.getKey(), (V) entry.getValue());
			}
			return true;
		}
		for (K k : keys) {
			MapTool.put(map, k, MapTool.get(map2, k));
		}
		return true;
	}


	/**
	 * 先比较 map1的k的值与map2的k的值是否相同,<br>
	 * 如果两者有一个为null或不相同,则不进行更新<br>
	 * 相同时再根据keys进行赋值,keys为空时把map2中所有不为null的值赋给map1
	 *
	 * @param map1
	 * @param map2
	 * @param k
	 * @param keys
	 * @return
	 */
	public static <K, V> boolean updateEquals(Map<K, V> map1, Map<? extends K, ? extends V> map2, K k, K... keys) {
		if (map1 == null || map2 == null) { return false; }
		V oId1 = map1.get(k);
		V oId2 = map2.get(k);
		// Both maps must hold a non-null value under k. Otherwise nothing is copied and the result
		// is false.
		if (oId1 == null || oId2 == null) { return false; }
		V value = null;
		if (ObjectTool.equals(oId1, oId2)) {
			if (keys.length != 0 && keys != null) {
				for (int i = 0; i < keys.length; i++) {
					value = map2.get(keys[i]);
					// A null value in map2 never overwrites or removes an existing value in map1.
					if (value != null) { map1.put(keys[i], value); }
				}
				return true;
			} else {
				for (Map.Entry<? extends K, ? extends V> e : map2.entrySet()) {
					value = e.getValue();
					if (value != null) { map1.put(e.getKey(), value); }
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 把map2中的键值对放进map中,只放入map中值为null的项,keys为空时处理全部
	 *
	 * @param map
	 * @param map2
	 * @param keys
	 * @return
	 */
	public static <K, V> boolean putAllIfAbsent(Map<K, V> map, Map<?, ?> map2, K... keys) {
		if (map == null || map2 == null) { return false; }
		if (keys == null || keys.length == 0) {
			for (Map.Entry<?, ?> entry : map2.entrySet()) {
				// A null value from map2 is ignored, because putIfAbsent rejects null values.
				MapTool.putIfAbsent(map, (K) entry.getKey(), (V) entry.getValue());
			}
			return true;
		}
		for (K k : keys) {
			MapTool.putIfAbsent(map, k, MapTool.get(map2, k));
		}
		return true;
	}

	/**
	 * 删除属性集合中指向给定key的对象,key长度为0时清空map
	 *
	 * @param map
	 * @param key
	 */
	public static void remove(Map<?, ?> map, Object... key) {
		if (key == null || map == null) { return; }
		// A call with no keys clears the whole map, so an empty varargs array is not a no-op.
		if (key.length == 0) {
			map.clear();
			return;
		}
		for (Object k : key) {
            /*
            如果使用分步设置了value=map<k1,map<k2,ddx>>之类的属性键值对,
            则移除'k1.k2'时从子Map中移除
            */
			Object value = map.remove(k);
			// The sub-map path is tried only when the direct removal returned null, meaning the
			// key was absent or mapped to null. "k1.k2" then removes "k2" from the Map stored
			// under "k1".
			if (value == null) {
				String strKey = k.toString();
				if (strKey.indexOf(".") != -1) {
					String[] strKeys = strKey.split("\\.", 2);
					value = map.get(strKeys[0]);
					if (value != null) {
						if (value instanceof Map) {
							MapTool.remove((Map) value, strKeys[1]);
						}
					}
				}
			}
		}
	}

	/**
	 * 值存在!=null就替换,不存在就不替换
	 *
	 * @param map
	 * @param key
	 * @param value
	 * @return
	 */
	public static <K, V> Object replace(Map<K, V> map, K key, V value) {
		//1.为空
		if (map == null || key == null) { return null; }
		//2.判断容器内容
		V v = MapTool.get(map, key);
		// Only a non-null current value is replaced. Passing null for an existing key removes it.
		if (v != null) { return MapTool.put(map, key, value); }

		//3.默认不替换
		return null;
	}

	/**
	 * 从指定的属性集中 筛选出key在给定的key数组中的对象
	 *
	 * @param keys
	 * @return java.lang.Object[]
	 */
	public static Object[] objects(Map<?, ?> map, Object... keys) {
		// Because null values are dropped, the array can be shorter than keys.
		return MapTool.values(map, keys).toArray();
	}

	/**
	 * 判断map中对应key的值是不是null
	 *
	 * @param map
	 * @param key
	 * @return boolean map或key为null时返回true
	 */
	public static boolean isNull(Map<?, ?> map, Object key) {
		if (map == null || key == null) { return true; }
		if (map.get(key) == null) { return true; }
		return false;
	}

	/**
	 * 判断map中对应key的值是不是null或""
	 *
	 * @param map
	 * @param key
	 * @return boolean
	 */
	public static boolean isEmpty(Map<?, ?> map, Object key) {
		if (map == null || key == null) { return true; }
		Object o = map.get(key);
		return "".equals(StringTool.getString(o));
	}

	/**
	 * 通过Map使用指定的key，实例化对象，并返回<br>
	 * 会根据<pre>
	 *      map中key的值的类型进行判断
	 *      1.String类型 先验证是不是可以变为Class，失败后返回null
	 *      2.Class类型
	 *      3.其它类型直接返回该值</pre>
	 * 然后综上都达成，就会实例化Class对象返回
	 *
	 * @param map
	 * @param key
	 * @return
	 */
	public static Object getInstance(Map<?, ?> map, Object key) {
		if (map == null) { return null; }
		Object o = map.get(key);
		if (o == null) { return null; }
		Class<?> klass = null;
		if (o instanceof Class) {
			klass = (Class<?>) o;
		} else if (o instanceof String) {
			klass = ClassTool.getClass(o, null);
			if (klass == null) { return null; }
		} else {
			// A value that is neither a Class nor a String is returned as it is, without being
			// instantiated.
			return o;
		}
		try {
			// This needs an accessible no-argument constructor. Any failure during creation gives
			// null.
			return klass.newInstance();
		} catch (Exception e) { }
		return null;
	}

	/**
	 * 通过Map使用指定的key，实例化对象，并强制转为泛型<br>
	 *
	 * @param map
	 * @param key
	 * @param clasz
	 * @return
	 */
	public static <T> T getInstance(Map<?, ?> map, Object key, Class<T> clasz) {
		Object o = MapTool.getInstance(map, key);
		if (o == null) { return null; }
		if (clasz == null) { return (T) o; }
		// An instance that does not fit clasz is discarded, and null is returned.
		if (clasz.isAssignableFrom(o.getClass())) {
			return (T) o;
		} else {
			return null;
		}
	}

	/**
	 * 通过Map使用指定的key，获取Object，并强制转为泛型<br>
	 * 不同于getInstance(Map<?, ?> map, Object key, Class<T> clasz)
	 *
	 * @param map
	 * @param key
	 * @param klass
	 * @return
	 */
	public static <T> T getCast(Map<?, ?> map, String key, Class<?> klass) {
		if (map == null || key == null) { return null; }
		// This is a direct lookup on a String key, without dotted paths.
		Object value = map.get(key);
		if (value == null) { return null; }
		return (T) ObjectTool.cast(value, klass);
	}

	/**
	 * 从指定的属性集中 筛选出key在给定的key数组中的对象
	 *
	 * @param keys
	 * @return java.util.Collection
	 */
	public static <V> Collection<V> values(Map<?, V> map, Object... keys) {
		if (map == null) { return new ArrayList<>(); }
		// With no keys, map.values() is returned, which is a live view. Changes through it affect
		// the map.
		if (keys == null || keys.length == 0) { return map.values(); }
		Collection<V> list = new ArrayList<>();
		V value = null;
		for (int i = 0; i < keys.length; i++) {
			value = map.get(keys[i]);
			// Null values are skipped, so positions in the result do not line up with positions in
			// keys.
			if (value != null) { list.add(value); }
		}
		return list;
	}

	/**
	 * 获取字符集
	 *
	 * @param map
	 * @param key
	 * @return java.nio.charset.Charset
	 */
	public static Charset getCharset(Map<?, ?> map, Object key) {
		Object o = MapTool.getObject(map, key);
		// A missing value and any type other than Charset or CharSequence fall back to the
		// platform default.
		if (o == null) { return Charset.defaultCharset(); }
		if (o instanceof Charset) { return (Charset) o; }
		if (o instanceof java.lang.CharSequence) {
			String charsetName = ((CharSequence) o).toString();
			Charset charset = null;
			try {
				// An unknown or malformed name prints the stack trace and falls back to the
				// platform default charset.
				charset = Charset.forName(charsetName);
			} catch (Exception e) {
				e.printStackTrace();
				return Charset.defaultCharset();
			}
			return charset;
		}
		return Charset.defaultCharset();
	}

	public static boolean containsKey(Map<?, ?> map, Object key) {
		// A null key gives false even for a map that permits null keys.
		if (key == null || map == null) { return false; }
		return map.containsKey(key);
	}

	public static void retain(Map<?, ?> map, Object... keys) {
		// A null keys array leaves the map untouched. An empty array clears it.
		if (keys == null) { return; }
		if (keys.length == 0) {
			map.clear();
		}
		// The keys are copied to an array first, so removing entries below does not disturb
		// iteration over the live key set.
		Object[] keySet = map.keySet().toArray();
		for (Object key : keySet) {
			if (ArrayGetter.getFirstIndex(keys, key) == - 1) {
				MapTool.remove(map, key);
			}
		}
	}
}
