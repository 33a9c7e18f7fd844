/*
 * Registers configuration entries, each a map with name, type, sql, declare, class, type_sql and
 * table_id, into a database's bean center and into the shared DataProcedureCenter. Each entry adds
 * or removes its bean in the center and adds or removes its procedure handler under the same
 * prefixed id. A center that does not yet exist for a database is created on first use as an
 * MSSqlDBProBeanCenter and stored in SqlContext.
 */
package org.caldedex.util.sql.orm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.ClassTool;
import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.runnable.DataProcedureCenter;
import org.caldedex.util.sql.DefaultSqlDataProcedure;
import org.caldedex.util.sql.SqlDataProcedure;
import org.caldedex.util.sql.SqlLoger;
import org.caldedex.util.sql.orm.mssql.MSSqlDBProBeanCenter;

/**
 * 将存储过程配置注册到存储过程中心和驱动中心
 *
 */
public class DefaultProAPIInit {
	/**
	 * 存储过程驱动中心
	 */
	protected DataProcedureCenter dataProcedureCenter;
	
	public DefaultProAPIInit() {
		super();
		this.dataProcedureCenter = DataProcedureCenter.getInstance();
	}
	
	/**
	 * 注册存储过程配置
	 * @param databaseId 数据库id
	 * @param list 已经转换成map集合的
	 * @param ids 需要注册的名称,为空时全部注册
	 */
	public void setup(final String databaseId,List<Map<String, Object>> list,String[] ids){
		
		for(Iterator<Map<String, Object>> it = list.iterator();it.hasNext();){
			Map<String, Object> map = it.next();
			// A null or empty ids array registers every entry; otherwise only entries whose name
			// is listed are registered.
			if(ids == null || ids.length==0){
				this.setup(databaseId, map);
			}else{
				
				String name = MapTool.getString(map, "name");
				
				if(ArrayGetter.getFirstIndex(ids, name) != -1)
					this.setup(databaseId, map);
			}
			
		}
	}
	
	protected Class<? extends DefaultSqlDataProcedure> getDefaultClass(){
		return null;
	}
	
	public final void putStrutsName(final String databaseId,String strutsName,String typeName){
		this.getProBeanCenter(databaseId).putStrutsName(strutsName, typeName);
	}
	
	protected void setup(final String databaseId,Map<String, Object> map) {
		
		String name = MapTool.getString(map, "name");
		String type = MapTool.getString(map, "type");

		// Only entries whose type equals the database id have their handler's type set to that id.
		boolean APIType = type.equals(databaseId);
		
		DBProBeanCenter proBeanCenter = this.getProBeanCenter(databaseId);
	
		// Same prefix rule as setById, so the handler and the bean share one id.
		String id = proBeanCenter.getStrustName(type) + "." + name;
		
		String sClassName = MapTool.getStringNull(map, "class");
		
		String declare = MapTool.getStringNull(map, "declare");
		
		String sql = MapTool.getString(map, "sql");
		
		// type_sql defaults to procedure, which needs stored declarations before the bean can be
		// registered.
		String sqlType = MapTool.getString(map, "type_sql","procedure");
		
		SqlDataProcedure daraProcedure = null;
		Class<?> c = null;
		
		// No class key leaves no handler and an empty class uses the default handler. A class
		// lookup that returns null also leaves none, and a class that cannot be instantiated or
		// cast falls back to the default.
		if(sClassName != null){
			if(sClassName.length()<=0){
				daraProcedure = this.getDefaultDataProcedure();
				
			}else{
				c = ClassTool.getClass(sClassName, null);
				if(c!=null){
					try {
						daraProcedure = (DefaultSqlDataProcedure) c.newInstance();
					} catch (Exception e) {
						daraProcedure = this.getDefaultDataProcedure();
					}
				}
			}
		}
		

		// An entry without declare removes any earlier bean with this id instead of registering
		// one.
		if(declare!=null)
			proBeanCenter.setById(type, sqlType,id, sql, declare);
		else
			proBeanCenter.removeBean(type, id);
		
		if(daraProcedure == null){
			dataProcedureCenter.removeBean(databaseId, id);
		}else{
			if(APIType){
				daraProcedure.setType(databaseId);
			}
			daraProcedure.setId(id);
			
			Map<String, Object> param2 = this.getParam2(map);
			if(param2!=null){
				daraProcedure.setParam2(param2);
			}
			// The old handler is removed first, so a reloaded entry replaces it.
			dataProcedureCenter.removeBean(databaseId, id);
			if(dataProcedureCenter.addBean(databaseId, daraProcedure)){
				SqlLoger.logs("Register daraProcedure success : {\"databaseId\":\""+databaseId+"\",\"id\":\""+id+"\",\"param2\":"+JsonTool.getString(param2)+"}.",LogTool.INFO);
			}
		}	
	}
	
	protected SqlDataProcedure getDefaultDataProcedure(){
		Class<? extends DefaultSqlDataProcedure> c = this.getDefaultClass();
		// With no default class, or one that fails to instantiate, a plain DefaultSqlDataProcedure
		// is used.
		if(c==null)
			return new DefaultSqlDataProcedure();
		else {
			try {
				return c.newInstance();
			} catch (Exception e) {
				return new DefaultSqlDataProcedure();
			}
		}
	}
	
	protected Map<String, Object> getParam2(Map<String, Object> map){
		String sTableNames = MapTool.getString(map, "table_id");
		// A non-empty table_id is converted by ArrayUtil.getString and stored under table_id; an
		// empty one returns null, so no param2 is set.
		if(sTableNames.length()>0){
			Map<String, Object> param2 = new HashMap<String, Object>();
			param2.put("table_id", ArrayUtil.getString(sTableNames));
			return param2;
		}
		return null;
	}

	private DBProBeanCenter getProBeanCenter(final String databaseId){
		DBProBeanCenter proBeanCenter = SqlContext.getDBProBeanCenter(databaseId);
		if(proBeanCenter == null){
			proBeanCenter = new MSSqlDBProBeanCenter();
			SqlContext.addDBProBeanCenter(databaseId, proBeanCenter);
		}
		return proBeanCenter;
	}
}
