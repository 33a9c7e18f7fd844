/*
 * Declares conversion between JDBC and Java values. It reads result columns by position or name
 * and stored-procedure OUT parameters, binds IN and prepared-statement parameters, and maps SQL
 * type names to Java classes and JDBC type codes. It also casts values and configures null-string
 * values for results and parameters. Each getOut and setIn overload takes the type either as a
 * name or as an int code.
 */
package org.caldedex.util.sql.orm;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface SqlType {

	//result
	Object get(ResultSet resultSet, int index, int jdbcType) throws SQLException;

	Object get(ResultSet resultSet, String columnName, int jdbcType) throws SQLException;

	Object getOut(CallableStatement cs, String outParamValue, String outParamType)
			throws SQLException;
	
	Object getOut(CallableStatement cs, String outParamValue, int jdbcType) throws SQLException;
	
	//param
	String setIn(CallableStatement cs, String inParamValue, String inParamType, Object param) throws SQLException;

	String setIn(CallableStatement cs, String inParamValue, int jdbcType, Object param) throws SQLException;

	Class<?> javaClass(String sqlTypeName);
	
	int jdbcType(String sqlTypeName);

	String setPrepareParam(PreparedStatement ps, int index, Object param) throws SQLException;
	
	Object cast(String sqlTypeName, Object param);

	Object[] castArray(String sqlTypeName, Object param);
	
	void setNullStrResultValue(String nullStrResultValue);

	void setNullStrParamValue(String nullStrParamValue);

}
