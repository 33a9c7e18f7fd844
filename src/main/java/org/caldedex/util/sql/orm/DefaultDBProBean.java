package org.caldedex.util.sql.orm;

import java.util.List;
import java.util.Map;

/**
 * Holds one registered bean: its id, type, sql, parameter columns and optional table names,
 * content types and collection type, all filled in through setters.
 */
public class DefaultDBProBean implements DBProBean{

	protected String id;
	
	protected List<Map<String, Object>> columns;
	
	protected String type;
	
	protected String[] tableNames;
	
	protected String[] returnTypes;
	
	protected String sql;
	
	protected String collectionType;

	public DefaultDBProBean(String id) {
		super();
		this.id = id;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
	
	public final List<Map<String, Object>> getColumns() {
		return columns;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	
	public void setColumns(List<? extends Map<String, ?>> columns) {
		// Unchecked cast; the stored list is the caller's own object, so later changes to it show
		// through getColumns.
		this.columns = (List<Map<String, Object>>)columns;
	}

	public String[] getTableNames() {
		return tableNames;
	}

	public void setTableNames(String... tableNames) {
		this.tableNames = tableNames;
	}

	@Override
	public boolean getNoParameters() {
		// A null or empty column list means the sql runs without parameters; getSqlById branches
		// on this.
		if(this.columns == null || this.columns.size() == 0) return true;
		return false;
	}

	@Override
	public String[] getContentTypes() {
		return returnTypes;
	}

	public void setContentTypes(String... returnTypes) {
		this.returnTypes = returnTypes;
	}
	

	@Override
	public String getCollectionType() {
		return collectionType;
	}
	
	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}

}
