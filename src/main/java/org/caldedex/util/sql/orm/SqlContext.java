/*
 * Keeps static registries, keyed by pool name, of SqlExec and DBProBeanCenter instances.
 * getSqlExec(String) creates and registers a DefaultSqlExec on the first request for a name. The
 * two-argument form stores the given executor only when none exists and otherwise returns the
 * registered one, while addSqlExec always replaces. Null names or centers passed to
 * addDBProBeanCenter are ignored.
 */
package org.caldedex.util.sql.orm;

import java.util.HashMap;
import java.util.Map;

public final class SqlContext {
	private static Map<String,SqlExec> map = new HashMap<String,SqlExec>();
	private static Map<String,DBProBeanCenter> DBProBeanCenters = new HashMap<String,DBProBeanCenter>();
	
	public static SqlExec getSqlExec(String poolName) {
		SqlExec sqlExec = map.get(poolName);
		if(sqlExec==null){
			sqlExec = new DefaultSqlExec();
			map.put(poolName, sqlExec);
		}
		return sqlExec;
	}
	
	public static SqlExec getSqlExec(String poolName,SqlExec exec) {
		SqlExec sqlExec = map.get(poolName);
		if(sqlExec==null){
			map.put(poolName, exec);
			sqlExec = exec;
		}
		return sqlExec;
	}
	
	public static void addSqlExec(String poolName,SqlExec sqlExec) {
		map.put(poolName, sqlExec);
	}

	public static void addDBProBeanCenter(String poolName,DBProBeanCenter DBProBeanCenter) {
		if(poolName==null || DBProBeanCenter==null){
			return;
		}
		DBProBeanCenters.put(poolName, DBProBeanCenter);
	}

	public static DBProBeanCenter getDBProBeanCenter(String poolName) {
		return DBProBeanCenters.get(poolName);
	}
}
