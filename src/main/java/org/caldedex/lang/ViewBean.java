package org.caldedex.lang;

/**
 * 页面内容顶级类
 */
public interface ViewBean<T> {

    /**
     * 得到表格
     * @return 表格
     */
    T getTable();

}
