/*
 * Reads from lists and collections of maps. Indexed accessors pick a map by position and pass it,
 * with a key, to the matching MapTool accessor. Search methods walk the collection in iteration
 * order for the first map that MapTool reports as matching. The array builders read one key from
 * every map into an array sized to the collection and filled in iteration order.
 */
package org.caldedex.tool.collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.ObjectTool;

public class MapListGetter {
    /**
     * Yields null for a null list or a negative or too-large index instead of throwing. Every
     * indexed accessor below goes through here, so in those cases it hands a null map to MapTool.
     */
    public static Map<?, ?> get(List<? extends Map<?, ?>> list, int index) {
        if (list == null || index >= list.size() || index < 0) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Returns the first map, in iteration order, that MapTool.equals accepts for key and value, or
     * null if none does. The collection is iterated without a null check, so it must not be null.
     */
    public static Map<?, ?> getFirst(Collection<? extends Map<?, ?>> list, Object key, Object value) {
        for (Map<?, ?> map : list) {
            if (MapTool.equals(map, key, value)) {
                return map;
            }
        }
        return null;
    }

    /**
     * Uses the same match test as getFirst but returns the zero-based position of the match, or -1
     * when nothing matches.
     */
    public static int indexOf(Collection<? extends Map<?, ?>> list, Object key, Object value) {
        int index = 0;
        for (Map<?, ?> map : list) {
            if (MapTool.equals(map, key, value)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Requires every key/value pair to match at once, as decided by MapTool.equalsAll.
     */
    public static Map<?, ?> getFirst(Collection<? extends Map<?, ?>> list, Object[] keys, Object[] values) {
        for (Map<?, ?> map : list) {
            if (MapTool.equalsAll(map, keys, values)) {
                return map;
            }
        }
        return null;
    }


    /**
     * Finds a matching map, then reads resultKey from it. When nothing matches, MapTool.getObject
     * receives null.
     */
    public static Object getFirstValue(Collection<? extends Map<?, ?>> list, Object key, Object value, Object resultKey) {
        Map<?, ?> map = getFirst(list, key, value);
        return MapTool.getObject(map, resultKey);
    }

    public static String getString(List<?extends Map<?, ?>> list, int index, Object key) {
        return MapTool.getString(get(list, index), key);
    }


    public static String getString(List<?extends Map<?, ?>> list, int index, Object key, String defaultValue) {
        return MapTool.getString(get(list, index), key, defaultValue);
    }

    public static Object getObject(List<?extends Map<?, ?>> list, int index, Object key) {
        return MapTool.getObject(get(list, index), key);
    }

    public static int getInt(List<?extends Map<?, ?>> list, int index, Object key) {
        return MapTool.getInt(get(list, index), key);
    }

    public static int getInt(List<?extends Map<?, ?>> list, int index, Object key, int defaultValue) {
        return MapTool.getInt(get(list, index), key, defaultValue);
    }

    public static long getLong(List<?extends Map<?, ?>> list, int index, Object key) {
        return MapTool.getLong(get(list, index), key);
    }

    public static Date getDate(List<?extends Map<?, ?>> list, int index, Object key, String format) {
        return MapTool.getDate(get(list, index), key, format);
    }

    public static long getLong(List<?extends Map<?, ?>> list, int index, Object key, long defaultValue) {
        return MapTool.getLong(get(list, index), key, defaultValue);
    }

    public static Class<?> getClass(List<?extends Map<?, ?>> list, int index, Object key, Class<?> defaultClass) {
        return MapTool.getClass(get(list, index), key, defaultClass);
    }

    /**
     * Array.newInstance gives the array the runtime component type c, so the cast to T[] holds.
     * Each value is converted with ObjectTool.cast and stored at its iteration position.
     */
    public static <T> T[] getValueArray(Collection<?extends Map<?, ?>> list, Object key, Class<T> c){
        Object[] t = (Object[])Array.newInstance(c, list.size());
        Object value;
        int i = 0;
        for(Map<?, ?> map : list){
            value = MapTool.getObject(map, key);
            t[i] = ObjectTool.cast(value, c);
            i++;
        }
        return (T[])t;
    }

    /**
     * When beforeString is non-null, beforeString followed by the element's position is passed as
     * the default. For example, prefix "row" at position 2 passes "row2".
     */
    public static String[] getStringArray(Collection<?extends Map<?, ?>> list, Object key, String beforeString){
        String[] s = new String[list.size()];
        int i = 0;
        for(Map<?, ?> map : list){
            if(beforeString == null){
                s[i] = MapTool.getString(map, key);
            }else{
                s[i] = MapTool.getString(map, key, beforeString+i);
            }
            i++;
        }
        return s;
    }

}
