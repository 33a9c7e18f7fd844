/*
 * Registers statement definitions and their data procedures for a database from a list of setting
 * maps. For each map it creates or removes the DBProBean in that database's bean center. It also
 * creates, replaces or removes the matching SqlDataProcedure in the shared DataProcedureCenter,
 * both under the id prefix.name. Subclasses can supply a different default procedure class through
 * getDefaultClass.
 */
package org.caldedex.sql.orm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.log.LogTool;
import org.caldedex.sql.DefaultSqlDataProcedure;
import org.caldedex.sql.SqlDataProcedure;
import org.caldedex.sql.orm.mssql.MSSqlDBProBeanCenter;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.runnable.DataProcedureCenter;

public class DefaultProAPIInit{
	protected DataProcedureCenter dataProcedureCenter = null;
	public DefaultProAPIInit(){
		dataProcedureCenter = DataProcedureCenter.getInstance();
	}
	/**
	 * A null or empty ids array sets up every map; otherwise only maps whose name appears in ids
	 * are set up.
	 */
	public  void setup(String databaseId,List<Map<String,Object>> list,String[] ids){
		for(Map<String,Object> map : list){
			if(ids != null && ids.length != 0 ){
				String name = MapTool.getString(map, "name");
				if(ArrayGetter.getFirstIndex(ids, name)!=-1){
					setup(databaseId,map);
				}
			}else{
				setup(databaseId,map);
			}
		}
	}


	public final void putStrutsName(String databaseId,String strutsName,String typeName) {
		this.getProBeanCenter(databaseId).putStrutsName(strutsName, typeName);
	}

	/**
	 * Falls back to DefaultSqlDataProcedure when no class is given or the class cannot be
	 * instantiated.
	 */
	protected SqlDataProcedure getDefaultDataProcedure(){
		Class<? extends DefaultSqlDataProcedure> c = this.getDefaultClass();
		if(c == null)
			return new DefaultSqlDataProcedure();
		try {
			return (SqlDataProcedure)c.newInstance();
		} catch (Exception e) {
			return new DefaultSqlDataProcedure();
		}
	}

	protected Class<? extends DefaultSqlDataProcedure> getDefaultClass(){
		return null;
	}


	protected void setup(String databaseId,Map<String,Object> map){
		String name = MapTool.getString(map, "name");
		String type = MapTool.getString(map, "type");
		DBProBeanCenter proBeanCenter = getProBeanCenter(databaseId);

		// The same prefix.name id that setById builds, used here for bean removal and for the
		// procedure.
		String id = proBeanCenter.getStrustName(type)+"."+name;
		String sClassName = MapTool.getStringNull(map, "class");
		String declare = MapTool.getStringNull(map, "declare");
		String sql = MapTool.getString(map, "sql");
		String sqlType = MapTool.getString(map, "type_sql","procedure");
		SqlDataProcedure daraProcedure = null;
		Class<?> c = null;
		// The class key picks the procedure: absent means none, empty means the default class, and
		// a name means that class, falling back to the default if instantiation fails. A name that
		// does not resolve to a class leaves no procedure.
		if(sClassName != null){
			if(sClassName.length()<=0){
				daraProcedure = getDefaultDataProcedure();
			}else{
				c = ClassTool.getClass(sClassName, null);
				if(c != null){
					try {
						daraProcedure = (DefaultSqlDataProcedure)c.newInstance();
					}  catch (Exception e) {
						daraProcedure = getDefaultDataProcedure();
					}
				}
			}
		}

		// setById receives the bare name because it adds the prefix itself; without a declare
		// entry, any bean for this id is removed.
		if(declare != null){
			proBeanCenter.setById(type, sqlType, name, sql, declare);
		}else{
			proBeanCenter.removeBean(type, id);
		}

		// Without a procedure, any earlier one under this id is dropped, so rerunning setup keeps
		// the registry in line with the settings.
		if(daraProcedure==null){
			dataProcedureCenter.removeBean(databaseId, id);
		}else{
			daraProcedure.setType(type);
			((DefaultSqlDataProcedure) daraProcedure).setDatabaseId(databaseId);
			daraProcedure.setId(id);
			Map<String,Object> param2 = getParam2(map);
			if(param2 != null)
				daraProcedure.setParam2(param2);
			// The old entry is removed before adding so the new procedure replaces it.
			dataProcedureCenter.removeBean(databaseId, id);
			if(dataProcedureCenter.addBean(databaseId, daraProcedure))
				LogTool.log("SQL", "Register daraProcedure success : "
						+ "{\"databaseId\":\"" + databaseId
						+ "\",\"id\":\"" + id + "\""
						+ ",\"param2\":" + JsonTool.getString(param2) + "}."
						, 5);
		}
	}

	/**
	 * The table_id text is converted with ArrayUtil.getString into the table_id entry of param2;
	 * an empty value yields null, and setup then leaves param2 unset.
	 */
	protected Map<String, Object> getParam2(Map<String, Object> map){
		String sTableNames = MapTool.getString(map, "table_id");
		if(sTableNames.length()>0){
			Map<String,Object> param2 = new HashMap<String,Object>();
			param2.put("table_id", ArrayUtil.getString(sTableNames));
			return param2;
		}
		return null;
	}

	/**
	 * Creates and registers an MSSqlDBProBeanCenter the first time a database id is seen, so later
	 * calls share that instance.
	 */
	private DBProBeanCenter getProBeanCenter(String databaseId){
		DBProBeanCenter proBeanCenter = SqlContext.getDBProBeanCenter(databaseId);
		if(proBeanCenter == null){
			proBeanCenter = new MSSqlDBProBeanCenter();
			SqlContext.addDBProBeanCenter(databaseId, proBeanCenter);
		}
		return proBeanCenter;
	}
}
