/*
 * Checks and updates a collection of maps against one key. isAllNull and isAllEmpty test that key
 * in every map and return as soon as one map breaks the condition, while update pairs each
 * original map with the update maps through MapTool.updateEquals.
 */
package org.caldedex.tool;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MapListTool
{
    /**
     * 验证是不是都为null
     * 
     * @param list Map数据列表
     * @param key key值
     * @return 是否都为null
     */
    public static boolean isAllNull(Collection<? extends Map<String, ?>> list, String key)
    {
        // A null list or key counts as all null, as does an empty list, which never enters the
        // loop.
        if (list == null || key == null)
        {
            return true;
        }

        for (Map<String, ?> map : list)
        {
            if (MapTool.getObject(map, key) != null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 是不是全部为空
     * 
     * @param list Map数据列表
     * @param key map指定key
     * @return 是否全部为空
     */
    public static boolean isAllEmpty(Collection<? extends Map<String, ?>> list, String key)
    {
        if (list == null)
        {
            return true;
        }

        // Starts true, so an empty collection counts as all empty.
        boolean b = true;
        for (Map<String, ?> map : list)
        {
            b = MapTool.isEmpty(map, key);
            if (b == false)
            {
                return b;
            }
        }
        return b;
    }

    /**
     * 更新原始Map集合列表的内容为更新Map集合列表
     * 
     * @param listOri 原始的Map集合列表
     * @param listUpdate 更新的Map集合列表
     * @param key 至少要比较一组进行验证
     * @param keys 其它条件
     */
    @SuppressWarnings("unchecked")
    public static <K, V> void update(Collection<Map<K, V>> listOri, List<? extends Map<K, ? extends V>> listUpdate, K key, K... keys)
    {
        if (listOri == null)
        {
            return;
        }

        for (Map<K, V> map1 : listOri)
        {
            for (Map<K, ? extends V> map2 : listUpdate)
            {
                // For each original map the update maps are tried in list order, and the search
                // stops at the first one for which updateEquals returns true; listUpdate must not
                // be null whenever listOri has elements.
                if (MapTool.updateEquals(map1, map2, key, keys))
                {
                    break;
                }
            }
        }
    }
}
