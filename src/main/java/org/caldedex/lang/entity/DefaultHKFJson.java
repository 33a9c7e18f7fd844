/*
 * Wraps a ready-made JSON string so it can go wherever an HKFJson is expected; toString returns
 * the same text.
 */
package org.caldedex.lang.entity;

import org.caldedex.lang.HKFJson;

/**
 * 默认json字符 类
 */
public class DefaultHKFJson  implements HKFJson {
    private String str;

    public DefaultHKFJson(String str) {
        this.str = str;
    }

    @Override
    public String getJsonString() {
        return str;
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
