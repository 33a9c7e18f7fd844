/*
 * Builds a DBProBean from an id, type, SQL text and parsed columns, choosing the concrete bean by
 * type and then filling in its SQL and columns. It writes an index key into each column giving its
 * placeholder position. It may also insert two extra leading columns, so the passed list is
 * changed in place and is the list the bean then holds.
 */
package org.caldedex.sql.orm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.caldedex.log.LogTool;
import org.caldedex.sql.dynamic.DynamicProcedureBean;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.collection.MapTool;

public class DBProBeanFieldMaker {
	/**
	 * Types other than dynamic, sql and procedure_sql, including null, produce a procedure bean;
	 * setFields may still change the type afterwards.
	 */
	public DBProBean createDBProBean(String id, String sqlType, String sql,List<Map<String, Object>> columns){
		DefaultDBProBean bean;
		if(DBProBean.TYPE_DYNAMIC.equals(sqlType)){
			bean = new DynamicProcedureBean(id);
			bean.setType(DBProBean.TYPE_DYNAMIC);
		}else if(DBProBean.TYPE_SQL.equals(sqlType)){
			bean = new DefaultDBProBean(id);
			bean.setType(DBProBean.TYPE_SQL);
		}else if(DBProBean.TYPE_PROCEDURE_SQL.equals(sqlType)){
			bean = new DefaultDBProBean(id);
			bean.setType(DBProBean.TYPE_PROCEDURE_SQL);
		}else{
			bean = new DefaultDBProBean(id);
			bean.setType(DBProBean.TYPE_PROCEDURE);
		}
		this.setFields(bean,sqlType,sql,columns);
		return bean;
	}

private void setFields(DefaultDBProBean bean, String sqlType, String sql,
		List<Map<String, Object>> columns) {
	if(bean == null){
		return ;
	}
	String id = bean.getId();
	// With no columns the bean is a no-parameter call: either the given SQL, or { call id() }
	// built from the qualified id.
	if(columns == null
			|| columns.size() == 0){
		LogTool.log("SQL", "no_parameters procedure_sql:"+id, 6);
		if(StringTool.isEmpty(sql)){
			bean.setSql("{ call "+id+"() }");
		}else{
			bean.setSql(sql);
		}
		bean.setColumns(null);
		return;
	}

	// Without SQL text a JDBC call escape is built with one ? per column; for example, three
	// columns give { call id(?,?,?)}.
	if(StringTool.isEmpty(sql)){
		StringBuilder sb = new StringBuilder();
		sb.append("{ call "+id+"(");
		for(int i = 0; i < columns.size(); i++){
			if(i != 0){
				sb.append(",");
			}

			sb.append("?");
			columns.get(i).put("index", i + 1);//the call's placeholders are positional
		}
		sb.append(")}");
		bean.setSql(sb.toString());

	}else{
		boolean preFlag = false;
		// Named @ parameters with no ? placeholders, or any output column, route the statement
		// through sp_executesql.
		if(sql.indexOf("@") != -1
				&& sql.indexOf("?") == -1){
			preFlag = true;
		}
		Map<String,Object> column;
		if(!preFlag){
			for(Iterator<Map<String,Object>> iterator = columns.iterator();iterator.hasNext();){
				column = iterator.next();
				if(MapTool.getInt(column, "is_output") >= 1){
					preFlag = true;
					break;
				}
			}
		}

		if(preFlag){
			StringBuilder sbDeclare = new StringBuilder();
			StringBuilder sbSql = new StringBuilder();
			// sp_executesql takes the statement and the declaration as parameters 1 and 2, so the
			// real columns are numbered from 3.
			sbSql.append("{ call sp_executesql (?,?");
			int index = 3;
			for(Iterator<Map<String,Object>> iterator = columns.iterator();iterator.hasNext();){
				column = iterator.next();
				column.put("index", index++);
				//參數
				if(sbDeclare.length() != 0){
					sbDeclare.append(",");
				}
				sbSql.append(",?");
				sbDeclare.append("@"+MapTool.getString(column,"id")+" "+MapTool.getString(column, "jdbc_type"));
				//out
				if(MapTool.getInt(column, "is_output") >= 1){
					sbDeclare.append(" output");
				}
			}
			int k = 0;
			// Each ? in the statement is renamed to the @id of the column at the same position.
			// For example, select * from t where a=? and b=? with columns a int and b int output
			// gives text a=@a and b=@b, declaration @a int,@b int output, and SQL { call
			// sp_executesql (?,?,?,?)}.
			while(sql.indexOf("?") != -1 && k < columns.size()){
				sql = sql.replaceFirst("\\?","@"+MapTool.getString(columns.get(k),"id"));
				k++;
			}
			// The two rows are inserted at the front so column order matches placeholder order;
			// getSqlById passes them through with their preset value.
			Map<String,Object> column0 = new HashMap<String,Object>();
			column0.put("id", "strSql");
			column0.put("jdbc_type", "nvarchar(4000)");
			column0.put("value", sql);
			column0.put("index", 1);
			columns.add(0,column0);
			column0 = new HashMap<String,Object>();
			column0.put("id", "strDeclare");
			column0.put("jdbc_type", "nvarchar(4000)");
			column0.put("value", sbDeclare.toString());
			column0.put("index", 2);
			columns.add(1,column0);
			sbSql.append(")}");
			bean.setSql(sbSql.toString());
			bean.setType(DBProBean.TYPE_PROCEDURE_SQL);
		}else{
			// Plain SQL with ? placeholders is kept as given, and its columns get no index here.
			bean.setSql(sql);
			bean.setType(DBProBean.TYPE_SQL);
		}
	}
		bean.setColumns(columns);
	}
}
