package org.caldedex.lang;

/**
 * 字符表示类
 */
public interface StringValuable {
    /**
     * 返回自身的字符串形式
     * @return 字符串
     */
    public abstract String getStringValue();
}
