/*
 * Holds the settings for one connection pool: driver, credentials, URL, pool type, and the sizing
 * and eviction limits. Fields start from fixed defaults. Several setters clamp their input to a
 * floor instead of storing it as given, so a value read back can differ from the one passed in.
 */
package org.caldedex.sql.ds;

import java.sql.Driver;

import org.caldedex.lang.HKFType;

/**
 * 连接池实体类
 **/
public class HKFDataSourceParamBean implements HKFType{
    /**
     * Holds an already constructed JDBC Driver, kept apart from driverClassName, which holds a
     * class name as text.
     */
    private Driver                      driver; // 连接驱动对象
    private String                      name;
    private String                      password; // 密码
    private String                      url; // URL
    private String                      username; // 用户
    /**
     * Defaults used until a setter is called; the idle and statement eviction defaults of 60000
     * lie below the 120000 floor that their setters enforce.
     */
    private int                         minIdle                         = 15; // 保持连接的最小值
    private int                         minStatement                    = 30;
    private int                         maxWait                         = 3000; // 超时等待时间,单位毫秒
    private int                         maxActive                       = 25; // 连接池允许的最大连接数
    private int                         minEvictableIdleTimeMillis      = 60000; // 每隔60秒进行一次连接的有效性空闲对象检查
    private int                         minEvictableStatementTimeMillis = 60000;
    private int                         timeBetweenEvictionRunsMillis   = 1800000; // 1800秒=0.5h进行一次连接的有效性阻塞对象检查
    private int                         timeBetweenEvictionStatementMillis = 1800000; // 1800秒=0.5h进行一次连接的有效性阻塞对象检查
    private int                         maxOpenPreparedStatements = 15;
    private String                      type; // 连接池类型
    private String                      driverClassName;
    /**
     * No initializer, so it stays 0 until setRemoveAbandonedTimeout is called.
     */
    private int                         removeAbandonedTimeout;
    
    public Driver getDriver(){
        return driver;
    }
    
    public String getName(){
        return name;
    }
    
    public String getPassword(){
        return password;
    }
    
    public String getUrl(){
        return url;
    }
    
    public String getUsername(){
        return username;
    }
    
    public int getMinIdle(){
        return minIdle;
    }
    
    public int getMaxWait(){
        return maxWait;
    }
    
    public int getMaxActive(){
        return maxActive;
    }
    
    public int getMinEvictableIdleTimeMillis(){
        return minEvictableIdleTimeMillis;
    }
    
    public int getMinEvictableStatementTimeMillis(){
        return minEvictableStatementTimeMillis;
    }
    
    /**
     * Values below 120000 are raised to it; for example, 60000 is stored as 120000, while 200000
     * is kept.
     */
    public void setMinEvictableStatementTimeMillis(int minEvictableStatementTimeMillis){
        if(minEvictableStatementTimeMillis < 120000){
            this.minEvictableStatementTimeMillis = 120000;
        }else{
            this.minEvictableStatementTimeMillis = minEvictableStatementTimeMillis;
        }
    }
    
    public int getTimeBetweenEvictionRunsMillis(){
        return timeBetweenEvictionRunsMillis;
    }
    
    public int getTimeBetweenEvictionStatementMillis(){
        return timeBetweenEvictionStatementMillis;
    }
    
    public void setDriver(Driver driver){
        this.driver = driver;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public void setPassword(String password){
        this.password = password;
    }
    
    public void setUrl(String url){
        this.url = url;
    }
    
    public void setUsername(String username){
        this.username = username;
    }
    
    public void setMinIdle(int minIdle){
        // Zero and negative counts become 0; for example, -5 is stored as 0.
        if(minIdle <= 0){
            minIdle = 0;
        }
        this.minIdle = minIdle;
    }
    
    /**
     * Maps input into three bands: 0 or less becomes 0, 1 to 3000 becomes 3000, and larger values
     * are kept; for example, 1500 becomes 3000 and 5000 stays 5000.
     */
    public void setMaxWait(int maxWait){
        if(maxWait <= 0){
            this.maxWait = 0;
        }else if(maxWait <= 3000){
            this.maxWait = 3000;
        }else{
            this.maxWait = maxWait;
        }
    }
    
    public void setMaxActive(int maxActive){
        // A non-positive value removes the cap by storing Integer.MAX_VALUE; for example, 0 gives
        // 2147483647.
        if(maxActive <= 0){
            this.maxActive = Integer.MAX_VALUE;
        }else{
            this.maxActive = maxActive;
        }
    }
    
    /**
     * Values below 300000 are raised to it, so an interval of 60000 is stored as 300000; the
     * default of 1800000 passes unchanged.
     */
    public void setTimeBetweenEvictionRunsMillis(int timeBetweenEvictionRunsMillis){
        if(timeBetweenEvictionRunsMillis < 300000){
            this.timeBetweenEvictionRunsMillis = 300000;
        }else{
            this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
        }
    }

    /**
     * Stored as given, with no floor, unlike the runs interval setter above.
     */
    public void setTimeBetweenEvictionStatementMillis(int timeBetweenEvictionStatementMillis){
        this.timeBetweenEvictionStatementMillis = timeBetweenEvictionStatementMillis;
    }
    
    /**
     * Same 120000 floor as the statement eviction setter; 90000 is stored as 120000.
     */
    public void setMinEvictableIdleTimeMillis(int minEvictableIdleTimeMillis){
        if(minEvictableIdleTimeMillis < 120000){
            this.minEvictableIdleTimeMillis = 120000;
        }else{
            this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
        }
    }
    
    /**
     * Required by HKFType; the pool type text is stored as passed, without checks.
     */
    @Override
    public void setType(String type){
        this.type = type;
    }
    
    @Override
    public String getType(){
        return type;
    }

    public int getMaxOpenPreparedStatements(){
        return maxOpenPreparedStatements;
    }

    /**
     * Stored without bounds; the default is 15.
     */
    public void setMaxOpenPreparedStatements(int maxOpenPreparedStatements){
        this.maxOpenPreparedStatements = maxOpenPreparedStatements;
    }
    
    public String getDriverClassName(){
        return driverClassName;
    }
    
    public void setDriverClassName(String driverClassName){
        this.driverClassName = driverClassName;
    }

    public int getRemoveAbandonedTimeout(){
        return removeAbandonedTimeout;
    }

    /**
     * Stored as given, including zero or negative values.
     */
    public void setRemoveAbandonedTimeout(int removeAbandonedTimeout){
        this.removeAbandonedTimeout = removeAbandonedTimeout;
    }

    /**
     * Reads the minStatement field, which defaults to 30.
     */
    public int getMinStatements(){
        return minStatement;
    }

    public void setMinStatements(int minStatement){
        this.minStatement = minStatement;
    }
}
