/*
 * Reads typed values out of lists of maps, either by list position or from the first map matching
 * a key and value. The index-based getters first call get, which turns a null list or an
 * out-of-range index into a null map, and pass that map with the key to the matching MapTool
 * getter, so the result for a missing row follows MapTool's handling of a null map. The search
 * methods walk the collection in iteration order and test each map with MapTool.equals or
 * equalsAll; getValueArray and getStringArray fill one array slot per map.
 */
package org.caldedex.tool;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Map集合的Get一点通
 */
public class MapListGetter
{
    /**
     * Index -1, or an index equal to the size such as 3 on a three-element list, yields null
     * rather than an exception.
     */
    public static Map<?, ?> get(List<? extends Map<?, ?>> list, int index)
    {
        if (list == null || index >= list.size() || index < 0)
        {
            return null;
        }
        return list.get(index);
    }

    /**
     * 取得第一条符合条件的Map
     * 
     * @param list 查询对象
     * @param key key值
     * @param value value值。key为指定值，且value为指定值的Map
     * @return value值所得到的Map
     */
    public static Map<?, ?> getFirst(Collection<? extends Map<?, ?>> list, Object key, Object value)
    {
        // The collection must not be null, since the enhanced for loop throws NullPointerException
        // on it; with no match the result is null.
        for (Map<?, ?> map : list)
        {
            if (MapTool.equals(map, key, value))
            {
                return map;
            }
        }
        return null;
    }

    /**
     * 返回指定条件第一次出现的Index
     * 
     * @param list Collection集合
     * @param key key值
     * @param value value值
     * @return index
     */
    public static int indexOf(Collection<? extends Map<?, ?>> list, Object key, Object value)
    {
        // Counts positions in iteration order, so for a collection that is not a list the index
        // only holds for that order; -1 means no map matched.
        int index = 0;
        for (Map<?, ?> map : list)
        {
            if (MapTool.equals(map, key, value))
            {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * 取得第一条符合条件的Map
     * 
     * @param list 查询对象
     * @param key key值
     * @param value value值。key为指定值，且value为指定值的Map
     * @return value值所得到的Map
     */
    public static Map<?, ?> getFirst(Collection<? extends Map<?, ?>> list, Object[] key, Object[] value)
    {
        // Matches with MapTool.equalsAll over the parallel key and value arrays.
        for (Map<?, ?> map : list)
        {
            if (MapTool.equalsAll(map, key, value))
            {
                return map;
            }
        }
        return null;
    }

    /**
     * 取得第一条符合条件的指定value
     * 
     * @param list 查询对象
     * @param key key值
     * @param value value值。key为指定值，且value为指定值的Map
     * @param resultKey 要取得的值对应的key
     * @return 对应的指定对象
     */
    public static Object getFirstValue(Collection<? extends Map<?, ?>> list, Object key, Object value, Object resultKey)
    {
        // When no map matches, null is passed to MapTool.getObject as the map.
        return MapTool.getObject(getFirst(list, key, value), resultKey);
    }

    public static String getString(List<? extends Map<?, ?>> list, int index, Object key)
    {
        return MapTool.getString(get(list, index), key);
    }

    public static String getString(List<? extends Map<?, ?>> list, int index, Object key, String defaultValue)
    {
        return MapTool.getString(get(list, index), key, defaultValue);
    }

    public static Object getObject(List<? extends Map<?, ?>> list, int index, Object key)
    {
        return MapTool.getObject(get(list, index), key);
    }

    public static int getInt(List<? extends Map<?, ?>> list, int index, Object key)
    {
        return MapTool.getInt(get(list, index), key);
    }

    public static int getInt(List<? extends Map<?, ?>> list, int index, Object key, int defaultValue)
    {
        return MapTool.getInt(get(list, index), key, defaultValue);
    }

    public static long getLong(List<? extends Map<?, ?>> list, int index, Object key)
    {
        return MapTool.getLong(get(list, index), key);
    }

    public static Date getDate(List<? extends Map<?, ?>> list, int index, Object key, String format)
    {
        return MapTool.getDate(get(list, index), key, format);
    }

    public static long getLong(List<? extends Map<?, ?>> list, int index, Object key, long defaultValue)
    {
        return MapTool.getLong(get(list, index), key, defaultValue);
    }

    public static Class<?> getClass(List<? extends Map<?, ?>> list, int index, Object key, Class<?> defaultClass)
    {
        return MapTool.getClass(get(list, index), key, defaultClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] getValueArray(Collection<? extends Map<?, ?>> list, Object key, Class<T> c)
    {
        // The array's runtime component type is c, so the returned T[] has the right type; c must
        // be a reference type, because a primitive class would create a primitive array that
        // cannot be cast to Object[].
        Object[] t = (Object[]) Array.newInstance(c, list.size());
        int i = 0;
        Object value;
        for (Map<?, ?> map : list)
        {
            value = MapTool.getObject(map, key);
            // Each value is converted by ObjectTool.cast with null as the fallback, so slot i
            // belongs to the i-th map in iteration order.
            t[i] = ObjectTool.cast(value, c, null);

            i++;
        }
        return (T[]) t;
    }

    public static String[] getStringArray(Collection<? extends Map<?, ?>> list, Object key, String beforeString)
    {
        String[] array = new String[list.size()];
        int i = 0;
        for (Map<?, ?> map : list)
        {
            if (beforeString == null)
            {// 无修饰的话
                array[i] = MapTool.getString(map, key);
            }
            else
            { // 有前缀时，以前缀加序号作为默认值
                // The fallback is the prefix plus the position, e.g. beforeString "col" gives
                // "col0", "col1" for maps lacking the key.
                array[i] = MapTool.getString(map, key, beforeString + i);
            }
            i++;
        }
        return array;
    }
}
