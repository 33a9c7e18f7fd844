/*
 * Static helpers read, convert, compare and write entries of java.util.Map instances while
 * tolerating null maps, null keys and missing values. Readers fetch a value by key, through
 * getObject or a direct get, then hand it to NumberTool, StringTool, ObjectTool, CalendarTool,
 * ClassTool or ArrayUtil for conversion, falling back to a default, null or an empty string when
 * the map, key or value is absent. Writers mostly treat a null value as a request to remove the
 * key. Bulk methods (put, update, updateSoft, updateEquals) copy entries from a source map to a
 * target, either all entries or only a listed set of keys. The class holds no fields, so calls
 * share no state beyond the maps passed to them.
 */
package org.caldedex.tool;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.array.ArrayUtil;

/**
 * map 工具合集
 *
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class MapTool {

    /**
     * 比较两个map中的属性值，算法与{@linkplain Comparable}一致
     *
     * @param map1
     * @param map2
     * @param keys
     * @return
     */
    public static int compare(Map<?, ?> map1, Map<?, ?> map2, Object... keys) {
        // A null first map ranks lower even when the second is also null, so two null maps compare
        // as -1 rather than 0.
        if (map1 == null) {
            return -1;
        }
        if (map2 == null) {
            return 1;
        }
        // With no keys given, the size difference decides first; for example sizes 3 and 5 give
        // -2. Equal sizes fall through to comparing every key of map1, in its key set's iteration
        // order.
        if (keys == null || keys.length == 0) {
            if (map1.size() != map2.size()) {
                return map1.size() - map2.size();
            }
            keys = map1.keySet().toArray();
        }
        Object key;
        int i = 0;
        // Keys are compared in order and the first non-zero ObjectTool.compare result wins; if
        // every key ties, or there are no keys at all, the result is 0.
        for (Object key1 : keys) {
            key = key1;
            i = ObjectTool.compare(map1.get(key), map2.get(key));
            if (i != 0) {
                return i;
            }
        }
        return i;
    }

    /**
     * 改变map的键名称<br/>
     * 注意：key和newKey必须是同一类型对象，即key的类是newKey的类型的父类或子类
     *
     * @param map
     * @param key
     * @param newKey
     */
    public static boolean changeKey(Map map, Object key, Object newKey) {
        // Returns false without touching the map for null arguments or when both keys are equal,
        // since renaming to the same key would change nothing.
        if (map == null || newKey == null || key == null || key.equals(newKey)) {
            return false;
        }
        if (!map.containsKey(key)) {
            return false;
        }
        // newKey must be of key's class or a subclass of it; for example a String key cannot be
        // renamed to an Integer key.
        if (!key.getClass().isAssignableFrom(newKey.getClass())) {
            return false;
        }
        Object value = map.get(key);
        // The old entry is removed before the new one is written, so a present key mapped to null
        // is dropped without a replacement, yet the method still reports true.
        remove(map, key);
        if (value != null) {
            map.put(newKey, value);
        }
        return true;
    }

    /**
     * 获取key所对应值为short类型，如果值为非short类型，则尝试转化为
     *
     * @param map
     * @param key
     * @return
     */
    public static short getShort(Map<?, ?> map, Object key, short defaultValue) {

        // Null map, null key or a null value all short-circuit to the default before NumberTool is
        // consulted.
        if (map == null || key == null) {
            return defaultValue;
        }

        Object obj = map.get(key);
        if (obj == null) {
            return defaultValue;
        }
        return NumberTool.getShort(obj, defaultValue);
    }


    /**
     * 获取key所对应值为byte类型，如果值为非byte类型，则尝试转化为
     *
     * @param map
     * @param key
     * @return
     */
    public static byte getByte(Map<?, ?> map, Object key, byte defaultValue) {

        // Same guard as getShort: null map, key or value returns the default without calling
        // NumberTool.
        if (map == null || key == null) {
            return defaultValue;
        }

        Object obj = map.get(key);
        if (obj == null) {
            return defaultValue;
        }
        return NumberTool.getByte(obj, defaultValue);
    }

    /**
     * 获取key对应的值转化为int结果
     *
     * @param map
     * @param key
     * @return
     */
    public static int getInt(Map<?, ?> map, Object key) {
        // Uses 0 as the fallback, so a missing key and a stored 0 give the same result.
        return getInt(map, key, 0);
    }

    /**
     * 获取key对应的值转化为int结果,如果转化失败,则返回默认值
     *
     * @param map
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getInt(Map<?, ?> map, Object key, int defaultValue) {
        if (map == null || key == null) {
            return defaultValue;
        }
        // Missing keys reach NumberTool as null; conversion and its fallback on unparseable input
        // are left to NumberTool.getInt.
        return NumberTool.getInt(map.get(key), defaultValue);
    }

    /**
     * 获取key对应的值转化为int结果,如果结果不在[min,max]范围内,则返回默认值
     *
     * @param map
     * @param key
     * @param defaultValue
     * @param max
     * @param min
     * @return
     */
    public static int getInt(Map<?, ?> map, Object key, int min, int max, int defaultValue) {
        int i = getInt(map, key, defaultValue);
        // The range test is skipped when the result equals defaultValue, so a default lying
        // outside [min,max] is still returned. Example with min 1, max 10, default 0: a stored 15
        // yields 0, a stored 7 yields 7.
        if (i != defaultValue) {
            if (i < min || i > max) {
                i = defaultValue;
            }
        }
        return i;
    }

    /**
     * 获取key对应的值转化为Long结果
     *
     * @param map
     * @param key
     * @return
     */
    public static long getLong(Map<?, ?> map, Object key) {
        // Unlike the three-argument overload, a null key is answered with 0 here without querying
        // the map.
        if (map == null || key == null) {
            return 0l;
        }
        Object o = getObject(map, key);
        Long l = NumberTool.getLong(o);
        return l == null ? 0l : l;
    }

    /**
     * 获取key对应的值转化为Long结果
     *
     * @param map
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLong(Map<?, ?> map, Object key, long defaultValue) {
        // There is no null-key guard, so a null key goes to map.get(null), whose result depends on
        // the map implementation; a HashMap returns the value stored under the null key.
        Object o = getObject(map, key);
        Long l = NumberTool.getLong(o);
        return l == null ? defaultValue : l;
    }

    /**
     * 获取key对应的值转化为Double,如果转化失败,则返回默认值
     *
     * @param map
     * @param key
     * @param defaultValue
     * @return
     */
    public static double getDouble(Map<?, ?> map, Object key, double defaultValue) {
        // Null map or key returns the default; any other fallback is decided by
        // NumberTool.getDouble.
        if (map == null || key == null) {
            return defaultValue;
        }
        Object object = map.get(key);
        return NumberTool.getDouble(object, defaultValue);
    }

    /**
     * 获取key对应的值转化为Float,如果转化失败,则返回默认值
     *
     * @param map
     * @param key
     * @param defaultValue
     * @return
     */
    public static double getFloat(Map<?, ?> map, Object key, float defaultValue) {
        // Null map or key returns the default; conversion of the stored value is left to
        // NumberTool.getFloat.
        if (map == null || key == null) {
            return defaultValue;
        }
        Object object = map.get(key);
        return NumberTool.getFloat(object, defaultValue);
    }

    /**
     * 获取key对应的值转化为Character,如果转化失败,则返回默认值
     *
     * @param map
     * @param key
     * @param defaultValue
     * @return
     */
    public static char getChar(Map<?, ?> map, Object key, char defaultValue) {
        // Null map or key returns the default; otherwise ObjectTool.getCharacter turns the stored
        // value into a char, with the default as its fallback.
        if (map == null || key == null) {
            return defaultValue;
        }
        Object object = map.get(key);
        return ObjectTool.getCharacter(object, defaultValue);
    }

    /**
     * 获取key对应的值转化为Double,如果转化失败,则返回默认值
     *
     * @param map
     * @param key
     * @param defaultValue
     * @return
     */
    public static double getDouble(Map<?, ?> map, Object key, double defaultValue, int scale) {
        // The scale is passed unchanged to NumberTool, which applies it to the converted value.
        if (map == null || key == null) {
            return defaultValue;
        }
        return NumberTool.getDouble(map.get(key), defaultValue, scale);
    }

    /**
     * 获取key对应的值转化为Number
     *
     * @param map
     * @param key
     * @return
     */
    public static Number getNumber(Map<?, ?> map, Object key) {
        // Returns null rather than a default when the map or key is null; otherwise
        // NumberTool.getNumber decides the result.
        if (map == null || key == null) {
            return null;
        }
        return NumberTool.getNumber(map.get(key));
    }

    /**
     * 获取key对应的值,并且将其转为日期格式,如果值不存在,则返回null
     *
     * @param map
     * @param key
     * @param format
     * @return
     */
    public static Date getDate(Map<?, ?> map, Object key, String format) {
        // A missing or null value returns null before CalendarTool is asked to parse anything with
        // the given format.
        Object o = getObject(map, key);
        if (o == null) {
            return null;
        }
        return CalendarTool.getDate(o, format);
    }

    /**
     * 获取key对应的值,如果不存在,则返回null
     *
     * @param map
     * @param key
     * @return
     */
    public static Object getObject(Map<?, ?> map, Object key) {
        // Only the map is checked here; a null key is passed on to map.get.
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * 获取key对应的值,如果不存在,则返回null
     *
     * @param map
     * @param key
     * @return
     */
    public static <T> T get(Map<?, T> map, Object key) {
        // The cast is unchecked, so the caller's T is not verified at runtime here.
        if (map == null) {
            return null;
        }
        return (T) map.get(key);
    }

    /**
     * 获取key对应的值,并按照Object数组返回
     *
     * @param key
     * @return
     */
    public static Object[] getObjects(Map<?, ?> map, Object key) {
        // The stored value, possibly null, is handed to ArrayUtil.getObject, which decides how
        // non-array values become an Object[].
        return ArrayUtil.getObject(getObject(map, key));
    }

    /**
     * 获取key对应的值
     *
     * @param map          目标
     * @param key          键
     * @param defaultValue 获取不到值返回的数据
     * @return
     */
    public static Object getObject(Map<?, ?> map, Object key, Object defaultValue) {
        // A key that is present but mapped to null also yields defaultValue, because only the
        // fetched value is tested.
        Object value = getObject(map, key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * 获取key对应的值转化成File类型返回
     *
     * @param map
     * @param key
     * @return
     */
    public static File getFile(Map<?, ?> map, Object key) {
        // A File value is returned as is; any other non-null value is turned into a path string by
        // StringTool.getString and wrapped in a new File.
        Object o = getObject(map, key);
        if (o == null) {
            return null;
        }
        if (o instanceof File) {
            return (File) o;
        }
        String fileName = StringTool.getString(o);
        return new File(fileName);
    }

    /**
     * 获取key对应的值,如果不存在,则返回""字符串
     *
     * @param map
     * @param key
     * @return
     */
    public static String getString(Map<?, ?> map, Object key) {
        // Null map or key gives "" directly; otherwise StringTool.getString converts the stored
        // value, including a missing one.
        if (map == null || key == null) {
            return "";
        }
        return StringTool.getString(map.get(key));
    }

    /**
     * 获取key对应的值,如果为""字符串,则返回默认值的字符串形式
     *
     * @param map          目标
     * @param key          键
     * @param defaultValue 获取到""时返回其字符串形式
     * @return
     */
    public static String getString(Map<?, ?> map, Object key, Object defaultValue) {
        // Any value that stringifies to "" is replaced by the default's string form, so a stored
        // empty string and a missing key behave the same.
        String str = getString(map, key);
        if ("".equals(str)) {
            return StringTool.getString(defaultValue);
        }
        return str;
    }

    /**
     * 获取key对应的值的字符串形式
     *
     * @param map          键值对
     * @param key          键
     * @param defaultValue 键对应的值为null时,是否返回"",否则返回null
     * @return
     */
    public static String getString(Map<?, ?> map, Object key, boolean defaultValue) {
        // The flag picks the result for a null map or null value: true gives "", false gives null.
        // A present value is always converted by StringTool.getString.
        if (map == null) {
            return defaultValue ? "" : null;
        }
        Object o = getObject(map, key);
        if (o == null) {
            return defaultValue ? "" : null;
        }
        return StringTool.getString(o);
    }

    /**
     * 获取key对应的值的字符串格式,如果为空字符串,则将默认值设置为key对应的值
     *
     * @param map          目标
     * @param key          键
     * @param defaultValue 默认值
     */
    public static <K, V> String getString2(Map<K, ? super V> map, K key, V defaultValue) {
        // A null map or key just returns the default's string form without writing anything.
        if (map == null) {
            return StringTool.getString(defaultValue);
        }
        if (key == null) {
            return StringTool.getString(defaultValue);
        }
        String v = StringTool.getString(map.get(key));
        // When the current value stringifies to empty, defaultValue itself, not its string form,
        // is stored under key so later reads see it, and the string form is returned. Example: key
        // absent, default 5 puts 5 into the map and returns StringTool.getString(5).
        if (v.length() == 0) {
            String str = StringTool.getString(defaultValue);
            map.put(key, defaultValue);
            return str;
        } else {
            return v;
        }
    }

    /**
     * 当key对应的值为null时,返回null,否则则返回字符串形式
     *
     * @param key
     * @return
     */
    public static String getStringNull(Map<?, ?> map, Object key) {
        // Null map or key gives null; conversion of the stored value is left to
        // StringTool.getStringNull.
        if (map == null || key == null) {
            return null;
        }
        return StringTool.getStringNull(map.get(key));
    }

    /**
     * @param map          目标对象
     * @param key          键
     * @param defaultValue 键对应的值为null时,返回其字符串形式
     * @return
     */
    public static String getStringNull(Map<?, ?> map, Object key, Object defaultValue) {
        // A null map or key returns null, not the default; the default is used only when the
        // stored value converts to null.
        if (map == null || key == null) {
            return null;
        }
        String str = StringTool.getStringNull(map.get(key));
        if (str == null) {
            return StringTool.getStringNull(defaultValue);
        }
        return str;
    }

    /**
     * 根据key集合获取key对应的值,如果存在某有不为null的对象则返回用toString()转化的字符串,如果都不存在,则返回""
     *
     * @param map  键值对
     * @param keys 要获取的键集合
     * @return
     */
    public static String getStringWithKeys(Map<?, ?> map, Object... keys) {
        // A null map or null key array returns null, while an empty key array returns "", so
        // callers may see either when nothing is found.
        if (keys == null || map == null) {
            return null;
        }
        String value = null;
        // Keys are tried in order and the first value whose string form is not "" wins; for keys a
        // and b with a mapped to "" and b to 3, the result is the string form of 3.
        for (int i = 0; i < keys.length; i++) {
            value = getString(map, keys[i]);
            if (!"".equals(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * 根据key集合获取key对应的值,返回第一个不为""的字符串,如果都不存在,则返回默认值
     *
     * @param map          键值对
     * @param keys         要获取的键数组
     * @param defaultValue 当无符合条件的值,则返回该值
     * @return
     */
    public static String getStringWithKeys(Map<?, ?> map, Object[] keys, String defaultValue) {
        // A null map makes every getString call return "", so the loop finishes and defaultValue
        // is returned.
        String value = null;
        for (int i = 0; i < keys.length; i++) {
            value = getString(map, keys[i]);
            if (!"".equals(value)) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * 根据key集合获取key对应的值，如果所对应的值在str集合中存在则返回相同的字符串形式，
     *
     * @param map
     * @param key
     * @param str 允许值，非此值则置为""
     * @return
     */
    public static String getStringIn(Map<?, ?> map, Object key, String[] str) {
        // Matching is exact and case-sensitive on the string form; a missing key gives "", which
        // matches only if "" is among the allowed values.
        String value = getString(map, key);
        for (int i = 0; i < str.length; i++) {
            if (value.equals(str[i])) {
                return value;
            }
        }
        return "";
    }

    /**
     * 获得Key map : { m_ids:a,b,c,d }
     * return 'a','b','c','d'
     *
     * @param map
     * @param split
     * @return
     */
    public static String getStringSQL(Map<?, ?> map, Object keyObj, String split) {
        // Builds a quoted list for an SQL IN clause. Existing single quotes are doubled first,
        // then every separator match becomes ',' so the inserted quotes are not doubled. split is
        // a regular expression, so characters such as | or . need escaping. Example: "a,b,c" with
        // "," becomes 'a','b','c'; a missing key becomes ''.
        String value = getString(map, keyObj);
        StringBuilder sb = new StringBuilder("'");
        sb.append(value.replace("'", "''").replaceAll(split, "','")).append("'");
        return sb.toString();

    }

    /**
     * 在map中根据键获取键相对应的字符串数组
     *
     * @param map
     * @param key
     * @return
     */
    public static String[] getStringArray(Map<?, ?> map, Object key) {
        // A missing value reaches ArrayUtil.getString as null; splitting or wrapping of the value
        // is decided there.
        Object o = getObject(map, key);
        return ArrayUtil.getString(o);
    }

    /**
     * 获取键所对应的Map
     *
     * @param map
     * @param key
     * @return
     */
    public static <K, V> Map<K, V> getMap(Map<?, ?> map, Object key) {
        // The cast checks only that the value is a Map; entry types are not checked. A non-Map
        // value raises ClassCastException, which is logged, and a null or non-Map value both
        // produce a new empty HashMap that is not stored back into the source map.
        Object o = getObject(map, key);
        if (o != null) {
            try {
                return (Map<K, V>) o;
            } catch (ClassCastException e) {
                LogTool.log(e.getMessage() + "\nmap = " + map + ",key = " + key, LogTool.EXCEPTION);
            }
        }
        return new HashMap<K, V>();
    }

    /**
     * 获取键所对应的Map
     *
     * @param map
     * @param key
     * @return
     */
    public static <T> Map<String, T> getMap(Map<?, ?> map, Object key, Class<T> t) {
        // The class argument only fixes the generic type; the lookup is the two-argument getMap.
        return getMap(map, key);
    }

    /**
     * 获取键所对应的Map
     *
     * @param map
     * @param key
     * @return
     */
    public static <K, V> Map<K, V> getMap(Map<?, ?> map, Object key, Class<K> k, Class<V> t) {
        // Same steps as the two-argument getMap; the class arguments only fix the generic types of
        // the result.
        Object o = getObject(map, key);
        if (o != null) {
            try {
                return (Map<K, V>) o;
            } catch (ClassCastException e) {
                LogTool.log(e.getMessage() + "\nmap = " + map + ",key = " + key, LogTool.EXCEPTION);
            }
        }
        return new HashMap<K, V>();
    }

    /**
     * 根据key获取key对应的值的list集合,每一个元素都是map
     *
     * @param map
     * @param key
     * @return
     */
    public static <T> List<Map<String, T>> getMapList(Map<?, ?> map, Object key, Class<T> t) {
        // The instanceof test guarantees a List, but its elements are not checked to be maps; a
        // null or non-List value yields a new empty ArrayList that is not stored back.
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
     * 获取linuxTime时间戳
     *
     * @param map
     * @param key
     * @param dateFormat
     * @return
     */
    public static long getTimestamp(Map<?, ?> map, Object key, String dateFormat) {
        // The value, possibly null, goes straight to CalendarTool.getLong together with the
        // format; handling of null or unparseable values is decided there.
        Object o = getObject(map, key);
        return CalendarTool.getLong(o, dateFormat);
    }

    /**
     * 获取键集合中对象对应的值,并且获取其中值最长的字符串
     *
     * @param map  目标
     * @param keys 目标值的键集合
     * @return
     */
    public static String getLongestString(Map<?, ?> map, Object... keys) {
        // Starting from "" means missing keys never win, and the strict > keeps the first of
        // several equally long strings; for values "ab", "cd", "x" the result is "ab".
        String str = "";
        String str1 = null;
        for (int i = 0; i < keys.length; i++) {
            str1 = getString(map, keys[i]);
            if (str1.length() > str.length()) {
                str = str1;
            }
        }
        return str;
    }

    /**
     * 判断所指的key对应的值转化为字符串是否全为""空串,若全为""空串,则返回true
     *
     * @param map
     * @param key
     * @return
     */
    public static boolean getIsAllEmpty(Map<?, ?> map, Object... key) {
        // With no keys the loop never runs and the result is true; the first key whose string form
        // is not "" ends the check with false.
        String str = null;
        for (int i = 0; i < key.length; i++) {
            str = getString(map, key[i]);
            if (!"".equals(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判定keys参数值是否有字符串化""的情况,若有,则返回true
     *
     * @param keys 键
     * @param map  目标
     * @return
     */
    public static boolean getHasEmpty(Map<?, ?> map, Object... keys) {
        // A null map makes getString return "" for every key, so any non-empty key list yields
        // true; an empty key list yields false.
        for (int i = 0; i < keys.length; i++) {
            if ("".equals(getString(map, keys[i]))) return true;
        }
        return false;
    }

    /**
     * 判定keys参数值是否有null的情况,若有,则返回true
     *
     * @param map
     * @param keys
     * @return
     */
    public static boolean getHasNull(Map<?, ?> map, Object... keys) {
        // The map is read directly, so it must not be null; a key that is absent and a key mapped
        // to null both count as null.
        for (int i = 0; i < keys.length; i++) {
            if (map.get(keys[i]) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断key对应的值是否等于values中的某一个
     *
     * @param map
     * @param key    键
     * @param values 键所对应的值集合
     * @return
     */
    public static boolean equals(Map<?, ?> map, Object key, Object... values) {
        // An empty values array is answered false before the lookup; comparing the stored value
        // with the candidates is left to ObjectTool.equals.
        if (map == null || values.length == 0) {
            return false;
        }
        Object o = map.get(key);
        return ObjectTool.equals(o, values);
    }

    /**
     * 判断key对应的值是否等于values中的某一个,忽略大小写
     *
     * @param map
     * @param key    键
     * @param values 键所对应的值集合
     * @return
     */
    public static boolean equalsIgnoreCase(Map<?, ?> map, Object key, String... values) {
        if (map == null || values.length == 0) {
            return false;
        }
        Object o = map.get(key);
        // With a non-empty values array, a missing or null stored value gives false.
        if (o == null) {
            if (values == null) {
                return true;
            }
            return false;
        }
        // Only the stored value is trimmed, not the candidates: a stored " Yes " matches "yes",
        // but a stored "yes" does not match " yes".
        String str = o.toString().trim();
        for (String value : values) {
            if (str.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断keys对应的值是否对应values的值
     *
     * @param map
     * @param keys
     * @param values
     * @return
     */
    public static boolean equalsAll(Map<?, ?> map, Object[] keys, Object[] values) {
        // Keys and values are paired by index, so arrays of different length are rejected at once.
        if (map == null || keys == null || values == null) {
            return false;
        }
        if (keys.length != values.length) {
            return false;
        }
        // b starts false, so two empty arrays give false; otherwise each pair is checked with
        // equals(map, key, value) and the first mismatch returns false.
        boolean b = false;
        for (int i = 0; i < keys.length; i++) {
            b = equals(map, keys[i], values[i]);
            if (!b) {
                return false;
            }
        }
        return b;
    }

    /**
     * 根据keys,在map依次查找,如果找到,则返回键值对应值,如果都没找到,返回null
     *
     * @param map
     * @param keys
     * @return
     */
    public static Object getByKeys(Map<?, ?> map, Object... keys) {
        // Keys are tried in order; the first non-null value is returned, so a key mapped to null
        // is skipped like an absent one.
        if (map == null || keys == null) {
            return null;
        }
        Object value = null;
        for (int i = 0; i < keys.length; i++) {
            value = map.get(keys[i]);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * 检索是否为真假
     *
     * @param map
     * @param key
     * @return
     */
    public static boolean getBoolean(Map<?, ?> map, Object key) {
        // A missing value reaches ObjectTool.getBoolean as null; what null maps to is decided
        // there.
        Object o = getObject(map, key);
        return ObjectTool.getBoolean(o);
    }

    /**
     * 检索是否为真假,若不存在,返回默认值
     *
     * @param map          目标对象
     * @param key          键
     * @param defaultValue 默认值
     * @return
     */
    public static boolean getBoolean(Map<?, ?> map, Object key, boolean defaultValue) {
        // The default is used only for a missing or null value; any present value goes through
        // ObjectTool.getBoolean.
        Object o = getObject(map, key);
        if (o == null) {
            return defaultValue;
        }
        return ObjectTool.getBoolean(o);
    }

    /**
     * 获取key对应的值,为可转化为Class类型
     *
     * @param map
     * @param key
     * @param defaultClass 默认值
     * @return
     */
    public static Class<?> getClass(Map<?, ?> map, Object key, Class<?> defaultClass) {
        // Null map or key returns defaultClass; otherwise ClassTool.getClass resolves the stored
        // value, with defaultClass passed as its fallback.
        if (map == null || key == null) {
            return defaultClass;
        }
        Object o = map.get(key);
        return ClassTool.getClass(o, defaultClass);
    }

    /**
     * 当value为null时,则删除已存在的map对应的key键;否则将key,value值放入MAP
     *
     * @param map
     * @param key
     * @param value
     * @return false则表示values的类型与map的声明类型不符合
     */
    public static <K, V> boolean put(Map<? super K, ? super V> map, K key, V value) {
        // A null value means removal: the result is true only if map.remove returned a non-null
        // previous value, so removing an absent key, or one mapped to null, reports false.
        if (map == null || key == null) {
            return false;
        }
        if (value == null) {
            if (map.remove(key) == null) {
                return false;
            }
            return true;
        }
        // Any exception from put, such as UnsupportedOperationException from an unmodifiable map,
        // is swallowed and reported as false.
        try {
            map.put(key, value);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 绑定一个键值,即当键对应已有值的时候,则以数组形式存放值,并按照先后顺序排放
     * <b>为避免错误,可使用Object来接收值</b>
     *
     * @param map
     * @param key
     * @param value
     * @return
     */
    public static <K, T> boolean put2(Map<? super K, Object> map, K key, T value) {
        // Null map, key or value is refused; storing the first value for a key is a plain put.
        if (map == null || key == null || value == null) {
            return false;
        }
        Object v = map.get(key);
        if (v != null) {
            Class<?> c1 = v.getClass();
            //已是数组则追加,否则构造一个新数组
            if (c1.isArray()) {
                try {
                    // The existing array must be an Object[]; a primitive array fails the cast,
                    // the exception is caught and false is returned with the map unchanged.
                    // Otherwise the array returned by ArrayUtil.put replaces the old one.
                    Object[] o = (Object[]) v;
                    o = ArrayUtil.put(o, o.length, value);
                    map.put(key, o);
                } catch (Exception e) {
                    return false;
                }
            } else {
                try {
                    // The new array takes the component type of the new value, so the old value
                    // must be an instance of that class. Example: existing "a" plus "b" stores
                    // String[]{"a","b"}; existing Integer 1 plus "b" makes Array.set throw, and
                    // false is returned with the map unchanged.
                    Object array = Array.newInstance(value.getClass(), 2);
                    Array.set(array, 0, v);
                    Array.set(array, 1, value);
                    map.put(key, array);
                } catch (Exception e) {
                    return false;
                }
            }
        } else {
            map.put(key, value);
        }
        return true;
    }

    /**
     * 在map中为一组键keys设置同一个value
     *
     * @param map
     * @param keys
     * @param value 要设置的值（若为null,则将其键删除）
     * @return 返回true表示操作成功,false表示操作失败(map为null)
     */
    public static <K, V> boolean put(Map<? super K, ? super V> map, K[] keys, V value) {
        // Only the map is checked; each key is handled alike, removed when value is null and
        // overwritten otherwise.
        if (map == null) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            if (value == null) {
                map.remove(keys[i]);
            } else {
                map.put(keys[i], value);
            }
        }
        return true;
    }

    /**
     * 根据一组键<br>
     * 将oriMap中键与resultMap相同的键值对put到resultMap中,
     * 若值为空,则删除resultMap中相应的键
     *
     * @param resultMap 结果map
     * @param oriMap    原map
     * @param keys      一组键
     */
    public static <K, V> void put(Map<? super K, ? super V> resultMap, Map<? extends K, ? extends V> oriMap, K... keys) {
        // Null maps make this a silent no-op; there is no return value to report it.
        if (resultMap == null || oriMap == null) {
            return;
        }
        // With no keys every entry of oriMap is copied: non-null values overwrite, null values
        // remove the key from resultMap. Exceptions from resultMap.put are ignored, so rejected
        // entries are silently skipped.
        if (keys == null || keys.length == 0) {
            V value = null;
            for (Entry<? extends K, ? extends V> entry : oriMap.entrySet()) {
                value = entry.getValue();
                if (value != null) {
                    try {
                        resultMap.put(entry.getKey(), value);
                    } catch (Exception e) {

                    }
                } else {
                    resultMap.remove(entry.getKey());
                }
            }
        } else {
            // With keys, a key absent from oriMap leaves resultMap untouched, whereas a key
            // present in oriMap with a null value is removed from resultMap.
            for (int i = 0; i < keys.length; i++) {
                V value = oriMap.get(keys[i]);
                if (value != null) {
                    try {
                        resultMap.put(keys[i], value);
                    } catch (Exception e) {

                    }
                } else {
                    if (oriMap.containsKey(keys[i])) {
                        resultMap.remove(keys[i]);
                    }
                }
            }
        }
    }

    /**
     * 将一个键的值复制给另一组键,若被复制的键存在且值为null,则删除数组中的键源,操作成功返回true
     *
     * @param map
     * @param key1 原键
     * @param keys 被复制的键
     */
    public static <K, V> boolean putCopy(Map<? super K, V> map, K key1, K... keys) {
        // Refuses null maps and empty target lists; past this check the result is always true,
        // even when some puts were rejected.
        if (keys == null || keys.length == 0 || map == null) {
            return false;
        }
        V value = map.get(key1);
        // Only an explicit null mapping for key1 removes the target keys. If key1 is absent, value
        // is still null and the else branch puts null under every target key; a map that rejects
        // null values throws, and that exception is ignored.
        if (value == null && map.containsKey(key1)) {
            for (Object key : keys) {
                map.remove(key);
            }
        } else {
            for (K key : keys) {
                try {
                    map.put(key, value);
                } catch (Exception e) {

                }
            }
        }
        return true;
    }

    /**
     * 将map2中的value(地址键为map2Key)给map1(地址键为map1Key)
     *
     * @param map1
     * @param map2
     * @param map1Key
     * @param map2Key
     */
    public static <K, V> boolean put(Map<K, V> map1, Map<K, ? extends V> map2, K map1Key, K map2Key) {
        // All four arguments must be non-null; a missing or null source value removes map1Key
        // instead of storing null.
        if (map1 == null || map2 == null || map1Key == null || map2Key == null) {
            return false;
        }
        V o = map2.get(map2Key);
        if (o == null) {
            map1.remove(map1Key);
        } else {
            map1.put(map1Key, o);
        }
        return true;
    }

    /**
     * 将map2中的value(地址键为map2Key)给map1(地址键为map1Key)
     *
     * @param map1
     * @param map2
     * @param map1Key
     * @param map2Key
     */
    public static <K, V> boolean put(Map<K, V> map1, Map<K, ? extends V> map2, K map1Key, K map2Key, V defaultValue) {
        if (map1 == null || map2 == null || map1Key == null || map2Key == null) {
            return false;
        }
        // defaultValue replaces a missing or null source value; only when the default is also null
        // is map1Key removed.
        V o = map2.get(map2Key);
        if (o == null) {
            o = defaultValue;
        }
        if (o == null) {
            map1.remove(map1Key);
        } else {
            map1.put(map1Key, o);
        }
        return true;
    }

    /**
     * 在map中放入键值对,如果键有值,则不放
     *
     * @param map
     * @param key
     * @param value
     */
    public static <K, V> boolean putSoft(Map<K, V> map, K key, V value) {
        // Returns true only when it actually stored the value; an existing null mapping counts as
        // absent and is overwritten.
        if (map == null || key == null || value == null) {
            return false;
        }
        V o = map.get(key);
        if (o == null) {
            map.put(key, value);
            return true;
        }
        return false;
    }

    /**
     * 以键值,将后面的值放进map中,如果键对应的值为空字符串,则放入,否则视为失败
     *
     * @param key
     * @param value
     * @param map
     */
    public static <K, V> boolean putWhenEmpty(Map<K, V> map, K key, V value) {
        if (map == null || key == null) {
            return false;
        }
        // Whether the current value counts as empty is decided by StringTool.isEmpty; when it
        // does, a null value removes the key, any other value is stored, and true is returned
        // either way.
        V o = (V) map.get(key);
        if (StringTool.isEmpty(o)) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
            return true;
        }
        return false;
    }

    /**
     * 以分隔符参数,将value按照该分隔符分割,第0项作为map的键值,第1项作为map的值键值对存贮
     *
     * @param map
     * @param value    被分割的字符串
     * @param spiltStr 分隔符
     * @return 返回一个字符串数组,0下标为键值,1下标为值
     */
    public static <K, V> String[] putBySplitStr(Map<String, Object> map, String value, String spiltStr) {
        if (value == null || map == null || spiltStr == null) {
            return null;
        }
        // split takes a regular expression and drops trailing empty strings. Example with "=":
        // "a=b" stores a to b, "a=b=c" stores a to b and ignores c, and "a" takes the else branch.
        String[] array = value.split(spiltStr);
        String key, valueStr;
        if (array.length >= 2) {
            key = StringTool.getString(array[0]);
            valueStr = StringTool.getString(array[1]);
            map.put(key, valueStr);
        } else {
            // A single part becomes a key with an empty value, stored only when StringTool.isEmpty
            // does not reject the key.
            key = StringTool.getString(array[0]);
            valueStr = "";
            if (!StringTool.isEmpty(key)) {
                map.put(key, valueStr);
            }
        }
        // The returned pair reflects what was parsed, even when nothing was stored.
        return new String[]{key, valueStr};
    }

    /**
     * 更新对象,这里是指在原来的map中更新与map2中相同的键,其他的不影响
     *
     * @param map1 源
     * @param map2 目标
     * @param keys 要替换的键,为空则替换map2所有相同的键
     */
    public static <K, V> void update(Map map1, Map<?, ?> map2, Object... keys) {
        // map1 is a raw Map, so entries of any type can be written into it.
        if (map1 == null || map2 == null) {
            return;
        }
        Object value = null;
        // Without keys all of map2 is merged: null values remove the key from map1 if present,
        // others overwrite, and a put that throws is ignored.
        if (keys == null || keys.length == 0) {
            for (Entry<?, ?> entry : map2.entrySet()) {
                value = entry.getValue();
                if (value == null) {
                    if (map1.containsKey(entry.getKey())) {
                        map1.remove(entry.getKey());
                    }
                } else {
                    try {
                        map1.put(entry.getKey(), value);
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            // With keys, a key absent from map2 is treated like a null value and removed from
            // map1; put(resultMap, oriMap, keys) instead leaves such keys alone.
            for (Object key : keys) {
                value = map2.get(key);
                if (value != null) {
                    try {
                        map1.put(key, value);
                    } catch (Exception e) {

                    }
                } else {
                    map1.remove(key);
                }
            }
        }
    }

    /**
     * 为对象参数赋值,这里是指已存在map1的key不为空,则替换原来的key对应的值,其他的不影响,前提也要求map2相同的key
     *
     * @param map1 源
     * @param map2 目标
     * @param keys 要替换的键,为空则替换map2所有相同的键
     */
    public static <K, V> boolean updateEquals(Map<K, V> map1, Map<? extends K, ? extends V> map2, K key, K... keys) {
        if (map1 == null || map2 == null) {
            return false;
        }
        // key identifies the record: both maps must hold a non-null value for it and
        // ObjectTool.equals must report them equal, otherwise false is returned and map1 is
        // untouched.
        V oId1 = map1.get(key);
        V oId2 = map2.get(key);
        if (oId1 == null || oId2 == null) {
            return false;
        }
        V value = null;
        if (ObjectTool.equals(oId1, oId2)) {
            if (keys.length == 0 || keys == null) {
                // Only non-null values are copied, so a null in map2 never removes anything from
                // map1; with keys, only the listed keys are taken from map2.
                for (Entry<? extends K, ? extends V> entry : map2.entrySet()) {
                    value = entry.getValue();
                    if (value != null) {
                        map1.put(entry.getKey(), value);
                    }
                }
            } else {
                for (int i = 0; i < keys.length; i++) {
                    value = map2.get(keys[i]);
                    if (value != null) {
                        map1.put(keys[i], value);
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 更新对象,这里是指已存在map1的不为空的key不更新,为空的则替换原来的key对应的值,其他的不影响
     *
     * @param map1 源
     * @param map2 目标
     * @param keys 要替换的键,为空则替换map2所有相同的键
     */
    public static <K, V> void updateSoft(Map<K, V> map1, Map<? extends K, ? extends V> map2, K... keys) {
        if (map1 == null || map2 == null) {
            return;
        }
        V value = null;
        V value1 = null;
        K key = null;
        // Without keys, map2 entries fill only keys whose map1 value is absent or null; an
        // existing non-null value is kept. A null map2 value removes the key, which only clears a
        // null mapping already in map1.
        if (keys == null || keys.length == 0) {
            for (Entry<? extends K, ? extends V> entry : map2.entrySet()) {
                value = entry.getValue();
                key = entry.getKey();
                value1 = map1.get(key);
                if (value1 != null) {
                    continue;
                }
                if (value == null) {
                    map1.remove(entry.getKey());
                } else {
                    map1.put(entry.getKey(), value);
                }
            }
        } else {
            // With keys, the same fill-only-if-null rule applies per listed key; a key missing
            // from map2 is removed from map1 when map1 holds no non-null value for it.
            for (K key1 : keys) {
                key = key1;
                value1 = map1.get(key);
                if (value1 == null) {
                    value = map2.get(key);
                    if (value == null) {
                        map1.remove(key);
                    } else {
                        map1.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * map中删除所指的键,若map为null则不操作
     *
     * @param map
     * @param keys
     */
    public static void remove(Map<?, ?> map, Object... keys) {
        // A null key array or null map is ignored; map.remove on an absent key does nothing.
        if (keys == null) {
            return;
        }
        if (map != null) {
            if (keys.length == 0) {
                return;
            }
            for (int i = 0; i < keys.length; i++) {
                map.remove(keys[i]);
            }
        }
    }

    /**
     * 获取一组键对应的所有值,并转化为Object[]数组返回
     *
     * @param map
     * @param keys
     * @return
     */
    public static Object[] objects(Map<?, ?> map, Object... keys) {
        // Built on values, so null values are dropped when keys are given, but with no keys every
        // map value, nulls included, ends up in the array in the map's iteration order.
        return values(map, keys).toArray();
    }

    /**
     * 判断该键是否对应的值是null
     *
     * @param map
     * @param key
     * @return
     */
    public static boolean isNull(Map<?, ?> map, Object key) {
        // A null map or key counts as null, as does a key that is absent or mapped to null.
        if (map == null || key == null) {
            return true;
        }
        if (map.get(key) == null) {
            return true;
        }
        return false;
    }

    /**
     * 判断该键是否对应的值转化的字符串是空字符串
     *
     * @param map
     * @param key
     * @return
     */
    public static boolean isEmpty(Map<?, ?> map, Object key) {
        // True for a null map or key, and for any value whose StringTool string form is "",
        // including a missing one.
        if (map == null || key == null) {
            return true;
        }
        Object o = map.get(key);
        return "".equals(StringTool.getString(o));
    }

    /**
     * 例化key对应的对象
     *
     * @param map
     * @param key
     * @return
     */
    public static Object getInstance(Map<?, ?> map, Object key) {
        if (map == null) {
            return null;
        }
        Object o = map.get(key);
        if (o == null) {
            return null;
        }
        Class<?> c;
        // A Class value is instantiated directly and a String is first resolved with
        // ClassTool.getClass; any other value is returned as is, without creating a new object.
        if (o instanceof Class) {
            c = (Class<?>) o;
        } else if (o instanceof String) {
            c = ClassTool.getClass(o, null);
            if (c == null) {
                return null;
            }
        } else {
            return o;
        }
        // newInstance needs an accessible no-argument constructor; any exception during creation
        // turns into null.
        try {
            return c.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 例化key对应的对象
     *
     * @param map
     * @param key
     * @param c   约定结果为该类的子类或实现
     * @return
     */
    public static <T> T getInstance(Map<?, ?> map, Object key, Class<T> c) {
        Object o = getInstance(map, key);
        if (o == null) {
            return null;
        }
        // A null class skips the type test; otherwise an instance not assignable to c gives null
        // rather than an exception.
        if (c == null) {
            return (T) o;
        }
        if (c.isAssignableFrom(o.getClass())) {
            return (T) o;
        }
        return null;
    }

    /**
     * 根据一组key获取map中的一系列value集合，如果value为null,则不添加到集合中
     *
     * @param map
     * @param keys
     * @return
     */
    public static <V> Collection<V> values(Map<?, V> map, Object... keys) {
        // A null map gives a fresh empty list, not null.
        if (map == null) {
            return new ArrayList<>();
        }
        // With no keys this returns map.values() itself, a view backed by the map, so it includes
        // null values and reflects later changes; the keyed branch returns a new list without
        // nulls, in key order.
        if (keys == null || keys.length == 0) {
            return map.values();
        }
        Collection<V> list = new ArrayList<V>();
        V value = null;
        for (int i = 0; i < keys.length; i++) {
            value = map.get(keys[i]);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * 返回key对应的值转化为Charset
     *
     * @param map
     * @param key
     * @return
     */
    public static Charset getCharset(Map<?, ?> map, Object key) {
        // Charset values pass through; a CharSequence is looked up by name and unsupported names
        // give null, as do other types and missing values.
        Object o = getObject(map, key);
        if (o == null) {
            return null;
        }
        if (o instanceof Charset) {
            return (Charset) o;
        }
        if (o instanceof CharSequence) {
            String charsetName = ((CharSequence) o).toString();
            if (Charset.isSupported(charsetName)) {
                return Charset.forName(charsetName);
            }
        }
        return null;
    }

    /**
     * 判断map是否有key键
     *
     * @param map
     * @param key
     * @return
     */
    public static boolean containsKey(Map<?, ?> map, Object key) {
        // A null key is reported as absent even for maps that allow null keys.
        if (key == null || map == null) {
            return false;
        }
        return map.containsKey(key);
    }

    /**
     * 在map中保留目标键keys,并删除其他键
     *
     * @param map  目标
     * @param keys 要保留的键
     */
    public static void retain(Map<?, ?> map, Object... keys) {
        // An empty key list leaves the map unchanged rather than clearing it.
        if (keys == null || keys.length == 0) return;
        // The key set is copied to an array first, so removals do not modify the set while it is
        // being iterated, which would raise ConcurrentModificationException.
        Object[] allKeys = map.keySet().toArray();
        for (int i = 0; i < allKeys.length; i++) {
            // Each map key is searched among keys; an index of -1 means it is not to be kept and
            // is removed.
            if (ArrayGetter.getFirstIndex(keys, allKeys[i]) == -1) {
                map.remove(allKeys[i]);
            }
        }
    }


    // Demonstrates compare on two sample maps with the keys parentId and testName: the parentId
    // values differ, and testName is consulted only if ObjectTool.compare reports the parentId
    // values equal.
    public static void main(String[] args) {
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("score", 99);
        map1.put("method", "add");
        map1.put("updateUser", "SampleUser");
        map1.put("parentId", "20160909133450709");
        map1.put("testName", "JAVA第六次考试");

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("score", 76);
        map2.put("method", "add");
        map2.put("updateUser", "SampleUser");
        map2.put("updateTime", "2016-09-09 23:24:34");
        map2.put("ranking", "1");
        map2.put("parentId", "20160909172040280");
        map2.put("testName", "JAVA第六次考试");
        System.out.println(compare(map1, map2, "parentId", "testName"));
    }
}
