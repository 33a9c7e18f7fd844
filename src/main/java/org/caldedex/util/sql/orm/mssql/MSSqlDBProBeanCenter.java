/*
 * Loads SQL Server stored-procedure parameter declarations and registers them with the base class.
 * setupProBaseDeclareAsDefault builds a catalog query from getProBaseDeclareSql, optionally
 * narrowed to given procedure names. It runs the query on the chosen database and passes the rows
 * to setupProBaseDeclareAsList. That method groups the rows by procedure name and hands each group
 * to putProBaseDeclare.
 */
package org.caldedex.util.sql.orm.mssql;

import java.util.List;
import java.util.Map;

import org.caldedex.tool.MapTool;
import org.caldedex.tool.function.AggregateToolkit;
import org.caldedex.util.sql.orm.DBProBeanCenter;
import org.caldedex.util.sql.orm.DefaultSqlExec;
import org.caldedex.util.sql.orm.SqlContext;
import org.caldedex.util.sql.orm.SqlExec;

public class MSSqlDBProBeanCenter extends DBProBeanCenter {
	
	public MSSqlDBProBeanCenter(){
		this.setDefautlDBRoleName("dbo");
	}
		
	/**
	 * Returns one row per parameter of each procedure object (type 'P') not shipped with the
	 * server, with the type name and is_output cast to int. The text ends inside the where clause,
	 * so callers can append further and-conditions.
	 */
	@Override
	public String getProBaseDeclareSql(){
		StringBuilder sb = new StringBuilder();
		sb.append("select o.name,\n");
		sb.append("p.name id,\n");
		sb.append("t.name jdbc_type,\n");
		sb.append("cast(p.is_output as int) is_output\n");
		sb.append("from sys.objects o,\n");
		sb.append("sys.parameters p,\n");
		sb.append("sys.systypes t\n");
		sb.append("where o.type = 'P'\n");
		sb.append("and o.is_ms_shipped = 0\n");
		sb.append("and t.status = 0\n");
		sb.append("and o.object_id = p.object_id\n");
		sb.append("and p.system_type_id = t.xtype\n");
		return sb.toString();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setupProBaseDeclareAsList(List<Map<String, Object>> list){
		AggregateToolkit tool= new AggregateToolkit(2);
		// Groups the rows by name, gathering each row's id, jdbc_type and is_output under a
		// declares entry, so the loop below sees one map per procedure.
		list = tool.group(list, "name", null, "declares,[id,jdbc_type,is_output],put");
		for(Map<String, Object> pro : list){
			this.putProBaseDeclare(MapTool.getString(pro, "name"), MapTool.getMapList(pro, "declares", Object.class));
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setupProBaseDeclareAsDefault(String databaseId, String... proNames){
		SqlExec exec = SqlContext.getSqlExec(databaseId, new DefaultSqlExec());
		Object[] values = null;
		StringBuilder sb = new StringBuilder();
		// Each name gets its own placeholder and becomes a bind value, e.g. two names yield "and
		// o.name in (?,?)" with values holding both names.
		if(proNames != null && proNames.length > 0){
			values = proNames;
			for(int i = 0; i < proNames.length; i++){
				if(i == 0){
					sb.append(this.getProBaseDeclareSql());
					sb.append("\n\tand o.name in (");
				}else{
					sb.append(",");
				}
				sb.append("?");
			}
		}
		// A null or empty name array leaves sb empty, so every user procedure is loaded and values
		// stays null.
		if(sb.length() == 0){
			sb.append(this.getProBaseDeclareSql());
		}else{
			sb.append(")");
		}
		List<Map<String,Object>> list = (List<Map<String,Object>>)exec.queryTable(databaseId, sb.toString(), values, null).getTable();
		this.setupProBaseDeclareAsList(list);
	}
	
}
