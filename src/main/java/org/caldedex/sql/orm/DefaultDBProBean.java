/*
 * Holds the settings of one statement definition: id, type, SQL text, parameter columns, table
 * names, content types and collection type, each set through a setter after the id is given to the
 * constructor.
 */
package org.caldedex.sql.orm;

import java.util.List;
import java.util.Map;

public class DefaultDBProBean implements DBProBean{
	protected String id;
	protected List<Map<String,Object>> columns;
	protected String type;
	protected String[] tableNames;
	protected String[] returnTypes;
	protected String sql;
	protected String collectionType;


	public DefaultDBProBean(String id){
		this.id = id;
	}

	@Override
	public String getSql() {
		return sql;
	}

	public void setSql(String sql){
		this.sql = sql;
	}

	@Override
	public final List<Map<String,Object>> getColumns() {
		return columns;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type){
		this.type = type;
	}

	@Override
	public void setColumns(List<? extends Map<String, ? extends Object>> columns){
		this.columns = (List<Map<String,Object>>)columns;
	}

	@Override
	public String[] getTableNames() {
		return tableNames;
	}

	public void setTableNames(String... tableNames) {
		this.tableNames = tableNames;
	}

	/**
	 * The bean counts as having no parameters when columns is null or empty; getSqlById uses this
	 * to skip parameter binding.
	 */
	@Override
	public boolean getNoParameters() {
		if(this.columns == null || this.columns.size() == 0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public String[] getContentTypes() {
		return this.returnTypes;
	}

	public void setContentTypes(String... returnTypes) {
		this.returnTypes = returnTypes;
	}

	@Override
	public String getCollectionType() {
		return this.collectionType;
	}

	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}
}
