/*
 * Maps SQL Server type names to java.sql.Types codes and Java classes, and moves values between
 * Java and JDBC statements. The readers switch on the type code: they turn wasNull primitives back
 * into null and return nullStrResultValue for null character columns. The setIn methods and
 * setPrepareParam convert and bind a value, then return SQL literal text describing what was
 * bound, or a placeholder for streams. cast and castArray convert single values or arrays to the
 * Java type that matches a column type name, without binding.
 */
package org.caldedex.util.sql.orm.mssql;

import com.microsoft.sqlserver.jdbc.SQLServerCallableStatement;

import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.StringFormatTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.array.NumberArrayUtil;
import org.caldedex.util.sql.orm.SqlType;

public class MSSqlType implements SqlType {
	
	/**
	 * Returned by every string read in place of a SQL NULL character value; it stays null until
	 * setNullStrResultValue is called.
	 */
	private String nullStrResultValue;
	private String nullStrParamValue;
	
	/**
	 * Primitive getters return 0 or false for SQL NULL, so wasNull restores null; it has to run
	 * right after the getter it guards, because it reports on the last read.
	 */
	private static Object orNull(Object value, ResultSet rs) throws SQLException {
		return rs.wasNull() ? null : value;
	}
	
	/**
	 * The same check for out-parameters, asking the callable statement about its last read.
	 */
	private static Object orNull(Object value, CallableStatement cs) throws SQLException {
		return cs.wasNull() ? null : value;
	}
	
