/*
 * Holds one table's id and its list of column maps, as stored in HKFTableCenter and read by the
 * analyzer when it looks up column types. The id also serves as the value, the type is always
 * "table", and toString renders both fields as a nested JSON object.
 */
package org.caldedex.sql.hkf;

import java.util.List;
import java.util.Map;

import org.caldedex.sql.DBTableBeanClass;
import org.caldedex.tool.json.JsonTool;

/**
 * 用于作为存入HKFTableCenter的table信息
 * 
 *
 */
public class HKFTableBean implements DBTableBeanClass {

	/**
	 * 表id
	 */
	protected String id;
	/**
	 * 所有字段信息
	 */
	protected List<Map<String, Object>> columns;

	public final List<Map<String, Object>> getColumns() {
		return columns;
	}

	/**
	 * The cast only retypes the reference, so the caller's list itself is stored.
	 */
	public final void setColumns(List<? extends Map<String, ?>> columns) {
		this.columns = (List<Map<String, Object>>) (List) columns;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return id;
	}

	public String getType() {
		return "table";
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"DBTableBean\":");
		sb.append("{");
		sb.append("\"id\":");
		sb.append(JsonTool.getString(id));
		sb.append(",");
		sb.append("\"columns\":");
		sb.append(JsonTool.getString(columns));
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}

}
