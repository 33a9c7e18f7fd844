package org.caldedex.sql.orm;

import java.util.List;
import java.util.Map;

import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.lang.entity.TablesResult;

/**
 * SqlExec<br>
 *         SQL执行工具<br>
 *         实现数据库访问的方法<br>
 */
public interface SqlExec {

	/**
	 * SQL多返回结果执行<br>
	 * 
	 * @param dbName   数据库配置名
	 * @param poolName SQL池名
	 * @param sqlCode  SQL编号
	 * @param params   SQL执行参数设置<br>
	 * @param options  返回结果控制
	 * @return SQL多返回结果
	 */
	public abstract TablesResult exec(String dbName, String poolName, String sqlCode, Map<?, ?> params,
			final Map<?, ?> options);

	/**
	 * SQL多返回结果执行<br>
	 * 
	 * @param conn     数据库连接
	 * @param dbName   数据库配置名
	 * @param poolName SQL池名
	 * @param sqlCode  SQL编号
	 * @param params   SQL执行参数设置<br>
	 * @param options  返回结果控制
	 * @return SQL多返回结果
	 */
	public abstract TablesResult exec(Object conn, String dbName, String poolName, String sqlCode,
			Map<?, ?> params, final Map<?, ?> options);

	/**
	 * 存储过程执行<br>
	 * 存储过程执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn       数据库连接
	 * @param sp         执行的SQL
	 * @param inoutParam 参数[in or inout,type,name or default value(for out)]
	 * @param options    返回结果控制
	 * @return 返回数据
	 */
	public abstract TablesResult execPro(Object conn, String sp, List<Map<String, Object>> inoutParam,
			final Map<?, ?> options);

	/**
	 * 存储过程执行<br>
	 * 存储过程执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public abstract TablesResult execPro(Object conn, String execSql, final Map<?, ?> options);

	/**
	 * SQL执行<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public abstract TablesResult execSql(Object conn, String execSql, Object[] params, final Map<?, ?> options);

	/**
	 * SQL执行返回表格结果<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public <T> TableResult<T> execTable(Object conn, String execSql, Object[] params, final Map<?, ?> options);

	/**
	 * SQL执行返回Map行结果<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public Object queryRow(Object conn, String execSql, Object[] params, final Map<?, ?> options);

	/**
	 * SQL执行返回指定值<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回指定的第一个值
	 */
	public <T> T queryValue(Object conn, String execSql, Object[] params, final Map<?, ?> options);

	/**
	 * SQL执行返回指定列值<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回指定的列值
	 */
	public List<Object> queryColumn(Object conn, String execSql, Object[] params, final Map<?, ?> options);

	/**
	 * execUpdate SQL执行<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn       数据库连接
	 * @param beginIndex 起始下标
	 * @param options    返回结果控制
	 * @param execSql    执行的SQL集合
	 * @return 返回数据
	 */
	public ExecResult<Object[]> execUpdate(Object conn, int beginIndex, Map<String, Object> options, String... execSql);

	/**
	 * SQL执行返回SQL处理值<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public ExecResult<Integer> execUpdate(Object conn, String execSql, Object[] params,
			Map<String, Object> options);

	/**
	 * SQL执行返回SQL处理值<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public ExecResult<Integer> execInsert(Object conn, String execSql, Object[] params,
			Map<String, Object> options);

	/**
	 * SQL执行返回SQL处理值<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public int update(Object conn, String execSql, Object[] params, Map<String, Object> options);

	/**
	 * SQL执行返回SQL处理值<br>
	 * SQL执行，支持多返回结果集<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param conn    数据库连接
	 * @param execSql 执行的SQL
	 * @param params  参数集合
	 * @param options 返回结果控制
	 * @return 返回数据
	 */
	public int insert(Object conn, String execSql, Object[] params, Map<String, Object> options);

	/**
	 * SQL执行映射执行<br>
	 * Map类型数据映射执行<br>
	 * 数据库返回数据类型查看SqlType接口方法<br>
	 * 
	 * @param dbName  数据库配置名
	 * @param execSql 执行的SQL
	 * @param options 返回结果控制
	 * @return 返回映射数据
	 */
	public Map<Object, ? extends Object> queryMap(String dbName, String execSql, final Map<?, ?> options);

	/**
	 * 获取数据库类型适配实现对象<br>
	 * 
	 * @return 数据库类型适配实现
	 */
	public SqlType getSqlType();

	/**
	 * 设置数据库类型适配<br>
	 * 
	 * @param sqlType 自定义数据库类型适配实现
	 */
	public void setSqlType(SqlType sqlType);

	/**
	 * 获取数据库返回结果处理实现对象<br>
	 * 
	 * @return 数据库返回处理实现
	 */
	public SqlTable getSqlTable();

	/**
	 * 设置数据库返回结果处理<br>
	 * 
	 * @param sqlTable 自定义数据库返回结果处理实现
	 */
	public void setSqlTable(SqlTable sqlTable);

	/**
	 * 设置成功失败状态返回的键名
	 * 
	 * @param flagKey 返回的键名
	 */
	public void setFlagKey(String flagKey);

	/**
	 * 设置成功失败消息键名
	 * 
	 * @param msgKey 返回的键名
	 */
	public void setMsgKey(String msgKey);

	/**
	 * 设置成员表名
	 * 
	 * @param memberTableName 成员表名
	 */
	public void setMemberTableName(String memberTableName);

	/**
	 * 设置自动关闭连接<br>
	 * 
	 * @param autoClose 是否自动关闭连接
	 */
	public void setAutoClose(boolean autoClose);
}
