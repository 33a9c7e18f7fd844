/*
 * Runs one SQL execution as a data procedure. run() passes the database id, type, statement id,
 * parameters and the second parameter map to an SqlExec. It keeps the returned ExecResult as
 * resultData and stores that result's JSON form as the procedure's string value. Unless an SqlExec
 * was injected, one is looked up from SqlContext by databaseId on first use, so databaseId should
 * be set before run().
 */
package org.caldedex.sql;

import java.util.Map;

import org.caldedex.lang.entity.ExecResult;
import org.caldedex.log.LogTool;
import org.caldedex.sql.orm.SqlContext;
import org.caldedex.sql.orm.SqlExec;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.runnable.AbstractDataProcedure;

/**
 * 数据库执行继承自线程数据处理的实现类
 */
public class DefaultSqlDataProcedure extends AbstractDataProcedure<ExecResult<?>>implements SqlDataProcedure {
	protected String databaseId;
	protected String type;
	protected String id;
	protected Object data;
	protected SqlExec sqlExec;
	protected Map<String, Object> param2;
	
	/**
	 * 默认资源为SQL
	 */
	public DefaultSqlDataProcedure() {
		setResource("SQL");
	}
	
	public String getDatabaseId() {
		return databaseId;
	}
	
	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}
	
	public String getLogStr() {
		if (resultData == null)
			return null;
		return resultData.getLogStr();
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public void run() {
		LogTool.log(getResource(), "SqlProDataProcedure start excute id = " + id, 6);
		// getType() falls back to the database id when no type is set, so in that case exec
		// receives the database id in both of its first two arguments.
		resultData = getSqlExec().exec(getDatabaseId(), getType(), getId(), getParameters(), getParam2());
		setStringValue(getJsonString());
	}
	
	@Override
	public String getJsonString() {
		// Before run() has produced a result this returns the literal text null, so the stored
		// string value then reads null rather than failing on resultData.
		if (resultData == null)
			return "null";
		return resultData.getJsonString();
	}
	
	public SqlExec getSqlExec() {
		if (sqlExec == null)
			sqlExec = SqlContext.getSqlExec(databaseId);
		return sqlExec;
	}
	
	public void setSqlExec(SqlExec sqlExec) {
		this.sqlExec = sqlExec;
	}
	
	public Map<String, Object> getParam2() {
		return param2;
	}
	
	@Override
	public void setParam2(Map<String, Object> param2) {
		this.param2 = param2;
	}
	
	@Override
	public String getType() {
		return type == null ? getDatabaseId() : type;
	}
	
	@Override
	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return JsonTool.toJson(this).toString();
	}
	
}
