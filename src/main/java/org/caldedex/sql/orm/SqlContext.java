package org.caldedex.sql.orm;

import java.util.HashMap;
import java.util.Map;

/**
 * SqlContext<br>
 *         SQL执行工具采用单例类实现，方便项目配置<br>
 */
public final class SqlContext {

	private static Map<String, SqlExec> map = new HashMap<>();
	private static Map<String, DBProBeanCenter> DBProBeanCenters = new HashMap<>();

	/**
	 * 获得SQL执行工具<br>
	 * 各数据库SQL执行工具管理<br>
	 * 
	 * @param dbName 要获取相应SQL执行工具的数据库配置名
	 * @return 返回指定的SQL执行工具
	 */
	public static SqlExec getSqlExec(String dbName) {
		// Creates and caches a DefaultSqlExec the first time a name is asked for, so every call
		// with that name gets the same instance.
		SqlExec exec = map.get(dbName);
		if (exec == null) {
			exec = new DefaultSqlExec();
			map.put(dbName, exec);
		}
		return exec;
	}

	/**
	 * 获得SQL执行工具<br>
	 * 各数据库SQL执行工具管理<br>
	 * 
	 * @param dbName 要绑定相应SQL执行工具的数据库配置名
	 * @param exec   要绑定的SQL执行工具
	 * @return 返回指定的SQL执行工具
	 */
	public static SqlExec getSqlExec(String dbName, SqlExec exec) {
		SqlExec sqlExec = map.get(dbName);
		// Binds exec only when the name has none yet; otherwise the existing one is returned and
		// exec is ignored.
		if (sqlExec == null) {
			map.put(dbName, exec);
			return exec;
		}
		return sqlExec;
	}

	/**
	 * 添加SQL执行工具<br>
	 * 各数据库SQL执行工具添加<br>
	 * 
	 * @param dbName 要绑定相应SQL执行工具的数据库配置名
	 * @param sb     要绑定的SQL执行工具
	 */
	public static void addSqlExec(String dbName, SqlExec sb) {
		// Unlike getSqlExec, this always replaces any executor already bound to the name.
		map.put(dbName, sb);
	}

	/**
	 * 添加存储过程数据库执行工具<br>
	 * 各数据库SQL存储过程执行工具添加<br>
	 * 
	 * @param dbName 要绑定相应SQL执行工具的数据库配置名
	 * @param db     要绑定的SQL执行工具
	 */
	public static void addDBProBeanCenter(String dbName, DBProBeanCenter db) {
		// A null name or value is ignored, so lookups return null rather than a stored null.
		if (dbName == null || db == null) {
			return;
		}
		DBProBeanCenters.put(dbName, db);
	}

	/**
	 * 获得存储过程数据库执行工具<br>
	 * 各数据库SQL存储过程执行工具管理<br>
	 * 
	 * @param dbName 要获取相应执行工具的数据库配置名
	 * @return 返回指定的存储过程数据库执行工具
	 */
	public static DBProBeanCenter getDBProBeanCenter(String dbName) {
		return DBProBeanCenters.get(dbName);
	}

}
