/*
 * Declares the read side of a paged table result: paging numbers, counts, titles and sort order,
 * on top of the id, JSON, view, content-type and collection-type contracts.
 */
package org.caldedex.lang;

/**
 * 表格页面bean顶级接口
 */
public interface TableViewBean<T>  extends IdIndex, HKFJson, ViewBean<T>,ContentType,CollectionType{
    /**
     * 得到当前页号从1开始
     * @return 页号
     */
    public abstract int getPage();

    public abstract int getRows();

    public abstract int getPageCount();

    public abstract  int getCount();

    public abstract  int getColumnCount();

    public abstract  boolean getPageDivide();

    public abstract String[] getTableTitles();

    public abstract int getRowCount();

    public abstract String getOrder();
}
