/*
 * Stores members in a HashMap keyed by id; a second put with the same id replaces the earlier
 * member, and the key and member arrays follow HashMap iteration order, which need not match
 * insertion order.
 */
package org.caldedex.lang.entity;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.IdGetter;

/**
 * 默认实体存储类
 */
public class DefaultIdGetter<T> implements IdGetter<T> {

    protected  Map<String, T> childMap = new HashMap<>();

    @Override
    public void put(String id, T child) {
        childMap.put(id,child);
    }

    @Override
    public T getById(String id) {
        return childMap.get(id);
    }

    @Override
    public String[] getKeys() {
        return childMap.keySet().toArray(new String[childMap.size()]);
    }

    @Override
    public Object[] getMembers() {
        return childMap.values().toArray();
    }

    @Override
    public T[] getMembers(T[] t) {
        return childMap.values().toArray(t);
    }
}
