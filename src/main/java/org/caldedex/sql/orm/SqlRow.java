package org.caldedex.sql.orm;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SqlRow<br>
 *         SQL行数据读取接口<br>
 */
public interface SqlRow {

	/**
	 * Row status codes returned by the row readers. ROW_SKIP drops the current row. ROW_BREAK
	 * keeps the current row and then stops reading. Any other value, ROW_NORMAL included, keeps
	 * the row and continues. Callers compare against these constants, so the values must stay
	 * distinct.
	 */
	public static final int ROW_SKIP = 1;
	public static final int ROW_BREAK = 2;
	public static final int ROW_NORMAL = 3;

	/**
	 * 行数据读取<br>
	 * 
	 * @param sqlType 数据库类型适配实现
	 * @param rs      执行SQL产生的结果集
	 * @param header  列名集合
	 * @param types   列数据库类型集合
	 * @param row     行数据存放集合
	 * @return 返回1时跳过当前行，返回2时加入当前行后跳出循环，其他值时加入当前行并继续循环
	 */
	public int mapRow(SqlType sqlType, ResultSet rs, String[] header, int[] types, Map<String, Object> row);

	/**
	 * 行数据读取<br>
	 * 
	 * @param sqlType 数据库类型适配实现
	 * @param rs      执行SQL产生的结果集
	 * @param header  列名集合
	 * @param types   列数据库类型集合
	 * @param row     行数据存放集合
	 * @return 返回1时跳过当前行，返回2时加入当前行后跳出循环，其他值时加入当前行并继续循环
	 */
	public int listRow(SqlType sqlType, ResultSet rs, String[] header, int[] types, List<Object> row);

	/**
	 * 行数据读取<br>
	 * 
	 * @param sqlType 数据库类型适配实现
	 * @param rs      执行SQL产生的结果集
	 * @param header  列名集合
	 * @param types   列数据库类型集合
	 * @param row     行数据存放集合
	 * @return 返回1时跳过当前行，返回2时加入当前行后跳出循环，其他值时加入当前行并继续循环
	 */
	public int setRow(SqlType sqlType, ResultSet rs, String[] header, int[] types, Set<Object> row);

	/**
	 * 行数据读取<br>
	 * 
	 * @param sqlType 数据库类型适配实现
	 * @param rs      执行SQL产生的结果集
	 * @param header  列名集合
	 * @param types   列数据库类型集合
	 * @param row     行数据存放集合
	 * @return 返回1时跳过当前行，返回2时加入当前行后跳出循环，其他值时加入当前行并继续循环
	 */
	public int arrayRow(SqlType sqlType, ResultSet rs, String[] header, int[] types, Object[] row);

	/**
	 * 行数据读取<br>
	 * 
	 * @param sqlType 数据库类型适配实现
	 * @param rs      执行SQL产生的结果集
	 * @param header  列名集合
	 * @param types   列数据库类型集合
	 * @param row     行数据存放集合
	 * @return 返回1时跳过当前行，返回2时加入当前行后跳出循环，其他值时加入当前行并继续循环
	 */
	public int beanRow(SqlType sqlType, ResultSet rs, String[] header, int[] types, Object row);

}
