/*
 * Holds a result made of several tables and walks it like a cursor. The result data is a map from
 * table id to table, and the arrays of titles, ids, collection types and content types are indexed
 * by the current table position. nextTable moves to the following table and resets the row
 * position, nextRow advances within the current table, and get reads a cell of the current row by
 * column name or position. getJsonString serializes the status fields, titles, type lists and the
 * whole data map.
 */
package org.caldedex.lang.entity;

import java.util.Map;

import org.caldedex.tool.PageTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.json.JsonTool;

public class TablesResult extends TableResult<Object> {
	/**
	 * 表标题
	 */
	private String tablesTitles[][];

	/**
	 * 表名
	 */
	private String tableIds[];

	/**
	 * 集合类型
	 */
	private String collectionTypes[];

	/**
	 * 内容类型
	 */
	private String contentTypes[];

	/**
	 * 表索引
	 */
	private int tableIndex;

	/**
	 * 行索引, 第一次nextRow()之前在第一行之前
	 */
	private int rowIndex = -1;

	@Override
	public String[] getTableTitles() {
		// Each per-table getter returns null rather than throwing when its array is unset or has
		// no entry at tableIndex, so the arrays may have different lengths.
		if (tablesTitles != null && tablesTitles.length > tableIndex) {
			return tablesTitles[tableIndex];
		} else {
			return null;
		}
	}

	@Override
	public String getTableId() {
		if (tableIds != null && tableIds.length > tableIndex) {
			return tableIds[tableIndex];
		} else {
			return null;
		}
	}

	@Override
	public String getCollectionType() {
		if (collectionTypes != null && collectionTypes.length > tableIndex) {
			return collectionTypes[tableIndex];
		} else {
			return null;
		}
	}

	@Override
	public String getContentType() {
		if (contentTypes != null && contentTypes.length > tableIndex) {
			return contentTypes[tableIndex];
		} else {
			return null;
		}
	}

	@Override
	public int getRowCount() {
		Object table = getTable();
		if (table == null) {
			return 0;
		}

		return PageTool.size(table);
	}

	public void setTableIds(String[] tableIds) {
		this.tableIds = tableIds;
	}

	public void setTablesTitles(String[][] tablesTitles) {
		this.tablesTitles = tablesTitles;
	}

	public void setCollectionTypes(String[] collectionTypes) {
		this.collectionTypes = collectionTypes;
	}

	public void setReturnTypes(String[] returnTypes) {
		this.contentTypes = returnTypes;
	}

	public String[][] getTablesTitles() {
		return this.tablesTitles;
	}

	@SuppressWarnings("unchecked")
	public Object[] getTables() {
		// Builds one entry per result_count by looking up tableIds[i] in the data map, and returns
		// null when the count is zero or no ids are set. tableIds must hold at least result_count
		// entries.
		if (getResult_count() > 0 && tableIds != null && tableIds.length > 0) {
			Object[] res = new Object[getResult_count()];
			for (int i = 0; i < getResult_count(); i++) {
				res[i] = ((Map<String, Object>) resultData).get(tableIds[i]);
			}

			return res;
		}
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getTable() {
		String tableId = getTableId();
		return ((Map<String, Object>) getResultData()).get(tableId);
	}

	public boolean nextTable() {
		if (tableIds == null) {
			return false;
		}
		// tableIndex starts at 0, so the first table is current without any call. With three ids,
		// two calls move it to 1 and then 2, and the third call returns false and leaves it at 2.
		// Each switch puts rowIndex back before the first row.
		if (tableIndex < tableIds.length - 1) {
			tableIndex++;
			rowIndex = -1;
			return true;
		} else {
			return false;
		}
	}

	public boolean nextRow() {
		int size = getRowCount();
		// With three rows, successive calls move rowIndex from -1 to 0, 1 and 2. The fourth call
		// sees 2 + 1 >= 3 and returns false without moving.
		if (rowIndex + 1 >= size) {
			return false;
		} else {
			rowIndex++;
			return true;
		}
	}

	public Object get(String key) {
		Object table = getTable();
		int column = -1;
		// The column position is resolved from the current table's titles and passed along with
		// the key itself. rowIndex stays -1 until nextRow has been called.
		column = ArrayGetter.getFirstIndex(getTableTitles(), key);
		return PageTool.getValueAt(table, rowIndex, column, key);
	}

	public Object get(int column) {
		Object table = getTable();
		String columnName = ArrayGetter.get(getTableTitles(), column);
		return PageTool.getValueAt(table, rowIndex, column, columnName);
	}

	@Override
	@SuppressWarnings("unchecked")
	public String getJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder("{\"id\":").append(JsonTool.getString(getId())).toString());
		sb.append(new StringBuilder(",\"status\":").append(JsonTool.getString(getStatus())).toString());
		sb.append(new StringBuilder(",\"msg\":").append(JsonTool.getString(getMessage())).toString());
		sb.append(new StringBuilder(",\"use_time\":").append(JsonTool.getString(getUse_time())).toString());
		sb.append(new StringBuilder(",\"update_count\":").append(JsonTool.getString(getUpdate_count())).toString());
		sb.append(new StringBuilder(",\"effects\":").append(JsonTool.getString(getEffects())).toString());
		sb.append(new StringBuilder(",\"tablesTitles\":").append(JsonTool.getString(this.getTablesTitles())).toString());
		sb.append(new StringBuilder(",\"result_count\":").append(JsonTool.getString(getResult_count())).toString());

		// The types are joined with commas into one JSON string, not an array, so {"list","map"}
		// becomes "list,map". A null array gives an empty string.
		sb.append(",\"collectionTypes\":\"");

		if (collectionTypes != null) {
			for (int i = 0; i < collectionTypes.length; i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(collectionTypes[i]);
			}
		}

		sb.append("\"");

		sb.append(",\"contentTypes\":\"");
		if (contentTypes != null) {
			for (int i = 0; i < contentTypes.length; i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(contentTypes[i]);
			}
		}
		sb.append("\"");

		Map<String, Object> map = (Map<String, Object>) getResultData();
		sb.append(new StringBuilder(",\"result_data\":").append(JsonTool.getString(map)).toString());

		sb.append("}");

		return sb.toString();
	}
}
