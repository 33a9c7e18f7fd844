/*
 * Keeps registered DBProBean definitions per type name and turns a lookup plus caller parameters
 * into a map describing the statement to run. Before a procedure bean is added with setById, its
 * declared parameter list must be stored with putProBaseDeclare under the bare procedure name. The
 * type's id prefix comes from putStrutsName, or else the default role name. setById parses the
 * column text with the columns maker, builds the bean with the field maker, and stores it under
 * prefix.id, replacing any earlier bean with that id. getSqlById later reads that bean back and
 * binds each column to a parameter value or its default.
 */
package org.caldedex.sql.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.util.context.DatabaseBasic;

/**
 * 存储过程bean中心
 * @see DefaultDBProBean
 *
 */
public abstract class DBProBeanCenter extends DatabaseBasic<DBProBean>{
	/**
	 * Maps a type name to the prefix put in front of bean ids; filled by putStrutsName and read by
	 * getStrustName.
	 */
	private Map<String,String> proUsersMap = new HashMap<String,String>();
	/**
	 * Declared parameter rows per bare procedure name; setById rejects a procedure-type bean whose
	 * name has no entry here.
	 */
	private Map<String,List<Map<String,Object>>> proBaseDeclare = new HashMap<String,List<Map<String,Object>>>();
	private String defautlDBRoleName;
	private DBProBeanFieldMaker fieldMaker = new  DBProBeanFieldMaker();
	private DBProBeanColumnsMaker columnsMaker = new  DBProBeanColumnsMaker();


	protected DBProBeanCenter(){

	}

	public boolean setById(String typeName, String sqlType, String id,
			String sql, String strColumns) {
		List<Map<String,Object>> baseDeclare  = null;
		// Only procedure beans need a stored declaration; for other types baseDeclare stays null,
		// so the columns come from strColumns alone.
		if(DBProBean.TYPE_PROCEDURE.equals(sqlType)) {
			baseDeclare = proBaseDeclare.get(id);
			if(baseDeclare == null) {
				LogTool.log("SQL", "Add DBProBean failed , procedute name : "+id+" is invalid.", 6);
				return false;
			}
		}

		// The id is qualified only after the declaration lookup, so proBaseDeclare keys are bare
		// names while stored beans use prefix.name.
		id = this.getStrustName(typeName)+"."+id;
		if(isExists(typeName, id)){
			removeBean(typeName, id);
		}
		// An empty stored declaration yields an empty column list, which makes the bean a
		// no-parameter call.
		List<Map<String,Object>> columns = this.getColumnsMaker().makeColumns(baseDeclare,strColumns);
		DBProBean bean = this.getFieldMaker().createDBProBean(id,sqlType,sql,columns);
		this.addBean(typeName, bean);
		LogTool.log("SQL", "Add DBProBean success : type name = "+typeName+",bean = "+bean, 6);
		return true;
	}




	public void putProBaseDeclare(String proName,List<Map<String,Object>> declares) {
		if(proName != null)
			proBaseDeclare.put(proName, declares);
	}

	@Override
	public Class<DBProBean> getTClass() {
		return DBProBean.class;
	}

	/**
	 * Returns result_flag false with a msg when the bean is unknown or a required parameter is
	 * missing. Otherwise it returns result_flag true plus either no_params and sql, or prepare,
	 * sql and condition_columns, with one copied row per bean column and its value set.
	 */
	public  Map<String,Object> getSqlById(String typeName,String id,Map<?,?> parameters){
		Map<String,Object> returnMap = new HashMap<String,Object>();
		DBProBean bean = getBean(typeName,id);
		if(bean == null){
			returnMap.put("result_flag", false);
			returnMap.put("msg", "invalid bean,typeName = "+typeName+",id = "+id);
			LogTool.log("SQL", "Get sql map failed,invalid bean,typeName = "+typeName+",id = "+id, 2);
			return returnMap;
		}
		returnMap.put("type", bean.getType());
		returnMap.put("id", id);
		returnMap.put("msg", "true");
		if(bean.getNoParameters()){
			returnMap.put("result_flag", true);
			returnMap.put("no_params", true);
			returnMap.put("sql", bean.getSql());
			return returnMap;
		}
		List<Map<String,Object>> columns = bean.getColumns();
		returnMap.put("prepare", true);
		returnMap.put("sql", bean.getSql());
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object>  row = null;
		String columnId = null;
		Object value = null;
		boolean canEmpty = true;
		for(int i = 0; i < columns.size(); i++){
			// Each column row is copied so that writing value does not change the bean's stored
			// columns between calls.
			row = new HashMap<String,Object>(MapUtil.cast(columns.get(i)));
			columnId = MapTool.getString(row, "id");
			// The strSql and strDeclare rows built for sp_executesql already carry their value and
			// are passed through unchanged.
			if((!columnId.equals("strDeclare"))
					&& (!columnId.equals("strSql"))){
					value = MapTool.getObject(parameters, columnId);
					// A missing parameter fails the whole call when the column's empty flag is
					// false; otherwise default_value is used, which may itself be null.
					if(value == null){
						canEmpty = MapTool.getBoolean(row, "empty");
						if(!canEmpty){
							returnMap.put("result_flag", false);
							returnMap.put("msg", "null value : "+columnId);
							LogTool.log("SQL", "getSqlById failed the id "+id+"'s parameter "+columnId+" can not be null.", 2);
							return returnMap;
						}else{
							value = MapTool.getObject(row, "default_value");
						}
					}

					row.put("value",value);
					list.add(row);
			}else{
				list.add(row);
			}
		}

		returnMap.put("result_flag", true);
		returnMap.put("condition_columns", list);
		return returnMap;
	}

	/**
	 * Passes the default role name as the fallback for a type with no registered prefix.
	 */
	public String getStrustName(String typeName) {
		return MapTool.getString(proUsersMap, typeName,this.getDefautlDBRoleName());
	}

	/**
	 * Note the argument order: the map is keyed by typeName and holds strutsName.
	 */
	public void putStrutsName(String strutsName, String typeName) {
		proUsersMap.put(typeName,strutsName);
	}

	public void setDefautlDBRoleName(String defautlDBRoleName) {
		this.defautlDBRoleName = defautlDBRoleName;
	}

	public String getDefautlDBRoleName() {
		return defautlDBRoleName;
	}



	public abstract String getProBaseDeclareSql();
	public abstract void setupProBaseDeclareAsDefault(String procedureId,String... tableNames);


	public DBProBeanFieldMaker getFieldMaker() {
		return fieldMaker;
	}


	public void setFieldMaker(DBProBeanFieldMaker fieldMaker) {
		this.fieldMaker = fieldMaker;
	}


	public DBProBeanColumnsMaker getColumnsMaker() {
		return columnsMaker;
	}


	public void setColumnsMaker(DBProBeanColumnsMaker columnsMaker) {
		this.columnsMaker = columnsMaker;
	}
}
