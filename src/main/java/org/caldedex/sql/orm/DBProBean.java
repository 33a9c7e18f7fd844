package org.caldedex.sql.orm;

import org.caldedex.lang.HKFColumns;
import org.caldedex.lang.HKFType;
import org.caldedex.lang.IdIndex;

/**
 * The TYPE_* constants are the values beans carry in their type. The field maker may change a
 * bean's type after it is created.
 */
public interface DBProBean extends IdIndex,HKFColumns, HKFType {
	/** 存储过程 */
	String TYPE_PROCEDURE = "procedure";
	/** 存储过程进行构造SQL */
    String TYPE_PROCEDURE_SQL =  "procedure_sql";
    /** SQL */
    String TYPE_SQL = "sql";
    /** 动态存储过程 */
    String TYPE_DYNAMIC = "dynamic";
    /**
     * 自定义内容
     * @return
     */
	String[] getContentTypes();
	/** 表 */
	String[] getTableNames();
	/**
	 * 获取SQL
	 * @return
	 */
	String getSql();
	/**
	 * 是否不含参数
	 * @return
	 */
	boolean getNoParameters();
	/**
	 * collectionType
	 * @return
	 */
	String getCollectionType();

}
