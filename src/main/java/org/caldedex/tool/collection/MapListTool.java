/*
 * Checks and updates a collection of maps by key. Two tests ask whether the key has no value in
 * every map, and update copies data into each original map from a list of update maps.
 */
package org.caldedex.tool.collection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MapListTool {
    /**
     * Returns true for a null list or key, and for an empty list. Otherwise it returns false as
     * soon as any map yields a non-null value for the key.
     */
    public static boolean isAllNull(Collection<? extends Map<String, ?>> list, String key)
    {
        if(list==null || key == null) return true;
        for(Map<String, ?> map : list)
        {
            if(MapTool.getObject(map, key)!=null) return false;
        }
        return true;
    }

    /**
     * Emptiness of each map is decided by MapTool.isEmpty. The flag starts true, so a null or
     * empty list counts as empty.
     */
    public static boolean isAllEmpty(Collection<? extends Map<String, ?>> list, String key)
    {
        if(list==null) return true;
        boolean isEmpty = true;
        for(Map<String, ?> map : list)
        {
            isEmpty = MapTool.isEmpty(map, key);
            if(!isEmpty) return false;
        }
        return isEmpty;
    }

    /**
     * Whether a pair matches and is updated is decided by MapTool.updateEquals. listUpdate is
     * iterated unchecked, so it must not be null when listOri has elements.
     */
    public static <K, V> void update(Collection<Map<K, V>> listOri, List<? extends Map<K, ? extends V>> listUpdate, K key, K... keys) {
        if (listOri == null) return;
        for (Map<K, V> mapOri : listOri) {
            // each original map is updated from the first matching update map only
            for (Map<K, ? extends V> mapUpdate : listUpdate) {
                if (MapTool.updateEquals(mapOri, mapUpdate, key, keys)) break;
            }
        }
    }

}
