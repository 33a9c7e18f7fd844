/*
 * Holds an id and a payload fixed in the constructor, with no setters, so IdResultData.getFirst
 * can match it by id.
 */
package org.caldedex.lang.entity;

import org.caldedex.lang.IdResultData;

/**
 * 默认KeyValueBean类
 */
public class DefaultKeyValueBean<T>  implements IdResultData<T> {
    private T resultData;
    private String id;

    public DefaultKeyValueBean(String id,T resultData) {
        this.resultData = resultData;
        this.id=id;
    }

    @Override
    public T getResultData() {
        return resultData;
    }

    @Override
    public String getId() {
        return id;
    }
}
