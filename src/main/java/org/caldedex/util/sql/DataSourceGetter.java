package org.caldedex.util.sql;

import javax.sql.DataSource;

/**
 * Description:数据源获取
 * <br/>
 */
public interface DataSourceGetter {
	
	/**
	 * Description:获取一个数据源
	 * <p/>
	 * 通过名称返回一个默认连接池的链接
	 * @param name String 连接池的名称
	 * @return DataSource
	 */
	public DataSource getDataSource(String name);
	
}
