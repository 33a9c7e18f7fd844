package org.caldedex.util.sql;

import org.caldedex.lang.HKFColumns;
import org.caldedex.lang.IdIndex;

/**
 * Implementations give a table bean its databasesId, and getType selects which SqlConfig is used.
 */
public interface DBTableBeanClass extends IdIndex, HKFColumns {// DBTable功能扩展继承类实现接口

	/**
	 * Description:这个是用于获取表名的类型的id
	 * <p/>
	 * 这些表明的id也就是JSON中的databasesId<br/>
	 * 这个id决定了，调用相应类型的SqlConfig
	 */
	public String getValue();

	/**
	 * Description:获取表的类型
	 * <p/>
	 * 这些表明的id也就是JSON中的databasesId<br/>
	 * 调用SqlConfig的类型
	 */
	public String getType();

	/**
	 * Description:设置类的ID
	 * <p/>
	 * 为了抹去不同类型的设置的名称，方便使用，将不同的类型<br/>
	 * 的id都定为"id"
	 */
	public void setId(String id);
}
