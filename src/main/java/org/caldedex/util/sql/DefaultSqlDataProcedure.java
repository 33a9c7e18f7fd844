/*
 * Runs one SQL execution, identified by database id, type and statement id with two parameter
 * maps. The ExecResult is kept in the inherited resultData and its JSON text in the inherited
 * string value. Getters supply fallbacks: type defaults to databaseId, the logger to the shared
 * SQL_LOGER, and the SqlExec is created lazily from SqlContext.
 */
package org.caldedex.util.sql;

import com.juzir.xjg.XJGToolkit;

import java.util.Map;

import org.caldedex.lang.HKFLog;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.tool.LogTool;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.runnable.AbstractDataProcedure;
import org.caldedex.util.sql.orm.SqlContext;
import org.caldedex.util.sql.orm.SqlExec;

public class DefaultSqlDataProcedure extends AbstractDataProcedure<ExecResult<?>> implements SqlDataProcedure {
	protected String databaseId;
	protected String type;
	protected String id;
	protected Object data;

	protected SqlExec sqlExec;

	protected Map<String, Object> param2;

	protected final static SqlLoger SQL_LOGER = SqlLoger.LOGER;
	private HKFLog loger;

	public String getDatabaseId() {
		return this.databaseId;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}

	public String getLogStr() {
		// resultData is null until run has completed.
		if (resultData == null) {
			return null;
		}
		return resultData.getLogStr();
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void run() {
		getHKFLog().log("SqlProDataProcedure start excute id = " + id, LogTool.DEBUG);
		// Executes through the static sqlExec on XJGToolkit; getParameters comes from the
		// superclass. databaseId and id should be set beforehand.
		resultData = XJGToolkit.sqlExec.exec(getDatabaseId(), getType(), getId(), getParameters(), getParam2());
		// Stored after exec, so the string value reflects this run, or "null" if exec returned
		// nothing.
		super.setStringValue(getJsonString());
	}

	public String getJsonString() {
		if (resultData == null) {
			return "null";
		}
		return resultData.getJsonString();
	}

	public HKFLog getHKFLog() {
		if (loger == null) {
			return SQL_LOGER;
		}
		return loger;
	}

	public SqlExec getSqlExec() {
		if (sqlExec == null) {
			// Cached after the first call. A later change to databaseId does not replace it unless
			// setSqlExec is used.
			sqlExec = SqlContext.getSqlExec(databaseId);
		}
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

	public String getType() {
		// With no explicit type, the database id doubles as the type.
		return type == null ? getDatabaseId() : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String toString(){
		return JsonTool.toJson(this).toString();
	}
}
