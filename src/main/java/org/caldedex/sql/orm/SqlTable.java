package org.caldedex.sql.orm;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Map;

/**
 * SqlTable<br>
 *         执行结果处理接口<br>
 */
public interface SqlTable {

	/**
	 * 获取列名与数据类型<br>
	 * 
	 * @param rsmd 结果集元数据
	 * @return 列名数组、列类型数组、列类型名数组
	 */
	public Object[] getColumnNamesAndTypes(ResultSetMetaData rsmd) throws Exception;

	/**
	 * 表格处理<br>
	 * 
	 * @param sqlType        数据库类型适配实现
	 * @param rs             执行SQL产生的结果集
	 * @param collectionType 结果集合类型
	 * @param contentType    行数据存放类型
	 * @param tableData      数据存放集合
	 */
	public void table(SqlType sqlType, ResultSet rs, String collectionType, String contentType,
			Map<String, Object> tableData) throws Exception;

	/**
	 * 映射处理<br>
	 * 
	 * @param sqlType           数据库类型适配实现
	 * @param rs                执行SQL产生的结果集
	 * @param dataClass         数据转换类型
	 * @param key               主键列名
	 * @param associationRowSet 关联集合
	 */
	public void map(SqlType sqlType, ResultSet rs, String dataClass, String key, Map<Object, Object> associationRowSet)
			throws Exception;

	/**
	 * 获得SQL行数据处理对象<br>
	 * 用于获得和自定义行读取进行替换<br>
	 * 
	 * @return 行数据处理对象
	 */
	public SqlRow getSqlRow();

}
