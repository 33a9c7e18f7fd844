/*
 * Builds the bean for one registration: createDBProBean picks the bean class and first type from
 * sqlType, then setFields writes the sql and columns and may change the type. With no columns the
 * sql is a bare call, with columns and no template it is a call with one ? per column, and with a
 * template the sql either runs as is or is rewritten into a sp_executesql call.
 */
package org.caldedex.util.sql.orm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.StringTool;
import org.caldedex.util.sql.SqlLoger;
import org.caldedex.util.sql.dynamic.DynamicProcedureBean;

/**
 * 存储过程数据生成类
 *
 */
public class DBProBeanFieldMaker {

	/**
	 * 生成存储过程
	 * @param id 存储过程id
	 * @param sqlType 存储过程类型 procedure:存储过程|sql:拼接sql生成的存储过程，避免生成昂贵的存储过程|dynamic:动态过程,可以动态替换表名
	 * @param sql 模板sql
	 * @param columns 对sql的解析参数
	 * @return 生成的存储过程
	 */
	public DBProBean createDBProBean(String id,String sqlType,String sql,List<Map<String, Object>> columns){
		DefaultDBProBean bean;
		
		// Only dynamic gets the DynamicProcedureBean class; any unknown sqlType falls back to
		// procedure.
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
		
		this.setFields(bean, sqlType, sql, columns);
		
		return bean;
	}
	
	/**
	 * 将模板sql解析成能够生成存储过程的sql。
	 * <p>1,设定存储过程名<br/>
	 * 2,将通用变量默认输出生成插入语句<br/>
	 * 3,定义通用语句格式，生成动态sql
	 * </p>
	 * @param bean 解析结果值
	 * @param sqlType 存储过程类型 procedure:存储过程|sql:拼接sql生成的存储过程，避免生成昂贵的存储过程|dynamic:动态过程,可以动态替换表名
	 * @param sql 模板sql
	 * @param columns 对sql的解析参数
	 */
	private void setFields(DefaultDBProBean bean,
			String sqlType,String sql,List<Map<String, Object>> columns) {
		if(bean == null) return;
		Map<String, Object> column;
		String id = bean.getId();
		int i;
		// With no columns, the template (or { call id() } when it is empty) is stored and columns
		// are set to null, so getNoParameters returns true.
		if(columns == null || columns.size()==0){
			SqlLoger.logs("no_parameters procedure_sql:"+id,LogTool.DEBUG);
			if(StringTool.isEmpty(sql)){
				bean.setSql("{ call "+id+"() }");
			}else{
				bean.setSql(sql);
			}
			bean.setColumns(null);
			return;
		}
		
		if(StringTool.isEmpty(sql)){//不存在sql语句
			StringBuilder sb = new StringBuilder();
			// Example: three columns give { call id(?,?,?)}.
			sb.append("{ call "+id+"(");
			for(i=0;i<columns.size();i++){
				if(i!=0){
					sb.append(",");
				}
				sb.append("?");
			}
			sb.append(")}");
			bean.setSql(sb.toString());
		}else{//存在sql
			boolean preFlag = false;
			// A template that uses @names but no ? markers, or any column whose return value
			// contains out, must go through sp_executesql.
			if(sql.indexOf("@")!=-1 && sql.indexOf("?")==-1){//使用了@参数
				preFlag = true;
			}
			if(preFlag==false){
				for(Iterator<Map<String, Object>> it = columns.iterator(); it.hasNext();){
					column = it.next();
					if(MapTool.getString(column, "return").indexOf("out")!=-1){
						preFlag = true;
						break;
					}
				}
			}
			
			if(preFlag){
				StringBuilder sbDeclare = new StringBuilder();
				StringBuilder sbSql = new StringBuilder();
				sbSql.append("{ call sp_executesql (?,?");
				// Indexes 1 and 2 are kept for strSql and strDeclare, so user columns start at 3.
				i=3;
				for(Iterator<Map<String, Object>> it = columns.iterator(); it.hasNext();){
					column = it.next();
					column.put("index",i);
					i++;
					if(sbDeclare.length()!=0){
						sbDeclare.append(",");
					}
					sbSql.append(",?");
					sbDeclare.append("@"+MapTool.getString(column, "id")+" "+MapTool.getString(column, "type"));
					if(MapTool.getString(column, "return").indexOf("out")!=-1){
						sbDeclare.append(" output");
					}
				}
				
				// Each ? in turn becomes @ plus the id of the column at the same position, so
				// where a=? and b=? with columns a and b becomes where a=@a and b=@b; any ? beyond
				// the column count is left as is.
				for(i=0;sql.indexOf("?")!=-1 && i<columns.size();i++){
					sql = sql.replaceFirst("\\?", "@"+MapTool.getString(columns.get(i), "id"));
				}
				
				//strSql参数添加
				Map<String, Object> column0 = new HashMap<String, Object>();
				column0.put("id", "strSql");
				column0.put("type", "nvarchar(4000)");
				column0.put("value", sql);
				column0.put("index", 1);
				// The two added rows go to the front of the caller's list, matching the first two
				// placeholders of the call.
				columns.add(0, column0);
				
				//strDeclare参数添加
				column0 = new HashMap<String, Object>();
				column0.put("id", "strDeclare");
				column0.put("type", "nvarchar(4000)");
				column0.put("value", sbDeclare.toString());
				column0.put("index", 2);
				columns.add(1, column0);
				
				sbSql.append(")}");
				bean.setSql(sbSql.toString());
				// The type is overwritten whatever sqlType was asked for.
				bean.setType(DBProBean.TYPE_PROCEDURE_SQL);
			}else{//以正常sql类型开放
				bean.setSql(sql);
				bean.setType(DBProBean.TYPE_SQL);
			}
		}
		bean.setColumns(columns);
	}
}
