/*
 * Holds one table's id and column list as a DBTableBeanClass; it reports the id as its value and
 * the fixed type "table".
 */
package org.caldedex.util.sql.hkf;

import java.util.List;
import java.util.Map;

import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.sql.DBTableBeanClass;

/**
 * 数据表
 */
public class HKFTableBean implements DBTableBeanClass{
	
	protected String id;
	
	protected List<Map<String,Object>> columns;
	
	/**
	 * @return 字段列表
	 */
	@Override
	public final List<Map<String,Object>> getColumns() {
		return columns;
	}

	/**
	 * 设置字段列表
	 */
	@Override
	public final void setColumns(List<? extends Map<String, ?>> columns) {
		// Stores the caller's list reference itself through an unchecked cast, so later changes to
		// that list show through getColumns.
		this.columns = (List<Map<String,Object>>)columns;
	}

	/**
	 * 获取ID
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * 设置ID
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getValue() {
		return id;
	}
	
	@Override
	public String getType(){
		return "table";
	}

	@Override
	public String toString() {
		// Builds JSON of the form {"DBTableBean":{"id":...,"columns":...}}, and JsonTool renders
		// both values.
		return new StringBuilder("{\"")
			.append("DBTableBean").append("\":{")
			.append("\"").append("id").append("\":").append(JsonTool.getString(id)).append(",")
			.append("\"").append("columns").append("\":").append(JsonTool.getString(columns)).append("}")
			.append("}")
			.toString();
	}

}
