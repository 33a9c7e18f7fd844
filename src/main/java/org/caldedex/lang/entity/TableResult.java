/*
 * Reads a paged table out of the inherited Map payload: the table sits under tableId, its titles
 * under tableId plus "_title", and the paging numbers under fixed keys such as "page", "rows" and
 * "page_count". Order, collection type and content type are plain fields instead. setTableId must
 * be called before getTable or getTableTitles, since both build their keys from it.
 */
package org.caldedex.lang.entity;

import java.util.Map;

import org.caldedex.lang.TableViewBean;
import org.caldedex.tool.collection.MapTool;

/**
 * 表格 执行结果
 */
public class TableResult<E> extends ExecResult<Map<String,Object>> implements TableViewBean<E> {

    private String tableId;
    private String order;
    private String collectionType;
    private String contentType;

    public TableResult() {
    }

    public String getTableId() {
        return tableId;
    }

    public String[] getTableTitles() {
        Map<String,Object> resultData = getResultData();
        // With tableId "users", the titles are read from the key "users_title".
        return MapTool.getStringArray(resultData,tableId +"_title");
    }

    public E getTable() {
        Map<String,Object> resultData = getResultData();
        // Exceptions from MapTool.getObject are printed and turned into a null result.
        try {
            return (E)MapTool.getObject(resultData,tableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    @Override
    public int getPage() {
        // Every paging getter reads the payload afresh, so its values follow whatever map
        // getResultData returns at that moment.
        Map<String,Object> resultData = getResultData();
        return MapTool.getInt(resultData,"page");
    }

    @Override
    public int getRows() {
        Map<String,Object> resultData = getResultData();
        return MapTool.getInt(resultData,"rows");
    }

    @Override
    public int getPageCount() {
        Map<String,Object> resultData = getResultData();
        return MapTool.getInt(resultData,"page_count");
    }

    @Override
    public int getCount() {
        Map<String,Object> resultData = getResultData();
        return MapTool.getInt(resultData,"count");
    }

    @Override
    public int getColumnCount() {
        Map<String,Object> resultData = getResultData();
        return MapTool.getInt(resultData,"column_count");
    }

    @Override
    public boolean getPageDivide() {
        Map<String,Object> resultData = getResultData();
        return MapTool.getBoolean(resultData,"page_divide");
    }

    @Override
    public int getRowCount() {
        Map<String,Object> resultData = getResultData();
        return MapTool.getInt(resultData,"row_count");
    }

    /**
     * Sort order is held on this object, not read from the payload map.
     */
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public String getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(String type) {
        this.collectionType = type;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