	/**
	 * Numbers come back boxed, with TINYINT widened to Short and DECIMAL, NUMERIC and FLOAT
	 * returned as Double. Temporal values come back as java.sql types and character values as
	 * String. Codes without a case fall to getObject.
	 */
	@Override
	public Object get(ResultSet rs, int columnType, int column) throws SQLException {	
		switch(columnType){
		case Types.BIGINT :
			return orNull(rs.getLong(column), rs);
		case Types.INTEGER :
			return orNull(rs.getInt(column), rs);
		case Types.SMALLINT :
			return orNull(rs.getShort(column), rs);
		case Types.TINYINT :
			return orNull(rs.getShort(column), rs);
		case Types.REAL :
			return orNull(rs.getFloat(column), rs);
		case Types.FLOAT :
			return orNull(rs.getDouble(column), rs);
		case Types.DECIMAL :
			return orNull(rs.getDouble(column), rs);
		case Types.DOUBLE :
			return orNull(rs.getDouble(column), rs);
		case Types.NUMERIC :
			return orNull(rs.getDouble(column), rs);
		case Types.BOOLEAN :
			return orNull(rs.getBoolean(column), rs);
		case Types.DATE :
			// The date, time and timestamp getters already return null for SQL NULL, so no wasNull
			// check is needed.
			return rs.getDate(column);
		case Types.TIME :
			return rs.getTime(column);
		case Types.TIMESTAMP :
			return rs.getTimestamp(column);
		// A NULL N-type column yields nullStrResultValue, which may itself be null.
		case Types.LONGNVARCHAR :
			{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.NVARCHAR :
			{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.LONGVARCHAR :
			{
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.VARCHAR :
			{
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.ARRAY :
			return rs.getArray(column).getArray();
		case Types.BLOB :
			return InputStreamTool.getBytes(rs.getBlob(column).getBinaryStream());
		case Types.CLOB :
			// CLOB content is read through its ASCII stream and returned as a byte array, not as a
			// String.
			return InputStreamTool.getBytes(rs.getClob(column).getAsciiStream());
		// Types.NULL returns null without reading the column.
		case Types.NULL : 
			return null;
		default :
			return rs.getObject(column);
		}
	}

	/**
	 * The name goes through jdbcType first, so unknown names become Types.OTHER and take the
	 * getObject branch.
	 */
	@Override
	public Object get(ResultSet rs, String jdbcType, int column)
			throws SQLException {
		return this.get(rs, this.jdbcType(jdbcType), column);
	}
	
	/**
	 * Same mapping as get, reading a named out-parameter, e.g. an 'int' parameter holding NULL
	 * gives 0 from getInt and wasNull turns it into null.
	 */
	@Override
	public Object getOut(CallableStatement rs, String jdbcType, String column) throws SQLException {
		int columnType = this.jdbcType(jdbcType);
		switch(columnType){
		case Types.BIGINT :
			return orNull(rs.getLong(column), rs);
		case Types.INTEGER :
			return orNull(rs.getInt(column), rs);
		case Types.SMALLINT :
			return orNull(rs.getShort(column), rs);
		case Types.TINYINT :
			return orNull(rs.getShort(column), rs);
		case Types.REAL :
			return orNull(rs.getFloat(column), rs);
		case Types.FLOAT :
			return orNull(rs.getDouble(column), rs);
		case Types.DECIMAL :
			return orNull(rs.getDouble(column), rs);
		case Types.DOUBLE :
			return orNull(rs.getDouble(column), rs);
		case Types.NUMERIC :
			return orNull(rs.getDouble(column), rs);
		case Types.BOOLEAN :
			return orNull(rs.getBoolean(column), rs);
		case Types.DATE :
			return rs.getDate(column);
		case Types.TIME :
			return rs.getTime(column);
		case Types.TIMESTAMP :
			return rs.getTimestamp(column);
		case Types.LONGNVARCHAR :
			{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.NVARCHAR :
			{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.LONGVARCHAR :
			{
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.VARCHAR :
			{
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.ARRAY :
			return rs.getArray(column).getArray();
		case Types.BLOB :
			return InputStreamTool.getBytes(rs.getBlob(column).getBinaryStream());
		case Types.CLOB :
			return InputStreamTool.getBytes(rs.getClob(column).getAsciiStream());
		case Types.NULL : 
			return null;
		default :
			return rs.getObject(column);
		}
	}
	
	/**
	 * Index-based twin of the named getOut, with identical conversions.
	 */
	@Override
	public Object getOut(CallableStatement rs, String jdbcType, int column) throws SQLException {
		int columnType = this.jdbcType(jdbcType);
		switch(columnType){
		case Types.BIGINT :
			return orNull(rs.getLong(column), rs);
		case Types.INTEGER :
			return orNull(rs.getInt(column), rs);
		case Types.SMALLINT :
			return orNull(rs.getShort(column), rs);
		case Types.TINYINT :
			return orNull(rs.getShort(column), rs);
		case Types.REAL :
			return orNull(rs.getFloat(column), rs);
		case Types.FLOAT :
			return orNull(rs.getDouble(column), rs);
		case Types.DECIMAL :
			return orNull(rs.getDouble(column), rs);
		case Types.DOUBLE :
			return orNull(rs.getDouble(column), rs);
		case Types.NUMERIC :
			return orNull(rs.getDouble(column), rs);
		case Types.BOOLEAN :
			return orNull(rs.getBoolean(column), rs);
		case Types.DATE :
			return rs.getDate(column);
		case Types.TIME :
			return rs.getTime(column);
		case Types.TIMESTAMP :
			return rs.getTimestamp(column);
		case Types.LONGNVARCHAR :
			{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.NVARCHAR :
			{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.LONGVARCHAR :
			{
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.VARCHAR :
			{
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
		case Types.ARRAY :
			return rs.getArray(column).getArray();
		case Types.BLOB :
			return InputStreamTool.getBytes(rs.getBlob(column).getBinaryStream());
		case Types.CLOB :
			return InputStreamTool.getBytes(rs.getClob(column).getAsciiStream());
		case Types.NULL : 
			return null;
		default :
			return rs.getObject(column);
		}
	}

	/**
	 * Matching is case-insensitive, e.g. "NVarChar" gives Types.NVARCHAR. money and numeric both
	 * give DECIMAL and image gives LONGVARBINARY. Any other name, such as "bit", gives
	 * Types.OTHER, and a null name throws NullPointerException at toLowerCase.
	 */
	@Override
	public int jdbcType(String dbColumnType) {
		dbColumnType = dbColumnType.toLowerCase();
		switch(dbColumnType){
		case "bigint" : 
			return Types.BIGINT;
		case "int" :
			return Types.INTEGER;
		case "smallint" :
			return Types.SMALLINT;
		case "tinyint" :
			return Types.TINYINT;
		case "real" :
			return Types.REAL;
		case "float" :
			return Types.FLOAT;
		case "money" :
			return Types.DECIMAL;
		case "numeric" :
			return Types.DECIMAL;
		case "date" :
			return Types.DATE;
		case "datetime" :
			return Types.TIMESTAMP;
		case "varchar" :
			return Types.VARCHAR;
		case "text" :
			return Types.LONGVARCHAR;
		case "nvarchar" :
			return Types.NVARCHAR;
		case "ntext" :
			return Types.LONGNVARCHAR;
		case "image" :
			return Types.LONGVARBINARY;
		default :
			return Types.OTHER;
		}
	}
	
	/**
	 * Unlike jdbcType, this compares the name exactly as given, so "INT" falls to Object.class. A
	 * null name also gives Object.class, and date and datetime both give java.util.Date.
	 */
	@Override
	public Class<?> javaClass(String jdbcType) {
		if(jdbcType == null){
			return Object.class;
		}
		switch(jdbcType){
		case "bigint" : 
			return Long.class;
		case "int" :
			return Integer.class;
		case "smallint" :
			return Short.class;
		case "tinyint" :
			return Short.class;
		case "real" :
			return Float.class;
		case "float" :
			return Double.class;
		case "money" :
			return Double.class;
		case "numeric" :
			return Double.class;
		case "date" :
			return java.util.Date.class;
		case "datetime" :
			return java.util.Date.class;
		case "varchar" :
			return String.class;
		case "text" :
			return String.class;
		case "nvarchar" :
			return String.class;
		case "ntext" :
			return String.class;
		case "image" :
			return byte[].class;
		default :
			return Object.class;
		}
	}

	/**
	 * Converts value to the type the column code calls for, binds it, and returns the bound value
	 * as SQL literal text. A null value binds setNull with that code and returns the word null.
	 */
	@Override
	public String setIn(CallableStatement cs, String jdbcType, int column,
			Object value) throws SQLException {
		int columnType = this.jdbcType(jdbcType);
		if(value == null){
			cs.setNull(column, columnType);
			return "null";
		}
		// CalendarTool.getLong supplies the millisecond value for java.sql.Date, and the echo
		// keeps only the yyyy-MM-dd part.
		if(columnType == Types.DATE){
			java.sql.Date date = new java.sql.Date(CalendarTool.getLong(value));
			cs.setDate(column, date);
			return "'" + CalendarTool.getString(date, "yyyy-MM-dd") + "'";
		}
		if(columnType == Types.BOOLEAN){
			Boolean bitBo = ObjectTool.getBoolean(value);
			cs.setBoolean(column, ObjectTool.getBoolean(value));
			return bitBo.toString();
		}
		// NumberTool gets 0.0 as its fallback. For example, a money column with "12.5" binds 12.5
		// and returns "12.5".
		if(columnType == Types.DOUBLE || columnType == Types.NUMERIC || columnType == Types.FLOAT || columnType == Types.DECIMAL){
			double bo = NumberTool.getDouble(value, 0.0);
			cs.setDouble(column, bo);
			return String.valueOf(bo);
		}
		// smallint has no branch of its own and reaches setObject at the end.
		if(columnType == Types.INTEGER || columnType == Types.TINYINT){
			int bo = NumberTool.getInt(value, 0);
			cs.setInt(column, bo);
			return String.valueOf(bo);
		}
		// The N prefix marks the echoed literal as Unicode text in SQL Server.
		if(columnType == Types.NVARCHAR || columnType == Types.LONGNVARCHAR){
			String nstr = StringTool.getString(value);
			cs.setNString(column, nstr);
			return "N" + StringFormatTool.getDBString(nstr);
		}
		if(columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR){
			String nstr = StringTool.getString(value);
			cs.setString(column, nstr);
			return StringFormatTool.getDBString(nstr);
		}
		if(columnType == Types.BIGINT){
			long lon = NumberTool.getLong(value);
			cs.setLong(column, lon);
			return String.valueOf(lon);
		}
		if(columnType == Types.TIMESTAMP){
			Timestamp ts = new Timestamp(CalendarTool.getLong(value));
			cs.setTimestamp(column, ts);
			return "'" + CalendarTool.getString(ts, "yyyy-MM-dd HH:mm:ss.SSS") + "'";
		}
		if(columnType == Types.TIME){
			Time time = new Time(CalendarTool.getLong(value));
			cs.setTime(column, time);
			return "'" + CalendarTool.getString(time, "HH:mm:ss") + "'";
		}
		// image columns bind through the driver's SQLServerCallableStatement, so this cast throws
		// ClassCastException for any other statement class. Stream content is never echoed.
		if(columnType == Types.LONGVARBINARY){
			SQLServerCallableStatement mssqlCS = (SQLServerCallableStatement)cs;
			InputStream is = InputStreamTool.getInputStream(value);
			mssqlCS.setBinaryStream(column, is);
			return "'[java-inputStream]'";
		}
		// This branch expects value to already be an InputStream; any other object fails the cast.
		if(columnType == Types.BLOB){
			cs.setBlob(column, (InputStream)value);
			return "'[java-inputStream]'";
		}
		if(columnType == Types.NULL){
			cs.setNull(column, columnType);
			return "null";
		}
		// Codes without a branch, including Types.OTHER from unknown names, are bound with
		// setObject and echoed in quotes.
		cs.setObject(column, value);
		return "'" + StringFormatTool.getDBString(value) + "'";
	}

	/**
	 * Named-parameter twin of the index-based setIn, with the same conversion and echo rules.
	 */
	@Override
	public String setIn(CallableStatement cs, String jdbcType, String column,
			Object value) throws SQLException {
		int columnType = this.jdbcType(jdbcType);
		if(value == null){
			cs.setNull(column, columnType);
			return "null";
		}
		if(columnType == Types.DATE){
			java.sql.Date date = new java.sql.Date(CalendarTool.getLong(value));
			cs.setDate(column, date);
			return "'" + CalendarTool.getString(date, "yyyy-MM-dd") + "'";
		}
		if(columnType == Types.BOOLEAN){
			Boolean bitBo = ObjectTool.getBoolean(value);
			cs.setBoolean(column, ObjectTool.getBoolean(value));
			return bitBo.toString();
		}
		if(columnType == Types.DOUBLE || columnType == Types.NUMERIC || columnType == Types.FLOAT || columnType == Types.DECIMAL){
			double bo = NumberTool.getDouble(value, 0.0);
			cs.setDouble(column, bo);
			return String.valueOf(bo);
		}
		if(columnType == Types.INTEGER || columnType == Types.TINYINT){
			int bo = NumberTool.getInt(value, 0);
			cs.setInt(column, bo);
			return String.valueOf(bo);
		}
		if(columnType == Types.NVARCHAR || columnType == Types.LONGNVARCHAR){
			String nstr = StringTool.getString(value);
			cs.setNString(column, nstr);
			return "N" + StringFormatTool.getDBString(nstr);
		}
		if(columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR){
			String nstr = StringTool.getString(value);
			cs.setString(column, nstr);
			return StringFormatTool.getDBString(nstr);
		}
		if(columnType == Types.BIGINT){
			long lon = NumberTool.getLong(value);
			cs.setLong(column, lon);
			return String.valueOf(lon);
		}
		if(columnType == Types.TIMESTAMP){
			Timestamp ts = new Timestamp(CalendarTool.getLong(value));
			cs.setTimestamp(column, ts);
			return "'" + CalendarTool.getString(ts, "yyyy-MM-dd HH:mm:ss.SSS") + "'";
		}
		if(columnType == Types.TIME){
			Time time = new Time(CalendarTool.getLong(value));
			cs.setTime(column, time);
			return "'" + CalendarTool.getString(time, "HH:mm:ss") + "'";
		}
		if(columnType == Types.LONGVARBINARY){
			SQLServerCallableStatement mssqlCS = (SQLServerCallableStatement)cs;
			InputStream is = InputStreamTool.getInputStream(value);
			mssqlCS.setBinaryStream(column, is);
			return "'[java-inputStream]'";
		}
		if(columnType == Types.BLOB){
			cs.setBlob(column, (InputStream)value);
			return "'[java-inputStream]'";
		}
		if(columnType == Types.NULL){
			cs.setNull(column, columnType);
			return "null";
		}
		cs.setObject(column, value);
		return "'" + StringFormatTool.getDBString(value) + "'";
	}

	/**
	 * Picks the setter from the value's runtime class, because no column type is given here.
	 * java.sql.Date and java.sql.Time are tested before their superclass java.util.Date, which
	 * would otherwise catch them and bind a Timestamp.
	 */
	@Override
	public String setPrepareParam(PreparedStatement ps, int column, Object value)
			throws SQLException {
		if(value == null){
			// With no column type known, null is bound as Types.NULL.
			ps.setNull(column, Types.NULL);
			return "null";
		}else if(value instanceof java.lang.String){
			ps.setString(column, (java.lang.String)value);
		}else if(value instanceof java.lang.Long){
			ps.setLong(column, (java.lang.Long)value);
		}else if(value instanceof java.lang.Integer){
			ps.setInt(column, (java.lang.Integer)value);
		}else if(value instanceof java.lang.Double){
			ps.setDouble(column, (java.lang.Double)value);
		}else if(value instanceof java.lang.Float){
			ps.setFloat(column, (java.lang.Float)value);
		}else if(value instanceof java.lang.Short){
			ps.setShort(column, (java.lang.Short)value);
		}else if(value instanceof java.lang.Boolean){
			ps.setBoolean(column, (java.lang.Boolean)value);
		}else if(value instanceof java.sql.Date){
			ps.setDate(column, (java.sql.Date)value);
		}else if(value instanceof java.sql.Time){
			ps.setTime(column, (java.sql.Time)value);
		}else if(value instanceof java.util.Date){
			Timestamp ts = new Timestamp(((java.util.Date)value).getTime());
			ps.setTimestamp(column, ts);
		}else if(value instanceof java.lang.Byte){
			ps.setByte(column, (java.lang.Byte)value);
		}else if(value instanceof InputStream){
			// Streams and byte arrays echo a placeholder instead of their content. A byte array is
			// first wrapped in a stream.
			ps.setBinaryStream(column, (InputStream)value);
			return "'[java-inputStream]'";
		}else if(value instanceof Character){
			ps.setString(column, String.valueOf(value));
		}else if(value instanceof byte[]){
			ps.setBinaryStream(column, InputStreamTool.getInputStream((byte[])value));
			return "'[java-inputStream]'";
		}else{
			// Any other class is left to the driver through setObject.
			ps.setObject(column, value);
		}
		// Scalars are echoed through getDBString. The null, stream and byte-array branches return
		// earlier.
		return StringFormatTool.getDBString(value);
	}

	/**
	 * Null values yield null. So does any type outside the date, number and string groups, e.g.
	 * "image" or an unknown name.
	 */
	@Override
	public Object[] castArray(String columnTypeName, Object value) {
		if(value == null){
			return null;
		}
		int columnType = this.jdbcType(columnTypeName);
		// date and datetime names select the date array conversion. No name maps to TIME, so that
		// test is reached only by codes jdbcType never returns.
		if(columnType == Types.DATE || columnType == Types.TIME || columnType == Types.TIMESTAMP){
			return ArrayUtil.getDate(value);
		}else if(columnType == Types.INTEGER || columnType == Types.SMALLINT || columnType == Types.TINYINT
				|| columnType == Types.DOUBLE || columnType == Types.FLOAT || columnType == Types.DECIMAL
				|| columnType == Types.NUMERIC || columnType == Types.BIGINT){
			return NumberArrayUtil.getNumber(value, null);
		}else if(columnType == Types.LONGNVARCHAR || columnType == Types.NVARCHAR || columnType == Types.LONGVARCHAR
				|| columnType == Types.VARCHAR){
			return ArrayUtil.getString(value);
		}
		return null;
	}

	/**
	 * Applies setIn's conversions without binding. Here smallint and tinyint give Short, and
	 * doubles use NumberTool's one-argument form with no fallback.
	 */
	@Override
	public Object cast(String columnTypeName, Object value) {
		if(value == null){
			return null;
		}
		int columnType = this.jdbcType(columnTypeName);
		if(columnType == Types.DATE){
			java.sql.Date date = new java.sql.Date(CalendarTool.getLong(value));
			return date;
		}
		if(columnType == Types.BOOLEAN){
			Boolean bitBo = ObjectTool.getBoolean(value);
			return bitBo;
		}
		if(columnType == Types.DOUBLE || columnType == Types.NUMERIC || columnType == Types.FLOAT || columnType == Types.DECIMAL){
			return NumberTool.getDouble(value);
		}
		if(columnType == Types.INTEGER){
			return NumberTool.getInteger(value);
		}
		if(columnType == Types.SMALLINT || columnType == Types.TINYINT){
			return NumberTool.getShort(value);
		}
		if(columnType == Types.LONGNVARCHAR || columnType == Types.NVARCHAR || columnType == Types.LONGVARCHAR || columnType == Types.VARCHAR){
			return StringTool.getString(value);
		}
		if(columnType == Types.BIGINT){
			return NumberTool.getLong(value);
		}
		if(columnType == Types.TIMESTAMP){
			return new Timestamp(CalendarTool.getLong(value));
		}
		if(columnType == Types.TIME){
			return new Time(CalendarTool.getLong(value));
		}
		// image maps to LONGVARBINARY and returns an InputStream over the value rather than a byte
		// array.
		if(columnType == Types.LONGVARBINARY || columnType == Types.BINARY || columnType == Types.VARBINARY){
			InputStream is = InputStreamTool.getInputStream(value);
			return is;
		}
		if(columnType == Types.NULL){
			return null;
		}
		// Unknown names, mapped to Types.OTHER, return the value unchanged.
		return value;
	}

	/**
	 * Takes effect on every later string read, including out-parameters, because the readers
	 * consult the field on each call.
	 */
	@Override
	public void setNullStrResultValue(String nullStrResultValue) {
		this.nullStrResultValue = nullStrResultValue;
	}
	
	@Override
	public void setNullStrParamValue(String nullStrParamValue) {
		this.nullStrParamValue = nullStrParamValue;
	}

}
