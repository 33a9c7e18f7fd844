/*
 * Declares how SQL runs against a named connection pool: stored procedure calls, plain statements,
 * table, row, value, column and keyed queries, and updates. It also has setters for the SqlType
 * and SqlTable that convert values and collect rows, and for several configuration keys.
 * SqlContext keeps one implementation per pool name and creates a DefaultSqlExec by default.
 */
package org.caldedex.util.sql.orm;

import java.util.List;
import java.util.Map;

import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.lang.entity.TablesResult;

public interface SqlExec {

	TablesResult exec(String poolName, String proName, String collectionType, Map<?, ?> params, Map<?, ?> proData);

	TablesResult execPro(String poolName, String proName, List<Map<String, Object>> paramsList,
			Map<?, ?> proData);

	TablesResult execPro(String poolName, String proName, Map<?, ?> proData);

	TablesResult execSql(String poolName, String sql, Object[] params, Map<?, ?> proData);
	
	//==sql tool==
	
	<T> TableResult<T> queryTable(String poolName, String sql, Object[] params,
			Map<?, ?> proData);

	Object queryRow(String poolName, String sql, Object[] params, Map<?, ?> proData);

	Object queryValue(String poolName, String sql, Object[] params, Map<?, ?> proData);

	List<Object> queryColumn(String poolName, String sql, Object[] params,
			Map<?, ?> proData);

	/**
	 * Takes any number of SQL strings as varargs, whereas the other update form binds one
	 * statement with an Object array.
	 */
	ExecResult<Object[]> update(String poolName, int retNum, String... sqls);

	ExecResult<Object[]> update(String poolName, String sql, Object[] paramsList);

	Map<Object, ? extends Object> queryMap(String poolName, String sql, Map<?, ?> params);

	//配置
	SqlType getSqlType();
	
	void setSqlType(SqlType sqlType);
	
	SqlTable getSqlTable();

	void setSqlTable(SqlTable sqlTable);
	
	void setFlagKey(String prosKey);

	void setMsgKey(String msgKey);

	void setMemberTableName(String memberTableName);
}
