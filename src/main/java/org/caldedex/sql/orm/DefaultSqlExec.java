/*
 * Runs SQL against a JDBC connection and packages the outcome into TablesResult, TableResult or
 * ExecResult objects carrying a status, a message and a readable log string. The connection comes
 * from a DataSource, a Connection, or a name resolved through HKFDataSourceManager. exec looks up
 * a registered SQL definition by model and id, then routes it to execSql for statements or to one
 * of the execPro overloads for procedures. Mixed result sets and update counts are walked by
 * getResultData, which hands each result set to the SqlTable, while binding and type conversion go
 * through the SqlType; both are created lazily and can be replaced. Every executing method wraps
 * its connection in DataSourceConnectionBean, which later decides whether to close it, and
 * negative statuses mark failures.
 */
package org.caldedex.sql.orm;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.lang.entity.TablesResult;
import org.caldedex.log.LogTool;
import org.caldedex.sql.ds.DataSourceManager;
import org.caldedex.sql.ds.HKFDataSourceManager;
import org.caldedex.sql.orm.mssql.MSSqlType;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.array.NumberArrayUtil;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.tool.json.JsonTool;

/**
 * Stateful only through its configuration fields, which every call reads, so one instance shares
 * its SqlType, SqlTable, result keys and close policy across all calls.
 */
public class DefaultSqlExec implements SqlExec {
	/**
	 * Created by getSqlType as an MSSqlType when unset; every parameter bind, cast and
	 * out-parameter read goes through it.
	 */
	private SqlType defaultSqlType;
	/**
	 * Defaults to DefaultSqlTable in getSqlTable; turns a ResultSet into a table or map inside a
	 * caller-given map.
	 */
	private SqlTable sqlTable;
	/**
	 * Key under which result maps carry the success flag; getResultData and execTable write it,
	 * and execPro reads it back after output parameters are merged in.
	 */
	private String flagKey = "flag";
	/**
	 * Key for the message that sits beside flagKey; exec also reads it from the definition map
	 * when logging a lookup failure.
	 */
	private String msgKey = "msg";
	/**
	 * Table-id prefix marking result sets that getResultData reads but does not count or store as
	 * numbered tables; the empty default turns the check off.
	 */
	private String memberTableName = "";
	/**
	 * Executor-wide close policy, used by freeConnecton only when the per-call "close" entry of
	 * params2 is absent.
	 */
	private boolean autoClose = true;
	
	@Override
	public TablesResult exec(String dataSource, String modelId, String id,
			Map<?, ?> parameters, Map<?, ?> params2) {
		// The same name serves both as the connection source and as the key for the registered
		// DBProBeanCenter.
		return exec(dataSource, dataSource, modelId, id, parameters, params2);
	}
	
	@Override
	public TablesResult exec(Object dataSource, String databaseId,
			String modelId, String id, Map<?, ?> parameters, Map<?, ?> params2) {		
		TablesResult sqlResult = null;
		// pm is the option map passed to the executing methods: it starts from the "parameters"
		// entry of parameters, as MapTool returns it, and receives params2's entries, so keys such
		// as "close", "pk" or "table_id" may come from either.
		Map<String,Object> pm = MapTool.getMap(parameters,"parameters");
		MapTool.putAll(pm,params2);
		
		// Each database id must have registered a DBProBeanCenter; without one the call ends with
		// status -2 and nothing is executed.
		DBProBeanCenter proBeanCenter = SqlContext.getDBProBeanCenter(databaseId);
		
		if(proBeanCenter == null){
			LogTool.log("SQL","Exec error,get proBeanCenter failed.the dataSource : "+databaseId+" did not register a DBProBeanCenter.",1);
			sqlResult = new TablesResult();
			sqlResult.setId(id);
			sqlResult.setStatus(-2);
			sqlResult.setMsg("dataSource : " + databaseId + " did not register a DBProBeanCenter");
			return sqlResult;
		}
		
		// The definition map supplies sql, type, no_params, prepare and condition_columns; a false
		// or missing result_flag stops the call with status -2 and the centre's msg.
		Map<String, Object> sqlMap = proBeanCenter.getSqlById(modelId,id,parameters);
		
		if(!MapTool.getBoolean(sqlMap, "result_flag")){
			LogTool.log("SQL","Exec error,get sql-map failed.the message is : " + MapTool.getString(sqlMap, msgKey),1);
			sqlResult = new TablesResult();
			sqlResult.setId(id);
			sqlResult.setStatus(-2);
			sqlResult.setMsg(MapTool.getString(sqlMap, "msg"));
			return sqlResult;
		}
		
		String querySql = MapTool.getString(sqlMap, "sql");
		String type = MapTool.getString(sqlMap, "type");
		
		if("sql".equals(type) || "dynamic".equals(type)){//a dynamic bean is built like a sql bean
			// Definitions without parameters, or not marked prepare, run with no bound values; pm
			// still carries the caller's options.
			if(MapTool.getBoolean(sqlMap, "no_params") || !MapTool.getBoolean(sqlMap, "prepare")){
				sqlResult = this.execSql(dataSource, querySql ,null,pm);
				sqlResult.setId(id);
				return sqlResult;
			}
			
			// Each condition column is cast through its own jdbc_type and stored in list order, so
			// that order must match the order of the ? placeholders in the SQL.
			List<Map<String,Object>> columns = MapTool.getMapList(sqlMap, "condition_columns");
			
			Object[] values = new Object[columns.size()];
			SqlType sqlType = this.getSqlType();
			Map<String,Object> cm = null;
			for (int i = 0; i < columns.size(); i++) {
				cm = columns.get(i);
				values[i] = sqlType.cast(MapTool.getString(cm, "jdbc_type"), MapTool.getObject(cm, "value"));
			}
			
			MapTool.put(pm, "id", id);
			sqlResult = this.execSql(dataSource,querySql,values,pm);
			sqlResult.setId(id);
			return sqlResult;
		}
		
		// From here the definition is treated as a procedure; the "id" placed in pm is only
		// written after "exec" in execPro's log script.
		if("procedure_sql".equals(type)){//执行sql类型存储过程
			pm.put("id", "sp_executesql");
		}else {
			pm.put("id", id);
		}
		
		// Procedures without prepared parameters run as plain text through the Statement overload;
		// otherwise the column descriptions drive binding.
		if(MapTool.getBoolean(sqlMap, "no_params") || !MapTool.getBoolean(sqlMap, "prepare")){
			sqlResult = this.execPro(dataSource,querySql,pm);
			sqlResult.setId(id);
			return sqlResult;
		}
		
		List<Map<String,Object>> columns = MapTool.getMapList(sqlMap, "condition_columns");
		
		sqlResult = this.execPro(dataSource,querySql,columns,pm);
		sqlResult.setId(id);
		return sqlResult;
	}
	
