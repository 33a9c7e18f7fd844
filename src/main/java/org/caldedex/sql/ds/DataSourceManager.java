package org.caldedex.sql.ds;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * 连接池管理器
 */
public interface DataSourceManager {
	/**
	 * 
	 * 通过连接池名称获取一个连接池
	 * @param databaseName
	 * @return
	 */
	DataSource getDataSource(String databaseName);
	/**
	 * 
	 * 获取一个连接池的连接
	 * @param databaseName
	 * @return
	 */
	Connection getConnection(String databaseName);
}
