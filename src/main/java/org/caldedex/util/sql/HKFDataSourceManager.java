/*
 * Keeps one shared manager that builds named connection pools from the "params_db" settings and
 * caches them in the static pools table. getConnection looks the name up in pools and, on a miss,
 * calls getDataSource(poolName). That method loads the JDBC driver named by "<pool>_driver",
 * builds an HKFDataSource from the other "<pool>_" keys through the nine-argument getDataSource,
 * and stores the result only when one was built. Failures are logged through SqlLoger and returned
 * to the caller as null.
 */
package org.caldedex.util.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.DataSource;

import org.caldedex.tool.LogTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.StringTool;

/**
 * 数据源管理器的基本实现，使用Hashtable维护数据源
 * 
 */
public class HKFDataSourceManager implements DataSourceManager,DataSourceGetter{
	/**
	 * Created lazily by getInstance; because that method is synchronized, concurrent first calls
	 * still share a single instance.
	 */
	private static HKFDataSourceManager instance;
	/**
	 * Grows by one entry for each successful loadDrivers call.
	 */
	private Vector<Driver> drivers = new Vector<Driver>();
	/**提供一个公开属性，用于获取连接池的相关信息*/
	public static Hashtable<String,DataSource> pools = new Hashtable<>();
	public synchronized  static HKFDataSourceManager getInstance()
	{
		if(instance==null)
			instance = new HKFDataSourceManager();
		return instance;
			
	}
	/**
	 * 私有化的构造方法
	 */
	private HKFDataSourceManager(){}
	public DataSource getDataSource(String pool_name,String url, String username, String password,
			int maxActive, int maxIdle, int maxWait,int timeBetweenEvictionRunsMillis,int minEvictableIdleTimeMillis) {
		// A blank url stops here before any pool exists; getDataSource(String) then caches
		// nothing, so a later call for the same name tries again.
		if(StringTool.isEmpty(url))
		{
			SqlLoger.logs("Can not create a pool with name "+pool_name+",because the url is null.", LogTool.EXCEPTION);
			return null;
		}
		LogTool.log("Create a pool at url : \""+url+"\",maxConn : "+maxActive, LogTool.DEBUG);
		HKFDataSource pool = new HKFDataSource(pool_name, url, username, password, maxActive, maxIdle, maxWait,timeBetweenEvictionRunsMillis,minEvictableIdleTimeMillis);
		return (DataSource)(pool);
	}

	
	@Deprecated
	public void freeConnection(String name, Connection con,int useCount) {
		// The cast requires every value in pools to be an HKFDataSource, otherwise it throws
		// ClassCastException; only the name picks the pool, and con is not passed on.
		HKFDataSource pool =(HKFDataSource)pools.get(name);
		if(pool!=null)
			pool.freeConnection();
		else
		{
			SqlLoger.logs("Can not freeConnection the poolName whitch is "+name+" is not invalidate.",LogTool.EXCEPTION);
		}
	}
	@Deprecated
	public void freeConnection(String name, Connection con) {
		HKFDataSource pool =(HKFDataSource)pools.get(name);
		if(pool!=null)
			pool.freeConnection();
		else
		{
			SqlLoger.logs("Can not freeConnection the poolName whitch is "+name+" is not invalidate.",LogTool.EXCEPTION);
		}
			
		
	}
	@Override
	public void freeConnection(String name) {
		// Same lookup as the deprecated overloads, so a name with no pool is only logged.
		HKFDataSource pool =(HKFDataSource)pools.get(name);
		if(pool!=null)
			pool.freeConnection();
		else
		{
			SqlLoger.logs("Can not freeConnection the poolName whitch is "+name+" is not invalidate.",LogTool.EXCEPTION);
		}
	}

	@Override
	public Connection getConnection(String poolName){
		DataSource pool = pools.get(poolName);
		// The first request for a name sets the pool up lazily, including driver loading.
		if(pool==null){
			pool = getDataSource(poolName);
		}
			
		if(pool==null)
		{
			SqlLoger.logs("Can not get DataSource with poolName : "+poolName,LogTool.EXCEPTION);
			return null;	
		}
		SqlLoger.logs("Get a connection from pool,the poolName is "+poolName, LogTool.INFO);
		try {
			// An SQLException is printed and turned into null, so callers must check the result
			// for null.
			Connection con = pool.getConnection();
			return con;
		} catch (SQLException e) {
			
			e.printStackTrace();
			return null;
		}
		
		
	}
	@Deprecated
	public Connection getConnection(String name, long time) {
		return getConnection(name);
	}
	
	
	private boolean loadDrivers(String drvier_name)
	{
		try {
			SqlLoger.logs("Try to register a JDBC driver with the java-class : "+drvier_name, LogTool.MESSAGE);
			// Needs a public no-argument constructor; a missing class, a failed instantiation or a
			// non-Driver class all end in the catch and return false.
			Driver driver = (Driver) Class.forName(drvier_name).newInstance();
			DriverManager.registerDriver(driver);
			drivers.addElement(driver);
			SqlLoger.logs("Register JDBC driver successed.", 3);
			return true;
		} catch (Exception e) {
			SqlLoger.logs("Register JDBC driver faield! Drvier name : "+drvier_name, 1);
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public DataSource getDataSource(String poolName)
	{
		if(poolName==null)
			return null;
		// On a cache hit the driver is not loaded again.
		DataSource dataSource = pools.get(poolName);
		if(dataSource!=null)
			return dataSource;
		//加载驱动
		if(loadDrivers(ParamsTool.getString("params_db", poolName+"_driver")))
		{
			//注册连接池
			dataSource =getDataSource(
					poolName, 
					ParamsTool.getString("params_db", poolName+"_url"), 
					ParamsTool.getString("params_db", poolName+"_username"), 
					ParamsTool.getString("params_db", poolName+"_password"), 
					ParamsTool.getInt("params_db", poolName+"_maxActive",10), 
					ParamsTool.getInt("params_db", poolName+"_maxIdle",10), 
					ParamsTool.getInt("params_db", poolName+"_maxWait",10), 
					ParamsTool.getInt("params_db", poolName+"_timeBetweenEvictionRunsMillis"), 
					ParamsTool.getInt("params_db", poolName+"_minEvictableIdleTimeMillis")
					);
			// Only a built pool is cached, so a null result leaves the name free for a retry.
			if(dataSource!=null){
				SqlLoger.logs("System setup db success with poolName :"+poolName, LogTool.MESSAGE);
				pools.put(poolName, dataSource);
			}
			
			return dataSource;
		}
		else
		{
				return null;
		}
	}
	
	

}
