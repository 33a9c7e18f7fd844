/*
 * Keeps one shared table of named DataSource objects and hands out JDBC connections by pool name.
 * The single instance is created lazily by getInstance. Pools enter the table through
 * putDataSource. getDataSource and getConnection fall back to setDataSource once when a name is
 * missing, then read the table again. Failures are logged or printed and reported as null, never
 * thrown, so callers must check for null.
 */
package org.caldedex.sql.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

import javax.sql.DataSource;

import org.caldedex.log.LogTool;
import org.caldedex.tool.array.ArrayUtil;

/**
 * 数据库连接工厂
 * @see DataSourceManager
 **/
public class HKFDataSourceManager implements DataSourceManager{
    /**
     * Created on the first getInstance call; the synchronized getter keeps concurrent first calls
     * from building two managers.
     */
    private static HKFDataSourceManager          instance = null;      /* 实例 */
    /**
     * Hashtable synchronizes each call and throws NullPointerException on a null key or value, so
     * pool names and data sources must be non-null.
     */
    private Hashtable<String,DataSource>         pools    = new Hashtable<String,DataSource>();  /* 连接池相关信息 */
    
    /**
     * 创建HKFDataSourceManager实例
     **/
    public static synchronized HKFDataSourceManager getInstance(){
        if(instance == null){
            instance = new HKFDataSourceManager();
        }
        return instance;
    }
    
    /**
     * 默认的构造器
     **/
    private HKFDataSourceManager(){
        
    }
    
    /**
     * 初始化所有连接池
     **/
    public void setDataSources(String poolNames){
        // ArrayUtil turns the single string into an array of pool names, and each name is
        // initialised in array order.
        String[] array = (String[]) ArrayUtil.getArray(poolNames,String.class);
        for(String poolName : array){
            setDataSource(poolName);
        }
    }
    
    /**
     * 设置连接池
     **/
    public void setDataSource(String poolName){
        // The new object is not stored here; a later lookup only succeeds if an entry for poolName
        // has been put into pools by the time this returns.
        new HKFDataSource().setPoolName(poolName);
    }
    
    /**
     * 设置连接池
     **/
    public void putDataSource(String name, DataSource ds){
        // A repeated name replaces the earlier DataSource; a null name or ds makes Hashtable throw
        // NullPointerException.
        pools.put(name, ds);
    }
    
    /*
     * (non-Javadoc)
     * @see org.caldedex.sql.ds.DataSourceManager#getConnection(java.lang.String)
     */
    @Override
    public Connection getConnection(String poolName){
        // poolName must not be null, because Hashtable.get throws NullPointerException on a null
        // key before getDataSource's own null check is reached.
        DataSource ds = pools.get(poolName);  /* 连接池相关信息 */
        if(ds == null){
            ds = getDataSource(poolName);
        }
        if(ds != null){
            LogTool.log("SQL", "Get a connection from pool,the poolName is " + poolName, 5);
            try{
                // A SQLException is printed and turned into a null return, so a missing pool and a
                // failed connection look the same to the caller.
                return ds.getConnection();
            }catch(SQLException e){
                e.printStackTrace();
                return null;
            }
        }else{
            LogTool.log("SQL", "Can not get DataSource with poolName : " + poolName, 2);
            return null;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.caldedex.sql.ds.DataSourceManager#getDataSource(java.lang.String)
     */
    @Override
    public DataSource getDataSource(String id){
        // Needed because Hashtable.get would throw on a null id; a null id simply yields no
        // DataSource.
        if(id == null){
            return null;
        }
        DataSource ds = pools.get(id);  /* 连接池相关信息 */
        if(ds != null){
            return ds;
        }else{
            // One attempt to create the missing pool, followed by a second lookup; if the entry
            // still is not there, the result is null.
            setDataSource(id);
            ds = pools.get(id);  /* 连接池相关信息 */
            if(ds != null){
                return ds;
            }else{
                return null;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString(){
        // Builds JSON-like text; for example, a pool "a" backed by class X gives
        // {"HKFDataSourceManager.pools":{"a":"class X"}}, and an empty table gives only "}}".
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, DataSource> entry : pools.entrySet()){
            if(sb.length()==0)
                sb.append("{\"HKFDataSourceManager.pools\":{");
            else
                sb.append(",\n");
            sb.append("\""+entry.getKey()+"\":\""+entry.getValue().getClass()+"\"");
            
        }
        sb.append("}}");
        return sb.toString();
    }
    
}
