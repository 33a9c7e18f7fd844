package org.caldedex.sql;

import org.caldedex.lang.HKFColumns;
import org.caldedex.lang.IdIndex;

/**
 * bean类获得参数名和属性名的接口
 */
public interface DBTableBeanClass extends IdIndex,HKFColumns{
	/**
	 * 获得参数
	 * @return
	 */
	String getValue();
	/**
	 * 获得属性名
	 * @return
	 */
	String getType();
	/**
	 * 设置id
	 * @param id
	 */
	void setId(String id);
}
