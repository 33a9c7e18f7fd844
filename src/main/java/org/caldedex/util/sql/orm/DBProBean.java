package org.caldedex.util.sql.orm;

import org.caldedex.lang.HKFColumns;
import org.caldedex.lang.HKFType;
import org.caldedex.lang.IdIndex;

/**
 * Beans are looked up by qualified id and carry a type string; the TYPE_ constants below are the
 * only values DBProBeanFieldMaker assigns.
 */
public interface DBProBean extends IdIndex, HKFColumns, HKFType{
	/**
	 * 类型：存储过程
	 */
	String TYPE_PROCEDURE = "procedure";
	
	/**
	 * 类型：拼接sql生成的存储过程
	 */
	String TYPE_PROCEDURE_SQL = "procedure_sql";
	
	/**
	 * 类型：普通sql执行
	 */
	String TYPE_SQL = "sql";
	
	/**
	 * 类型：动态sql生成存储过程
	 */
	String TYPE_DYNAMIC = "dynamic";
	
	/**
	 * 获得bean返回的内容类型，支持json的解析处理。允许有多个返回结果
	 * @return 类型数组
	 */
	public String[] getContentTypes();
	
	/**
	 * 获得修改某些表的表名，可以为空
	 * @return 表名数组
	 */
	public String[] getTableNames();
	
	/**
	 * 获得sql信息
	 * @return sql
	 */
	public String getSql();
	
	/**
	 * 是否不需要参数
	 * @return true 不需要参数
	 */
	public boolean getNoParameters();
	
	/**
	 * 获得返回集合的类型,list或set或map
	 * @return 返回的集合类型
	 */
	public String getCollectionType();
	
}
