package org.caldedex.util.sql;

import java.sql.Connection;

/**
 * xjg数据源管理类
 */
public interface DataSourceManager {

	/**
	 * Description:
	 * <p/>
	 * 通过连接池名称得到一个连接
	 * @param dataPoolName
	 */
	public Connection getConnection(String dataPoolName);
	
	/**
	 * Description:
	 * <p/>
	 * 通过连接池释放一个连接
	 * @param dataPoolName
	 */
	public void freeConnection(String dataPoolName);

}
