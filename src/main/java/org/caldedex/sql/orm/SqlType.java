package org.caldedex.sql.orm;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SqlType<br>
 *         数据库类型适配接口<br>
 *         不同数据库数据类型适配<br>
 */
public interface SqlType {

	/**
	 * 获取数据库返回数据<br>
	 * 
	 * @param rs 执行SQL产生的结果集
	 * @param j  列顺序下标
	 * @param bs 类型值
	 * @return 返回值
	 */
	public Object get(ResultSet rs, int j, int bs) throws SQLException;

	/**
	 * 获取数据库返回数据<br>
	 * 
	 * @param rs   执行SQL产生的结果集
	 * @param name 列名
	 * @param bs   类型值
	 * @return 返回值
	 */
	public Object get(ResultSet rs, String name, int bs) throws SQLException;

	/**
	 * 获取存储过程参数数据<br>
	 * 
	 * @param cs   存储过程语句对象
	 * @param name 取值参数名
	 * @param type 数据类型
	 * @return 返回值
	 */
	public Object getOut(CallableStatement cs, String name, String type) throws SQLException;

	/**
	 * 获取存储过程参数数据<br>
	 * 
	 * @param cs   存储过程语句对象
	 * @param name 取值参数名
	 * @param type 数据类型
	 * @return 返回值
	 */
	public Object getOut(CallableStatement cs, String name, int type) throws SQLException;

	/**
	 * 设置存储过程参数数据<br>
	 * 
	 * @param cs           存储过程语句对象
	 * @param name         参数名
	 * @param paramType    数据类型
	 * @param defaultValue 参数值
	 * @return 返回值
	 */
	public String setIn(CallableStatement cs, String name, String paramType, Object defaultValue) throws SQLException;

	/**
	 * 设置存储过程参数数据<br>
	 * 
	 * @param cs           存储过程语句对象
	 * @param name         参数名
	 * @param i            数据类型
	 * @param defaultValue 参数值
	 * @return 返回值
	 */
	public String setIn(CallableStatement cs, String name, int i, Object defaultValue) throws SQLException;

	/**
	 * 获取java数据类型<br>
	 * 
	 * @param sqlType java数据类型字符串
	 */
	public Class<?> javaClass(String sqlType);

	/**
	 * 获取数据库参数类型<br>
	 * 
	 * @param sqlType 数据库参数类型字符串
	 */
	public int jdbcType(String sqlType);

	/**
	 * 设置SQL参数<br>
	 * 
	 * @param pstmt    准备语句对象
	 * @param j        参数下标
	 * @param colValue 参数值
	 * @return 返回类型
	 */
	public String setPrepareParam(PreparedStatement pstmt, int j, Object colValue) throws SQLException;

	/**
	 * java类型强制转换<br>
	 * 
	 * @param sqlType  字符串数据库值
	 * @param oriValue java原始值
	 * @return 返回转换后值
	 */
	public Object cast(String sqlType, Object oriValue);

	/**
	 * java类型强制转换<br>
	 * 
	 * @param sqlType  字符串数据库值
	 * @param oriValue java原始值
	 * @return 返回转换后值
	 */
	public Object[] castArray(String sqlType, Object oriValue);

	/**
	 * 设置null字符串返回数据<br>
	 * 
	 * @param nullStrResultValue null字符串对应的返回数据
	 */
	public void setNullStrResultValue(String nullStrResultValue);

	/**
	 * 设置null字符串参数数据<br>
	 * 
	 * @param nullStrParamValue null字符串对应的参数数据
	 */
	public void setNullStrParamValue(String nullStrParamValue);
}
