/*
 * Loads the parameter declarations of user stored procedures from SQL Server's catalog views and
 * registers them per procedure. getProBaseDeclareSql yields a query with one row per parameter
 * (procedure name, parameter name, type name, output flag). setupProBaseDeclareAsDefault may
 * narrow that query to given procedure names, runs it through the SqlExec for the database and
 * passes the rows to setupProBaseDeclareAsList, which groups them by procedure and calls
 * putProBaseDeclare once for each.
 */
package org.caldedex.sql.orm.mssql;

import java.util.List;
import java.util.Map;

import org.caldedex.sql.orm.DBProBeanCenter;
import org.caldedex.sql.orm.DefaultSqlExec;
import org.caldedex.sql.orm.SqlContext;
import org.caldedex.sql.orm.SqlExec;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.function.AggregateToolkit;

/**
 * MS SqlServer的data-base-pro-bean(bean的表结构)辅助类
 *
 *
 */
public class MSSqlDBProBeanCenter extends DBProBeanCenter {

	public MSSqlDBProBeanCenter() {
		// SQL Server's default schema name is used as the default role.
		this.setDefautlDBRoleName("dbo");
	}

	@Override
	public String getProBaseDeclareSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("select o.name,\n");
		sb.append("p.name id,\n");
		sb.append("t.name jdbc_type,\n");
		sb.append("cast(p.is_output as int) is_output\n");
		sb.append("from sys.objects o,\n");
		sb.append("sys.parameters p,\n");
		sb.append("sys.systypes t\n");
		sb.append("where o.type = 'P'\n");//是存储
		sb.append("and o.is_ms_shipped = 0\n");//不能是系统对象
		sb.append("and t.status = 0\n");//不能是系统类型
		sb.append("and o.object_id = p.object_id\n");
		sb.append("and p.system_type_id = t.xtype\n");
		return sb.toString();
	}

	@SuppressWarnings("unchecked")

	public void setupProBaseDeclareAsList(List<Map<String,Object>> list) {
		// 按存储名称分组，参数声明放入declares
		list = (List<Map<String,Object>>)
				new AggregateToolkit(2)
					.group(list,
						"name",
						null,
						"declares,[id,jdbc_type,is_output],put"
					);
		for(Map<String,Object> pro : list) {
			putProBaseDeclare(MapTool.getString(pro,"name"), MapTool.getMapList(pro,"declares"));
		}
	}

	@Override
	public void setupProBaseDeclareAsDefault(String databaseId, String... proNames) {
		SqlExec sqlExec = SqlContext.getSqlExec(databaseId, new DefaultSqlExec());
		Object[] values = null;
		StringBuilder sb = new StringBuilder();

		// Null or empty proNames leaves sb empty and values null, so the unfiltered query runs;
		// two names give "... and o.name in (?,?)" with the names bound in order.
		if(proNames != null && proNames.length > 0) {
			values = proNames;
			for(int i=0;i<proNames.length;i++) {
				if(i == 0) {
					sb.append(getProBaseDeclareSql());
					sb.append("\n\tand o.name in (");
				} else {
					sb.append(",");
				}
				sb.append("?");
			}
		}
		if(sb.length() == 0) {
			sb.append(getProBaseDeclareSql());
		} else {
			sb.append(")");
		}

		@SuppressWarnings("unchecked")
		List<Map<String,Object>> list = (List<Map<String,Object>>)sqlExec.execTable(databaseId, sb.toString(), values, null).getTable();
		setupProBaseDeclareAsList(list);
	}
}
