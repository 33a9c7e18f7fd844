/*
 * Query bean that adds an id to the inherited parameters. toString builds JSON of the form
 * {"id":...,"parameters":...} and uses JsonTool to encode both values.
 */
package org.caldedex.sql.hkf.mssql;

import org.caldedex.lang.IdIndex;
import org.caldedex.lang.entity.DefaultHKFParameters;
import org.caldedex.tool.json.JsonTool;

/**
 * 一个JSON查询bean: id和它的参数(action, table, where ...)
 */
public class MSSqlHKFBean extends DefaultHKFParameters<Object> implements IdIndex {

	private String id;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return new StringBuilder("{\"id\":").append(JsonTool.getString(id)).append(",\"parameters\":")
				.append(JsonTool.getString(getParameters())).append("}").toString();
	}
}