	/**
	 * Runs a prepared call from column descriptions with keys id, jdbc_type, value, index and
	 * is_output. A positive index binds by position, otherwise by name; output columns are
	 * registered before execution and read back afterwards into the same map that holds the result
	 * tables. A declare/exec/select script is assembled alongside, purely for logging.
	 */
	@Override
	public TablesResult execPro(Object dataSource, String proSql, List<Map<String,Object>> columns, Map<?, ?> params2){
		TablesResult sqlResult = new TablesResult();
		
		if(proSql == null || "".equals(proSql)){
			sqlResult.setStatus(-1);
			sqlResult.setMsg("null sql");
			return sqlResult;
		}
		
		// A null "close" entry defers to the executor-wide autoClose field when the connection is
		// freed.
		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			sqlResult.setStatus(dscb.status);
			sqlResult.setMsg(dscb.message);
			return sqlResult;
		}
		
		String id = MapTool.getString(params2, "id","unkonwn");
		
		Map<String, Object> row = null,returnMap = null,returnParamMap = null;
		Object value = null;
		String columnName = null, columnType = null;
		int columnIndex = 0,isOutput = 0;
		List<Map<String, Object>> returnParams = null;
		SqlType sqlType = this.getSqlType();
		
		StringBuilder paramsLog = new StringBuilder();
		// sbSelect starts as a single space so that a length of 1 means no output column has been
		// added yet.
		StringBuilder sbDeclare = new StringBuilder("declare ");
		StringBuilder sbSelect = new StringBuilder(" ");
		String log = null;
		try {
			CallableStatement cs = con.prepareCall(proSql);
			
			for (int i = 0; i < columns.size(); i++) {
				row = columns.get(i);
				
				isOutput = MapTool.getInt(row, "is_output");
				columnName = MapTool.getString(row, "id");
				columnType = MapTool.getString(row, "jdbc_type");
				value = MapTool.getObject(row, "value");
				columnIndex = MapTool.getInt(row, "index");
				
				sbDeclare.append("@"+columnName+" "+columnType);
				
				// Only is_output equal to 1 skips binding; a value of 2 or more is bound as input
				// and also registered as output below.
				if(isOutput != 1){
					if(columnIndex > 0){
						// setIn binds the value and returns its text form, which is appended after
						// " = " in the logged declaration.
						sbDeclare.append(" = " +sqlType.setIn(cs, columnType, columnIndex, value));
					}else{
						sbDeclare.append(" = " +sqlType.setIn(cs, columnType, columnName, value));
					}
				}
				
				// Declarations are comma separated with a newline after every third and a
				// semicolon after the last; four columns give "declare @a t = x,@b t = y,@c t =
				// z,\n@d t = w;".
				if(i != columns.size()-1){
					sbDeclare.append(",");
					
					if((i+1)%3 == 0){
						sbDeclare.append("\n");
					}
				}else{
					sbDeclare.append(";");
				}
				
				paramsLog.append("@"+columnName);
				
				if(isOutput >= 1){//输出
					if(sbSelect.length() == 1){
						sbSelect.append("select ");
					}
					// Each output appends "@name name,"; the trailing comma is cut off when the
					// log string is built.
					sbSelect.append("@"+columnName+" "+columnName+",");
					
					paramsLog.append(" output");
					
					if(returnParams == null){
						returnParams = new ArrayList<Map<String,Object>>();
					}
					
					// jdbcType maps the declared type name to the int code registerOutParameter
					// expects.
					int mssqlType = sqlType.jdbcType(columnType);
					
					returnParamMap = new HashMap<String,Object>();
					if(columnIndex > 0){
						cs.registerOutParameter(columnIndex,mssqlType);
						// The index is stored only for positional parameters, and the read-back
						// loop tests it the same way to choose positional or named getOut.
						returnParamMap.put("index", columnIndex);
					}else{
						cs.registerOutParameter(columnName,mssqlType);
					}
					returnParamMap.put("type",columnType);
					returnParamMap.put("name",columnName);
					returnParams.add(returnParamMap);
				}
				
				if(i != columns.size()-1){
					paramsLog.append(",");
				}else{
					paramsLog.append(";");
				}
			}
			long useTime = new Date().getTime();
			
			LogTool.log("SQL","Excute prepared pro : "+proSql+"\n"+"columns : "+JsonTool.getString(columns)+"\n"+"params2 : "+JsonTool.getString(params2),5);
			
			cs.execute();
			useTime = new Date().getTime() - useTime;
			
			// Result sets and update counts are consumed before any output parameter is read.
			sqlResult = this.getResultData(cs,params2);
			// returnMap is the resultData map built by getResultData, so output values land beside
			// the tables and replace entries with the same key, including the default flag and
			// msg.
			returnMap = (Map<String, Object>) sqlResult.getResultData();
			sqlResult.setUse_time((int)useTime);

			if(returnParams != null){
				for (int i = 0; i < returnParams.size(); i++) {
					returnParamMap = returnParams.get(i);
					columnType = MapTool.getString(returnParamMap, "type");
					columnName = MapTool.getString(returnParamMap, "name");
					columnIndex = MapTool.getInt(returnParamMap, "index");
					
					if(columnIndex > 0){
						returnMap.put(columnName,sqlType.getOut(cs,columnType, columnIndex));
					}else{
						returnMap.put(columnName,sqlType.getOut(cs,columnType, columnName));
					}
				}
			}
			
			String msg = MapTool.getString(returnMap, msgKey);
			int flag = MapTool.getInt(returnMap, flagKey);
			// A negative flag paired with an empty or "true" message gets "failed" instead; for
			// example flag -1 with msg "true" becomes msg "failed".
			if(flag < 0 && ("true".equals(msg) || msg.length() == 0)){
				returnMap.put(msgKey, "failed");
			}
			
			// substring drops the trailing comma of the select list, or the lone leading space
			// when there were no outputs.
			log = sbDeclare + "\nexec " + id + " " + paramsLog + "\n" + sbSelect.substring(0, sbSelect.length() - 1);
			
			LogTool.log("SQL","Excute prepare sql success : \n"+log+"\nuse time : "+useTime,5);

			if(cs != null)cs.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			log = sbDeclare + "\nexec " + id + " " + paramsLog + "\n" + sbSelect.substring(0, sbSelect.length() - 1);
			LogTool.log("SQL","Excute prepare sql with exception : \n"+log,1);
			
			if(sqlResult == null)sqlResult = new TablesResult();
			// Any failure during binding, execution or read-back reports status -3; the log script
			// holds whatever was built up to that point.
			sqlResult.setStatus(-3);
			sqlResult.setMsg("sql exception");
			
			LogTool.log("SQL","Excute prepare sql with exception : \n"+log,2);
		}finally{
			dscb.freeConnecton();
		}
		return sqlResult;
	}
	
	@Override
	public TablesResult execPro(Object dataSource, String sql, Map<?, ?> params2) {
		Statement st = null;
		LogTool.log("SQL","Excute sql : "+sql,5);

		TablesResult sqlResult = new TablesResult();

		if(sql == null || "".equals(sql)){
			sqlResult.setStatus(-1);
			sqlResult.setMsg("null sql");
			return sqlResult;
		}

		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			sqlResult.setStatus(dscb.status);
			sqlResult.setMsg(dscb.message);
			return sqlResult;
		}

		try {
			st = con.createStatement();
			long useTime = new Date().getTime();
			st.execute(sql);
			useTime = new Date().getTime() - useTime;

			sqlResult = getResultData(st,params2);
			sqlResult.setUse_time((int)useTime);
			sqlResult.setLogStr(sql);

			LogTool.log("SQL","Excute procedure success. useTime = " + useTime + ",sql = "+sql,5);

			if(st != null)st.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.log("SQL","Excute procedure with exception : " + sql,2);
			if(sqlResult == null)sqlResult = new TablesResult();
			// A failure here reports status -1 with "invalid sql" and keeps the SQL text as the
			// log string.
			sqlResult.setMsg("invalid sql");
			sqlResult.setStatus(-1);
			sqlResult.setLogStr(sql);
		}finally{
			dscb.freeConnecton();
		}
		return sqlResult;
	}
	
	@Override
	public TablesResult execSql(Object dataSource, String sql, Object[] params, Map<?, ?> params2){
		TablesResult sqlResult = new TablesResult();
		
		if(StringTool.isEmpty(sql)){
			sqlResult.setStatus(-1);
			sqlResult.setMsg("null sql");
			return sqlResult;
		}
		
		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			sqlResult.setStatus(dscb.status);
			sqlResult.setMsg(dscb.message);
			return sqlResult;
		}
		SqlType sqlType = this.getSqlType();
		
		PreparedStatement ps = null;
		String sqlLog = sql,end = "",front = "",str = null;
		int index = -1,j = 1;
		try {
			ps = con.prepareStatement(sql,MapTool.getInt(params2, "pk", Statement.NO_GENERATED_KEYS));
			
			if(params != null){
				for (Object object : params) {
					str = sqlType.setPrepareParam(ps, j, object);
					// For the log, the text form of each bound value replaces the first remaining
					// "?"; "a=? and b=?" with 5 and x becomes "a=5 and b=?" and then "a=5 and
					// b=x".
					index = sqlLog.indexOf("?");
					if(index != -1){
						front = sqlLog.substring(0, index) + str; 
						end = sqlLog.substring(index + 1);
						sqlLog = front + end;
					}
					j++;
				}
			}
			ps.execute();
			sqlResult = this.getResultData(ps,params2);
			sqlResult.setLogStr(sqlLog);
			
			LogTool.log("SQL","Excute query sql success : "+sqlLog,5);
			if(ps != null)ps.close();
		} catch (Exception e) {
			// Any failure after the connection is obtained reports status -1 with "excute sql
			// exception"; resultData stays unset.
			sqlResult.setStatus(-1);
			sqlResult.setMsg("excute sql exception");
			LogTool.log("SQL","Excute query sql with Exception : "+sqlLog,2);
			e.printStackTrace();
		}finally{
			dscb.freeConnecton();
		}
		
		return sqlResult;
	}
	
	@Override
	public <T> TableResult<T> execTable(Object dataSource, String sql, Object[] params, Map<?, ?> params2) {
		TableResult<T> tableResult = new TableResult<T>();
		Map<String,Object> resultData = new HashMap<String,Object>();
		tableResult.setResultData(resultData);
		tableResult.setResult_count(1);
		
		String contentType = MapTool.getString(params2, "Content-Type","java.util.HashMap"),collecionType = MapTool.getString(params2, "collection_type","java.util.List"),tableId = MapTool.getString(params2, "table_id", "table0");
		
		Object table = null;
		
		if(StringTool.isEmpty(sql)){
			// Even without SQL an empty table of the requested collection type is stored under
			// tableId, so callers can read it without a null check.
			table = PageTool.createTable(collecionType,contentType);
			resultData.put(tableId, table);
			
			tableResult.setStatus(-2);
			tableResult.setMsg("sql is null");
			LogTool.log("SQL","MSSqlExec queryTable failed,sql is null.",2);
			return tableResult;
		}
		
		tableResult.setContentType(contentType);
		tableResult.setTableId(tableId);
		tableResult.setCollectionType(collecionType);
		
		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection; 
		if(con == null){
			LogTool.log("SQL","MSSqlExec queryTable failed,the connection is null.",2);
			tableResult.setStatus(dscb.status);
			tableResult.setMsg(dscb.message);
			return tableResult;
		}
		
		int page = MapTool.getInt(params2, "page", 0),rows = MapTool.getInt(params2, "rows", 0);
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		SqlType sqlType = this.getSqlType();
		
		String sqlLog = sql,end = "",str = null,front = "";
		int index = -1,j = 1;
		
		try {
			ps = con.prepareStatement(sql);
			if(params != null){
				for (Object object : params) {
					str = sqlType.setPrepareParam(ps,j,object);
					index = sqlLog.indexOf("?");
					if(index != -1){
						front = sqlLog.substring(0, index) + str; 
						end = sqlLog.substring(index + 1);
						sqlLog = front + end;
					}
					j++;
				}
			}
			
			rs = ps.executeQuery();
			// SqlTable.table writes result_data, result_column and count into resultData; the
			// first two are renamed to the table id further down.
			this.getSqlTable().table(sqlType,rs, collecionType,contentType, resultData);
			tableResult.setStatus(1);
			LogTool.log("SQL","Excute query sql success : \n "+sqlLog+",count = "+resultData.get("count"),5);
		} catch (Exception e) {
			// On failure the flag and msg keys and an empty table are written directly into
			// resultData, so the caller still finds a table under tableId.
			tableResult.setStatus(-3);
			tableResult.setMsg("sqlException");
			resultData.put(flagKey, -3);
			resultData.put(msgKey, "sqlException");
			resultData.put(tableId, PageTool.createTable(collecionType,contentType));
			LogTool.log("SQL","Excute query sql with Exception : \n "+sqlLog,2);
			e.printStackTrace();
		}finally{
			try {
				if(rs != null)rs.close();
				if(ps != null)ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			dscb.freeConnecton();
		}
		resultData.put("page", page);
		resultData.put("rows", rows);
		
		// With the default id the rows end up under "table0" and the titles under "table0_title".
		MapTool.changeKey(resultData, "result_data", tableId);
		MapTool.changeKey(resultData, "result_column", tableId+"_title");
		
		tableResult.setLogStr(sqlLog);
		tableResult.setResultData(resultData);
		return tableResult;
	}
	
	@Override
	public Map<Object, Object> queryMap(String dataSource, String sql,Map<?, ?> params2) {
		Class<?> mapClass = MapTool.getClass(params2, "collection_type",HashMap.class);
		if(Map.class.isAssignableFrom(mapClass) == false){
			return new HashMap<Object,Object>();
		}
		
		Map<Object, Object> returnMap = null;
		try {
			returnMap = (Map<Object, Object>) mapClass.newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
			return new HashMap<Object,Object>();
		}
		
		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			return new HashMap<Object,Object>();
		}
		
		SqlType sqlType = this.getSqlType();
		// column picks the source of map keys as SqlTable.map interprets it; it may be null.
		String columnName = MapTool.getStringNull(params2, "column");
		String dataType = MapTool.getString(params2, "Content-Type","java.util.HashMap");
		
		ResultSet rs = null;
		Statement st = null;

		try {
			st = con.createStatement();
			rs = st.executeQuery(sql);
			
			this.getSqlTable().map(sqlType, rs, dataType, columnName, returnMap);
			
		} catch (Exception e) {
			LogTool.log("SQL","Excute query sql with Exception : "+sql,5);
			e.printStackTrace();
		}finally{
			try {
				if(rs != null)rs.close();
				if(st != null)st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dscb.freeConnecton();
		}
		return returnMap;
	}
	
	@Override
	public Object queryRow(Object dataSource, String sql, Object[] params, Map<?, ?> params2) {
		Map<String,Object> map3 = MapUtil.castGenerics(params2);
		
		// table_id is removed so execTable stores the rows under "table0", the key read below.
		MapTool.remove(map3, "table_id");
		MapTool.putIfAbsent(map3, "page", 1);
		map3.put("rows", 1);
		String contentType = MapTool.getString(map3,"Content-Type","java.util.HashMap");
		
		TableResult<Object> sqlResult = this.execTable(dataSource, sql, params, map3);
		
		Map<String,Object> map = (Map<String,Object>)sqlResult.getResultData();
		
		Object rowObj = PageTool.getRow(map.get("table0"), 0);
		if(rowObj != null){
			return rowObj;
		}
		
		// With no row, an empty row of the requested Content-Type is returned rather than null.
		return PageTool.createRow(contentType);
	}
	
	@Override
	public <T> T queryValue(Object dataSource,String sql, Object[] params, Map<?, ?> params2) {
		if(params2 == null)params2 = new HashMap<String,Object>();
		Object column = MapTool.getObject(params2, "column");
		
		int columnIndex = -1;
		// The row type follows the lookup style: ArrayList for positional access, HashMap for
		// access by name.
		String returnType = "java.util.ArrayList";
		if(column == null){
			columnIndex = 0;
		}else{
			if(column instanceof Number){
				columnIndex = ((Number)column).intValue();
			}else{
				returnType = "java.util.HashMap";
			}
		}
		
		Map<String,Object> map3 = MapUtil.castGenerics(params2);
		
		MapTool.putIfAbsent(map3, "page", 1);
		MapTool.put(map3,"rows",1);
		MapTool.put(map3, "Content-Type",returnType);
		Object rowData = this.queryRow(dataSource,sql,params, map3);
		if(columnIndex >= 0){
			List<?> list = (List<?>)rowData;
			// An index past the end of the row gives null; for example column 2 on the row [a, b].
			if(list.size() > columnIndex){
				return (T) list.get(columnIndex);
			}else{
				return null;
			}
		}
		
		Map<?,?> map = (Map<?,?>)rowData;
		return (T) map.get(String.valueOf(column));
	}

	@Override
	public List<Object> queryColumn(Object dataSource, String sql, Object[] params,Map<?, ?> params2) {
		List<Object> list = new ArrayList<Object>();
		
		if(StringTool.isEmpty(sql)){
			return list;
		}
		
		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			return list;
		}
		
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = con.prepareStatement(sql);
			if(params != null){
				for (int k = 0; k < params.length; k++) {
					this.getSqlType().setPrepareParam(st, k + 1, params[k]);
				}
			}
			rs = st.executeQuery();
			
			LogTool.log("SQL","Excute query sql : "+sql,5);
			
			ResultSetMetaData rsmd = rs.getMetaData();
			
			// An Integer "column" is used as a 1-based index; any other value is matched against
			// the column names and, without a match, column 1 is used.
			Object objColumn = MapTool.getObject(params2, "column",1);
			int column = 1;
			
			if(objColumn instanceof Integer){
				column = (Integer)objColumn;
			}else{
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					
					// The name comparison is exact and case sensitive.
					if(rsmd.getColumnName(i).equals(objColumn)){
						column = i;
						break;
					}
				}
			}
			
			SqlType sqlType = this.getSqlType();
			
			while(rs.next()){
				// Each cell is read through the SqlType using the column's JDBC type code from the
				// metadata.
				list.add(sqlType.get(rs,rsmd.getColumnType(column), column));
			}
			
			return list;
		} catch (SQLException e) {
			LogTool.log("SQL","Excute query sql with Exception : "+sql,2);
			e.printStackTrace();
			return list;
		}finally{
			try {
				if(rs != null)rs.close();
				if(st != null)st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dscb.freeConnecton();
		}
	}

	@Override
	public ExecResult<Object[]> execUpdate(Object dataSource,int type,Map<String,Object> params2, String... sql) {
		ExecResult<Object[]> sr = new ExecResult<Object[]>();
		
		if(sql == null || sql.length == 0){
			sr.setStatus(-2);
			sr.setMsg("sql is null");
			return sr;
		}

		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			sr.setStatus(-1);
			sr.setMsg("get con falied");
			return sr;
		}
		
		// Auto-commit is switched off only for more than one statement; a single statement runs in
		// the connection's current mode.
		if(sql.length > 1 && type != 0){
			try {
				con.setAutoCommit(false);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		StringBuilder sb = new StringBuilder();
		List<Integer> effects = new ArrayList<Integer>();
		List<Object[]> pks = new ArrayList<Object[]>();
		Object pk[] = null;
		int i = -1,updateCount = 0;
		boolean exFlag = false;
		PreparedStatement pstmt = null;
		
		for (int j = 0; j < sql.length; j++) {
			// updateCount counts attempted statements, including a failed one.
			updateCount ++;
			try {
				pstmt = con.prepareStatement(sql[j],Statement.RETURN_GENERATED_KEYS);
				i = pstmt.executeUpdate();
				
				sb.append("success["+i+"] : " + sql[j]);
				LogTool.log("SQL","Excute update sql effects rows = "+i + " sql["+j+"] : "+sql[j],5);
				effects.add(i);
				
				if(i >= 1){
					ResultSet rs = pstmt.getGeneratedKeys();
					pk = new Object[0];
					if(rs.next()){
						Object v = rs.getObject(1);
						if(v != null){
							pk = new Object[1];
							// The first generated key is stored as an int through NumberTool, with
							// 0 as its fallback.
							pk[0] = NumberTool.getInt(v, 0);
						}
					}
					
					if(rs != null)rs.close();
					pks.add(pk);
				}else{
					pks.add(new Object[0]);
				}
			} catch (SQLException e) {
				effects.add(-1);
				pks.add(null);
				exFlag = true;
				
				LogTool.log("SQL","Excute insert sql with Exception : "+sql[j],2);
				e.printStackTrace();
				// in transaction mode the first failure stops the batch
				if(type != 0){
					break;
				}
			}finally{
				if(pstmt != null)try {
					pstmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		try {
			// The connection's actual auto-commit mode decides between commit or rollback and a
			// plain report.
			boolean autoCommit = con.getAutoCommit();
			
			if(!autoCommit){
				if(exFlag){
					// Status 2 with "false" is set before rollback or commit so that, if commit
					// throws, the result still reports failure.
					sr.setStatus(2);
					sr.setMsg("false");
					con.rollback();
				}else{
					sr.setStatus(2);
					sr.setMsg("false");
					con.commit();
					sr.setStatus(1);
					sr.setMsg("true");
				}
				// Auto-commit is restored before the connection is released, so a connection kept
				// open afterwards is back in auto-commit mode.
				con.setAutoCommit(true);
			}else{
				if(exFlag){
					// Without a transaction, earlier successful statements stay applied; status 2
					// reports the partial success.
					sr.setStatus(2);
					sr.setMsg("commit with exception");
				}else{
					sr.setMsg("true");
					sr.setStatus(1);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sr.setContentType("update");
		sr.setLogStr(sb.toString());
		sr.setUpdate_count(updateCount);
		int[] ri = NumberArrayUtil.getInt(effects, 0);
		sr.setEffects(ri);
		Object[] o = pks.toArray();
		sr.setResultData(o);

		dscb.freeConnecton();
		return sr;
	}
	
	@Override
	public ExecResult<Integer> execUpdate(Object dataSource, String sql, Object[] params,Map<String, Object> params2) {
		ExecResult<Integer> sr = new ExecResult<Integer>();
		
		if(StringTool.isEmpty(sql)){
			sr.setStatus(-2);
			sr.setMsg("sql is null");
			return sr;
		}
		
		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			sr.setStatus(-1);
			sr.setMsg("get con falied");
			return sr;
		}
		
		int updateCount = 0;
		int flag = 1;
		PreparedStatement ps = null;
		String sqlLog = sql,end = "",front = "";
		SqlType sqlType = this.getSqlType();
		String msg = "true",str = null;
		int index = -1,j = 1;
		
		try {
			ps = con.prepareStatement(sql);
			if(params != null){
				for (Object object : params) {
					str = sqlType.setPrepareParam(ps,j,object);
					index = sqlLog.indexOf("?");
					if(index != -1){
						front = sqlLog.substring(0, index) + str; 
						end = sqlLog.substring(index + 1);
						sqlLog = front + end;
					}
					j++;
				}
			}
			
			updateCount = ps.executeUpdate();
			sqlLog = "success["+updateCount+"] : "+sqlLog;
			
			LogTool.log("SQL","Excute update sql effects rows = "+updateCount+"\n"+sqlLog,5);
		} catch (Exception e) {
			LogTool.log("SQL","Excute update sql with Exception : "+sqlLog,2);
			flag = -3;
			e.printStackTrace();
			msg = e.getMessage();
		}finally{
			if(ps != null)try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dscb.freeConnecton();
		}
		sr.setContentType("update");
		sr.setEffects(new int[]{updateCount});
		sr.setStatus(flag);
		sr.setMsg(msg);
		sr.setResultData(updateCount);
		sr.setLogStr(sqlLog);
		sr.setUpdate_count(updateCount);
		return sr;
	}
	
	@Override
	public ExecResult<Integer> execInsert(Object dataSource, String sql,Object[] params, Map<String, Object> params2) {
		ExecResult<Integer> sr = new ExecResult<Integer>();

		if(StringTool.isEmpty(sql)){
			sr.setStatus(-2);
			sr.setMsg("sql is null");
			return sr;
		}
		int updateCount = 0;
		Integer identity = null;

		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			sr.setStatus(-1);
			sr.setMsg("get con falied");
			return sr;
		}
		
		int flag = 1;
		PreparedStatement ps = null;
		String sqlLog = sql,end = "",front = "";
		SqlType sqlType = this.getSqlType();
		String msg = "true",str = null;
		int index = -1,j = 1;
		
		try {
			ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			if(params != null){
				for (Object object : params) {
					str = sqlType.setPrepareParam(ps,j,object);
					index = sqlLog.indexOf("?");
					if(index != -1){
						front = sqlLog.substring(0, index) + str; 
						end = sqlLog.substring(index + 1);
						sqlLog = front + end;
					}
					j++;
				}
			}
			
			updateCount = ps.executeUpdate();

			if(updateCount >= 1){
				ResultSet rs = ps.getGeneratedKeys();
				if(rs.next()){
					Object v = rs.getObject(1);
					if(v == null) {
						identity = null;
					}else {
						// Keys are converted to int through NumberTool with 0 as the fallback, so
						// a key outside the int range cannot be carried unchanged.
						identity = NumberTool.getInt(v, 0);
					}
				}
				
				if(rs != null)rs.close();
			}else{
				identity = null;
				msg = "not effect";
			}
			
			sqlLog = "success["+updateCount+"] : "+sqlLog;
			LogTool.log("SQL","Excute update sql effects rows = "+updateCount+"\n"+sqlLog,5);
		} catch (Exception e) {
			LogTool.log("SQL","Excute update sql with Exception : "+sqlLog,2);
			flag = -3;
			e.printStackTrace();
			msg = e.getMessage();
		}finally{
			if(ps != null)try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dscb.freeConnecton();
		}
		sr.setContentType("update");
		sr.setEffects(new int[]{updateCount});
		sr.setStatus(flag);
		sr.setMsg(msg);
		sr.setResultData(identity);
		sr.setLogStr(sqlLog);
		sr.setUpdate_count(updateCount);
		return sr;
	}
	
	@Override
	public SqlType getSqlType() {
		// Lazy default: the first caller without an explicit setSqlType gets an MSSqlType, which
		// stays in use until replaced.
		if(this.defaultSqlType == null){
			this.defaultSqlType = new MSSqlType();
		}
		return this.defaultSqlType;
	}
	
	// walks all update counts and result sets produced by the executed statement
	public TablesResult getResultData(Statement st, Map<?, ?> params2)throws Exception{
		// Follows JDBC's result sequence: a current update count of -1 means the current result is
		// a result set or there are no results left, so the loop switches to reading a result set
		// and ends when getResultSet returns null.
		int rsCount = 0 ,ucCount = 0,updateCount = 0;
		ResultSet rs = null;
		List<Integer> effects = new ArrayList<Integer>();
		Map<String,Object> resultData = new HashMap<String,Object>();
		Map<String,Object> resultMap = null;
		boolean hasResultSet = false;
		
		// With "pk" equal to 1 each update count's first generated key is stored under "update0",
		// "update1" and so on as a map with pk and rows.
		int autoGeneratedKeys = MapTool.getInt(params2, "pk");
		// The three arrays are optional and positional: entry n configures the nth counted table,
		// and missing entries fall back to defaults.
		String[] collectionTypes = MapTool.getStringArray(params2, "collection_type");
		String[] returnTypes = MapTool.getStringArray(params2, "Content-Type");
		String[] tableIds = MapTool.getStringArray(params2, "table_id");
		String tableId = null,collectionType = null,returnType = null;
		
		SqlType sqlType = this.getSqlType();
		List<String[]> tableTitles = new ArrayList<String[]>();
		
		Map<String,Object> updateMap = null;
		int updateIndex = 0;
		
		boolean isMemberTable;
		Object o;
		
		while (true) {
			if (hasResultSet == false) {
				updateCount = st.getUpdateCount();
				if(updateCount != -1){
					ucCount++;
					effects.add(updateCount);
					if(autoGeneratedKeys == 1){
						rs = st.getGeneratedKeys();
						if(rs.next()){
							updateMap = new HashMap<String,Object>();
							updateMap.put("pk", rs.getInt(1));
							updateMap.put("rows", updateCount);
							resultData.put("update"+updateIndex, updateMap);
							updateIndex ++;
						}
					}
					hasResultSet = st.getMoreResults();
				}else{
					hasResultSet = true;
				}
				
			} else {
				rs = st.getResultSet();
				if(rs == null) break;
				
				// Without a table_id entry, result sets are named "table0", "table1" and so on in
				// the order they arrive.
				tableId = "table" + rsCount;
				tableId = StringTool.getString(ArrayGetter.get(tableIds, rsCount),tableId);
				
				// Member tables are always read as a list of maps, regardless of the caller's type
				// arrays.
				isMemberTable = (StringTool.isEmpty(memberTableName) == false && tableId.startsWith(memberTableName));
				
				if(isMemberTable){
					collectionType = "java.util.ArrayList";
					returnType = "java.util.HashMap";
				}else{
					collectionType = ArrayGetter.get(collectionTypes, rsCount,"java.util.ArrayList");
					returnType = ArrayGetter.get(returnTypes, rsCount,"java.util.HashMap");
				}
				
				resultMap = new HashMap<String,Object>();
				this.getSqlTable().table(sqlType,rs, collectionType, returnType, resultMap);
				if(isMemberTable){
					o = PageTool.getRow(resultMap.get("result_data"), 0);
					if(o != null)for(Map.Entry<?,?> entry:((Map<?,?>)o).entrySet()){
						resultMap.put(StringTool.getString(entry.getKey()), entry.getValue());
					}
				}else{
					// The arrays are extended with the values actually used, so the returned
					// TablesResult reports every counted table's id and types.
					tableIds = ArrayUtil.put(tableIds, rsCount,tableId);
					collectionTypes = ArrayUtil.put(collectionTypes, rsCount,collectionType);
					returnTypes = ArrayUtil.put(returnTypes, rsCount,returnType);
					
					resultData.put(tableId, resultMap.get("result_data"));
					tableTitles.add((String[]) resultMap.get("result_column"));
					// rsCount advances only for counted tables, so a member table does not use up
					// a table_id position.
					rsCount ++;
				}
				// Each result set is closed before getMoreResults moves on.
				rs.close();
				hasResultSet = st.getMoreResults();
			}
		}
		
		// These defaults mark success; execPro may overwrite them with output parameters of the
		// same name.
		resultData.put(flagKey, 1);
		resultData.put(msgKey, "true");
		
		TablesResult tablseResult = new TablesResult();
		tablseResult.setTableIds(tableIds);
		tablseResult.setCollectionTypes(collectionTypes);
		tablseResult.setReturnTypes(returnTypes);
		
		tablseResult.setStatus(1);
		tablseResult.setMsg("true");
		tablseResult.setResultData(resultData);
		tablseResult.setResult_count(rsCount);
		tablseResult.setUpdate_count(ucCount);
		// Titles are kept in the same order as the counted tables.
		tablseResult.setTablesTitles(tableTitles.toArray(new String[tableTitles.size()][]));
		tablseResult.setEffects(NumberArrayUtil.getInt(effects,0));
		
		return tablseResult;
	}
	
	@Override
	public void setSqlType(SqlType sqlType) {
		this.defaultSqlType =  sqlType;
	}
	
	@Override
	public SqlTable getSqlTable() {
		if(this.sqlTable == null){
			this.sqlTable = new DefaultSqlTable();
		}
		return this.sqlTable;
	}
	
	@Override
	public void setSqlTable(SqlTable sqlTable) {
		this.sqlTable = sqlTable;
	}
	
	@Override
	public void setFlagKey(String flagKey) {
		this.flagKey = flagKey;
	}
	
	@Override
	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}
	
	public String getMemberTableName() {
		return memberTableName;
	}
	
	@Override
	public void setMemberTableName(String memberTableName) {
		this.memberTableName = memberTableName;
	}
	
	@Override
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	@Override
	public int insert(Object dataSource, String sql, Object[] params,Map<String, Object> params2) {
		if(StringTool.isEmpty(sql)){
			return -1;
		}
		int updateCount = 0;
		Integer identity = null;

		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			return -1;
		}
		
		PreparedStatement ps = null;
		String sqlLog = sql,end = "",front = "";
		SqlType sqlType = this.getSqlType();
		String str = null;
		int index = -1,j = 1;
		
		try {
			ps = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			if(params != null){
				for (Object object : params) {
					str = sqlType.setPrepareParam(ps,j,object);
					index = sqlLog.indexOf("?");
					if(index != -1){
						front = sqlLog.substring(0, index) + str; 
						end = sqlLog.substring(index + 1);
						sqlLog = front + end;
					}
					j++;
				}
			}
			
			updateCount = ps.executeUpdate();

			if(updateCount >= 1){
				ResultSet rs = ps.getGeneratedKeys();
				if(rs.next()){
					Object v = rs.getObject(1);
					if(v == null) {
						identity = 0;
					}else {
						identity = NumberTool.getInt(v, 0);
					}
				}
				
				if(rs != null)rs.close();
			}else{
				identity = 0;
			}
			
			sqlLog = "success["+updateCount+"] : "+sqlLog;
			LogTool.log("SQL","Excute update sql effects rows = "+updateCount+"\n"+sqlLog,5);
		} catch (Exception e) {
			LogTool.log("SQL","Excute update sql with Exception : "+sqlLog,2);
			e.printStackTrace();
			return -3;
		}finally{
			if(ps != null)try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			dscb.freeConnecton();
		}
		return identity == null ? 0 : identity;
	}

	@Override
	public int update(Object dataSource, String sql, Object[] params,
			Map<String, Object> params2) {
		if(StringTool.isEmpty(sql)){
			return -1;
		}

		if(dataSource == null){
			return -1;
		}
		
		DataSourceConnectionBean dscb = new DataSourceConnectionBean(dataSource,MapTool.getBoolean(params2, "close",null));
		Connection con = dscb.connection;
		if(con == null){
			return -1;
		}
		
		int updateCount = 0;
		PreparedStatement ps = null;
		String sqlLog = sql,end = "",front = "";
		SqlType sqlType = this.getSqlType();

		String str = null;
		int index = -1,j = 1;
		
		try {
			ps = con.prepareStatement(sql);
			if(params != null){
				for (Object object : params) {
					str = sqlType.setPrepareParam(ps,j,object);
					index = sqlLog.indexOf("?");
					if(index != -1){
						front = sqlLog.substring(0, index) + str; 
						end = sqlLog.substring(index + 1);
						sqlLog = front + end;
					}
					j++;
				}
			}
			
			updateCount = ps.executeUpdate();
			sqlLog = "success["+updateCount+"] : "+sqlLog;
			LogTool.log("SQL","Excute update sql effects rows = "+updateCount+"\n"+sqlLog,5);
		} catch (Exception e) {
			LogTool.log("SQL","Excute update sql with Exception : "+sqlLog,2);
			e.printStackTrace();
			return updateCount;
		}finally{
			if(ps != null)try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dscb.freeConnecton();
		}
		return updateCount;
	}
	
	/**
	 * Resolves the dataSource argument of each call into a connection and remembers how to release
	 * it; status and message describe a failure for the caller to copy into its result.
	 */
	private class DataSourceConnectionBean{
		private Connection connection;
		private DataSourceManager manager;
		private String message = "true";
		private int status = 1;
		private Boolean autoClose;
		
		private DataSourceConnectionBean(Object dataSource,Boolean autoClose) {
			this.autoClose = autoClose;
			if(dataSource == null){
				this.status = -1;
				this.message = "dataSource is null";
			}else if(dataSource instanceof DataSource){
				try {
					this.connection = ((DataSource)dataSource).getConnection();
				} catch (SQLException e) {
					this.status = -1;
					this.message = "get con falied";
				}
			}else if(dataSource instanceof Connection){
				// A caller-supplied Connection is used directly, and freeConnecton closes it like
				// any other unless closing is switched off.
				connection = (Connection) dataSource;
			}else{
				// Any other object is turned into a name through StringTool.getString and looked
				// up in the HKFDataSourceManager instance.
				manager = HKFDataSourceManager.getInstance();
				connection = manager.getConnection(StringTool.getString(dataSource));
				if(connection == null){
					status = -1;
					message = "get con falied";
				}
			}
		}

		// the per-call flag overrides the executor-wide autoClose setting
		private void freeConnecton() {
			if(connection == null){
				return;
			}
			
			// Boolean.FALSE keeps the connection open and Boolean.TRUE closes it; only null falls
			// back to the executor-wide field.
			if(autoClose != null){
				if(autoClose == false){
					return;
				}
			}else{
				if(DefaultSqlExec.this.autoClose == false){
					return;
				}
			}
			
			try {
				this.connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs one prepared query with a single bound value through execSql against the data source
	 * registered under "jw" and prints its result data; params2 is null, so every option uses its
	 * default.
	 */
	public static void main(String[] args) {
		new CastSuppoter();
		DefaultSqlExec exec = new DefaultSqlExec();
		Object obj = exec.execSql("jw", "select * from tCharBook where sSpell = ?", new String[]{"ai"}, null).getResultData();
		System.out.println(obj);
	}
}
