/*
 * Converts between SQL Server type names, java.sql.Types codes and Java values, for reading
 * results and for binding statement parameters. jdbcType lower-cases a type name and maps it to a
 * Types code, and the name-based get, getOut, setIn, castArray and cast all go through it before
 * switching on that code. The read methods return Java objects and turn SQL NULL into null, or
 * into nullStrResultValue for string columns. setIn and setPrepareParam bind a value and return a
 * SQL-literal text of it, with a placeholder for streams. The only state is nullStrResultValue,
 * set through setNullStrResultValue.
 */
package org.caldedex.sql.orm.mssql;


import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import org.caldedex.sql.orm.SqlType;
import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.StringFormatTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.array.NumberArrayUtil;

/**
 * MS SqlServer的数据类型转换
 *
 */
public class MSSqlType implements SqlType {

	/**
	 * Returned by every string branch of get and getOut in place of a NULL string; it stays null
	 * until setNullStrResultValue is called.
	 */
	private String nullStrResultValue;

	/**
	 * Reads one column by its java.sql.Types code. Primitive getters return 0 or false for SQL
	 * NULL, so each numeric and boolean branch calls wasNull right after its read and returns null
	 * instead. DECIMAL, NUMERIC, FLOAT and DOUBLE all come back as Double, and TINYINT and
	 * SMALLINT as Short.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object get(ResultSet rs, int columnType, int column)
			throws SQLException {
		switch (columnType) {
			case Types.NVARCHAR:{
				String str = rs.getNString(column);
				// A NULL string comes back as whatever nullStrResultValue holds, which is itself
				// null until it is set.
				return str == null ? nullStrResultValue : str;
			}
			case Types.LONGNVARCHAR:{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.VARCHAR: {
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.LONGVARCHAR: {
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.BIGINT:{
				long i = rs.getLong(column);
				// wasNull reports only on the last read, so it must directly follow getLong; a
				// NULL BIGINT read as 0L is turned back into null here.
				return rs.wasNull() ? null : i;
			}
			case Types.INTEGER:{
				int i = rs.getInt(column);
				return rs.wasNull() ? null : i;
			}
			case Types.TINYINT:{
				short i = rs.getShort(column);
				return rs.wasNull() ? null : i;
			}
			case Types.SMALLINT:{
				short i = rs.getShort(column);
				return rs.wasNull() ? null : i;
			}
			case Types.DECIMAL:{
				// DECIMAL, which jdbcType also gives for numeric and money, is read through
				// getDouble and returned as a Double.
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.NUMERIC:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.FLOAT:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.DOUBLE:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.REAL:{
				float i = rs.getFloat(column);
				return rs.wasNull() ? null : i;
			}
			// These getters already return null for SQL NULL, so they need no wasNull check.
			case Types.TIME: return rs.getTime(column);
			case Types.DATE: return rs.getDate(column);
			case Types.TIMESTAMP: return rs.getTimestamp(column);
			case Types.ARRAY:{
				// Returns the Java array built from the SQL ARRAY value rather than the
				// java.sql.Array wrapper.
				return rs.getArray(column).getArray();
			}
			case Types.BOOLEAN:{
				Boolean i = rs.getBoolean(column);
				return rs.wasNull() ? null : i;
			}
			case Types.BLOB : {
				try{
					// The whole BLOB is loaded into a byte array; an IOException while reading is
					// printed and the method then returns null.
					byte[] b = InputStreamTool.getBytes(rs.getBlob(column).getBinaryStream(),true);
					return b;
				}catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			case Types.CLOB : {
				try{
					// CLOB content is returned as a String here, whereas both getOut methods
					// return the CLOB's ASCII bytes.
					String s = readClob(rs.getClob(column));
					return s;
				}catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			case Types.NULL : {
				return null;
			}
			// Any other code, including OTHER and LONGVARBINARY from jdbcType, is left to the
			// driver's getObject.
			default: return rs.getObject(column);
		}
	}

	/**
	 * Copies the CLOB's character stream in 4096-char chunks until read returns -1, so 10000 chars
	 * arrive as 4096, 4096 and 1808; the finally block closes the reader even when a read throws.
	 */
	private static String readClob(Clob clob) throws SQLException, IOException {
		Reader reader = clob.getCharacterStream();
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	@Override
	public Object get(ResultSet rs,String jdbcType,int column)
			throws SQLException {
		// Resolves the type name through jdbcType first: "NVarChar" becomes nvarchar and then
		// Types.NVARCHAR, so names are case-insensitive here, and a null name throws
		// NullPointerException inside jdbcType.
		return get(rs, jdbcType(jdbcType), column);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object getOut(CallableStatement rs, String jdbcType, String column)
			throws SQLException {
		// Reads a named OUT parameter with the same per-type rules as get, so NULL handling
		// matches result-set reads; the one difference is CLOB, which comes back as a byte array.
		int columnType = jdbcType(jdbcType);
		switch (columnType) {
			case Types.NVARCHAR:{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.LONGNVARCHAR:{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.VARCHAR: {
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.LONGVARCHAR: {
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.BIGINT:{
				long i = rs.getLong(column);
				return rs.wasNull() ? null : i;
			}
			case Types.INTEGER:{
				int i = rs.getInt(column);
				return rs.wasNull() ? null : i;
			}
			case Types.TINYINT:{
				short i = rs.getShort(column);
				return rs.wasNull() ? null : i;
			}
			case Types.SMALLINT:{
				short i = rs.getShort(column);
				return rs.wasNull() ? null : i;
			}
			case Types.DECIMAL:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.NUMERIC:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.FLOAT:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.DOUBLE:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.REAL:{
				float i = rs.getFloat(column);
				return rs.wasNull() ? null : i;
			}
			case Types.TIME: return rs.getTime(column);
			case Types.DATE: return rs.getDate(column);
			case Types.TIMESTAMP: return rs.getTimestamp(column);
			case Types.ARRAY:{
				return rs.getArray(column).getArray();
			}
			case Types.BOOLEAN:{
				Boolean i = rs.getBoolean(column);
				return rs.wasNull() ? null : i;
			}
			case Types.BLOB : {
				try{
					byte[] b = InputStreamTool.getBytes(rs.getBlob(column).getBinaryStream(),true);
					return b;
				}catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			case Types.CLOB : {
				try{
					// The CLOB is taken as its ASCII stream and returned as raw bytes, not decoded
					// to a String.
					byte[] b = InputStreamTool.getBytes(rs.getClob(column).getAsciiStream(),true);
					return b;
				}catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			case Types.NULL : {
				return null;
			}
			default: return rs.getObject(column);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object getOut(CallableStatement rs, String jdbcType, int column)
			throws SQLException {
		// Same conversions as the named getOut, addressing the OUT parameter by position instead
		// of by name.
		int columnType = jdbcType(jdbcType);
		switch (columnType) {
			case Types.NVARCHAR:{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.LONGNVARCHAR:{
				String str = rs.getNString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.VARCHAR: {
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.LONGVARCHAR: {
				String str = rs.getString(column);
				return str == null ? nullStrResultValue : str;
			}
			case Types.BIGINT:{
				long i = rs.getLong(column);
				return rs.wasNull() ? null : i;
			}
			case Types.INTEGER:{
				int i = rs.getInt(column);
				return rs.wasNull() ? null : i;
			}
			case Types.TINYINT:{
				short i = rs.getShort(column);
				return rs.wasNull() ? null : i;
			}
			case Types.SMALLINT:{
				short i = rs.getShort(column);
				return rs.wasNull() ? null : i;
			}
			case Types.DECIMAL:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.NUMERIC:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.FLOAT:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.DOUBLE:{
				double i = rs.getDouble(column);
				return rs.wasNull() ? null : i;
			}
			case Types.REAL:{
				float i = rs.getFloat(column);
				return rs.wasNull() ? null : i;
			}
			case Types.TIME: return rs.getTime(column);
			case Types.DATE: return rs.getDate(column);
			case Types.TIMESTAMP: return rs.getTimestamp(column);
			case Types.ARRAY:{
				return rs.getArray(column).getArray();
			}
			case Types.BOOLEAN:{
				Boolean i = rs.getBoolean(column);
				return rs.wasNull() ? null : i;
			}
			case Types.BLOB : {
				try{
					byte[] b = InputStreamTool.getBytes(rs.getBlob(column).getBinaryStream(),true);
					return b;
				}catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			case Types.CLOB : {
				try{
					byte[] b = InputStreamTool.getBytes(rs.getClob(column).getAsciiStream(),true);
					return b;
				}catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			case Types.NULL : {
				return null;
			}
			default: return rs.getObject(column);
		}
	}


	/**
	 * Gives the Java class for a type name. Unlike jdbcType it does not lower-case, so only exact
	 * lower-case names match: "int" gives Integer while "INT" falls to Object. A null name also
	 * gives Object instead of failing.
	 */
	@Override
	public Class<?> javaClass(String jdbcType) {
		if(jdbcType == null) {
			return Object.class;
		}
		switch (jdbcType) {
			case "numeric":{
				return Double.class;
			}
			case "int":{
				return Integer.class;
			}
			case "bigint":{
				return Long.class;
			}
			case "tinyint":{
				// A Short holds SQL Server's tinyint range of 0 to 255, which Java's signed byte
				// cannot.
				return Short.class;
			}
			case "smallint":{
				return Short.class;
			}
			case "float":{
				return Double.class;
			}
			case "real":{
				return Float.class;
			}
			case "money":{
				return Double.class;
			}
			case "text":{
				return String.class;
			}
			case "ntext":{
				return String.class;
			}
			case "varchar":{
				return String.class;
			}
			case "nvarchar":{
				return String.class;
			}
			case "date":{
				// Both date and datetime map to java.util.Date, the supertype of the java.sql.Date
				// and Timestamp values that get returns for them.
				return Date.class;
			}
			case "datetime":{
				return Date.class;
			}
			case "image":{
				return byte[].class;
			}
			default: return Object.class;
		}
	}

	/**
	 * Lower-cases the name and maps it to the java.sql.Types code that every name-based method
	 * here switches on. Names without a case, such as bit, become Types.OTHER, which reads send to
	 * getObject and binds send to setObject. The name must be non-null, since toLowerCase is
	 * called on it.
	 */
	@Override
	public int jdbcType(String dbColumnType) {
		dbColumnType = dbColumnType.toLowerCase();
		switch (dbColumnType) {
			case "numeric":{
				// numeric and money both become DECIMAL, so they share the Double read and bind
				// paths.
				return Types.DECIMAL;
			}
			case "int":{
				return Types.INTEGER;
			}
			case "bigint":{
				return Types.BIGINT;
			}
			case "tinyint":{
				return Types.TINYINT;
			}
			case "smallint":{
				return Types.SMALLINT;
			}
			case "float":{
				return Types.FLOAT;
			}
			case "real":{
				return Types.REAL;
			}
			case "money":{
				return Types.DECIMAL;
			}
			case "text":{
				return Types.LONGVARCHAR;
			}
			case "ntext":{
				return Types.LONGNVARCHAR;
			}
			case "varchar":{
				return Types.VARCHAR;
			}
			case "nvarchar":{
				return Types.NVARCHAR;
			}
			case "date":{
				return Types.DATE;
			}
			case "datetime":{
				// datetime carries a time of day, so it maps to TIMESTAMP rather than DATE.
				return Types.TIMESTAMP;
			}
			case "image":{
				// image maps to LONGVARBINARY, which setIn binds as a binary stream and cast turns
				// into an InputStream.
				return Types.LONGVARBINARY;
			}
			default:{
				return Types.OTHER;
			}
		}
	}

	/**
	 * Binds a CallableStatement IN parameter by position after converting value to the type
	 * jdbcType picks, and returns a SQL-literal text of what was bound. A null value is bound with
	 * setNull using the mapped code and yields "null". Date and time types read value as epoch
	 * milliseconds through NumberTool.getLong, and a type without a branch goes to setObject.
	 */
	@Override
	public String setIn(CallableStatement cs, String jdbcType, int column, Object value) throws SQLException {
		int columnType = jdbcType(jdbcType);
		if(value == null){
			cs.setNull(column,columnType);
			return "null";
		}

		if(columnType == Types.DATE){
			java.sql.Date sqldate = new java.sql.Date(NumberTool.getLong(value));
			cs.setDate(column,sqldate);
			// The returned text quotes the date in yyyy-MM-dd form; TIMESTAMP and TIME below use
			// their own patterns.
			return new StringBuilder("'").append(CalendarTool.getString(sqldate,"yyyy-MM-dd")).append("'").toString();
		}
		if(columnType == Types.BOOLEAN){
			Boolean b = ObjectTool.getBoolean(value);
			cs.setBoolean(column,ObjectTool.getBoolean(value));
			return b.toString();
		}
		if(columnType == Types.FLOAT || columnType == Types.DOUBLE || columnType == Types.NUMERIC || columnType == Types.DECIMAL){
			double i = NumberTool.getDouble(value,0d);
			cs.setDouble(column,i);
			return String.valueOf(i);
		}
		// INTEGER and TINYINT are bound with setInt; SMALLINT has no branch here and reaches
		// setObject with the value as given.
		if(columnType == Types.INTEGER || columnType == Types.TINYINT){
			int i = NumberTool.getInt(value,0);
			cs.setInt(column,i);
			return String.valueOf(i);
		}
		if(columnType == Types.NVARCHAR || columnType == Types.LONGNVARCHAR){
			String str = StringTool.getString(value);
			cs.setNString(column,str);
			// The N prefix marks a Unicode string literal in SQL Server, matching the setNString
			// bind.
			return new StringBuilder("N").append(StringFormatTool.getDBString(str)).toString();
		}
		if(columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR){
			String str = StringTool.getString(value);
			cs.setString(column,str);
			return StringFormatTool.getDBString(str);
		}
		if(columnType == Types.BIGINT){
			long i = NumberTool.getLong(value);
			cs.setLong(column,i);
			return String.valueOf(i);
		}
		if(columnType == Types.TIMESTAMP){
			java.sql.Timestamp sqldate = new java.sql.Timestamp(NumberTool.getLong(value));
			cs.setTimestamp(column, sqldate);
			return new StringBuilder("'").append(CalendarTool.getString(sqldate,"yyyy-MM-dd HH:mm:ss.SSS")).append("'").toString();
		}
		if(columnType == Types.TIME){
			java.sql.Time time = new java.sql.Time(NumberTool.getLong(value));
			cs.setTime(column, time);
			return new StringBuilder("'").append(CalendarTool.getString(time,"HH:mm:ss")).append("'").toString();
		}
		if(columnType == Types.LONGVARBINARY){
			// The value is turned into a stream by InputStreamTool, and only a placeholder is
			// returned because the content is not rendered.
			InputStream is = InputStreamTool.getInputStream(value);
			cs.setBinaryStream(column, is);
			return "'[java-inputStream]'";
		}
		if(columnType == Types.BLOB){
			// BLOB requires value to be an InputStream already; any other class fails the cast
			// with ClassCastException.
			cs.setBlob(column, (InputStream)value);
			return "'[java-inputStream]'";
		}
		if(columnType == Types.NULL) {
			cs.setNull(column,columnType);
			return "null";
		}
		// Fallback for OTHER and for any code without its own branch: the driver converts the
		// value, and the text is the DB-string form wrapped in quotes.
		cs.setObject(column, value);
		return new StringBuilder("'").append(StringFormatTool.getDBString(value)).append("'").toString();
	}

	@Override
	public String setIn(CallableStatement cs, String jdbcType, String column, Object value) throws SQLException {
		// Same conversions and return text as the positional setIn, binding the parameter by name.
		int columnType = jdbcType(jdbcType);
		if(value == null){
			cs.setNull(column,columnType);
			return "null";
		}

		if(columnType == Types.DATE){
			java.sql.Date sqldate = new java.sql.Date(NumberTool.getLong(value));
			cs.setDate(column,sqldate);
			return new StringBuilder("'").append(CalendarTool.getString(sqldate,"yyyy-MM-dd")).append("'").toString();
		}
		if(columnType == Types.BOOLEAN){
			Boolean b = ObjectTool.getBoolean(value);
			cs.setBoolean(column,ObjectTool.getBoolean(value));
			return b.toString();
		}
		if(columnType == Types.FLOAT || columnType == Types.DOUBLE || columnType == Types.NUMERIC || columnType == Types.DECIMAL){
			double i = NumberTool.getDouble(value,0d);
			cs.setDouble(column,i);
			return String.valueOf(i);
		}
		if(columnType == Types.INTEGER || columnType == Types.TINYINT){
			int i = NumberTool.getInt(value,0);
			cs.setInt(column,i);
			return String.valueOf(i);
		}
		if(columnType == Types.NVARCHAR || columnType == Types.LONGNVARCHAR){
			String str = StringTool.getString(value);
			cs.setNString(column,str);
			return new StringBuilder("N").append(StringFormatTool.getDBString(str)).toString();
		}
		if(columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR){
			String str = StringTool.getString(value);
			cs.setString(column,str);
			return StringFormatTool.getDBString(str);
		}
		if(columnType == Types.BIGINT){
			long i = NumberTool.getLong(value);
			cs.setLong(column,i);
			return String.valueOf(i);
		}
		if(columnType == Types.TIMESTAMP){
			java.sql.Timestamp sqldate = new java.sql.Timestamp(NumberTool.getLong(value));
			cs.setTimestamp(column, sqldate);
			return new StringBuilder("'").append(CalendarTool.getString(sqldate,"yyyy-MM-dd HH:mm:ss.SSS")).append("'").toString();
		}
		if(columnType == Types.TIME){
			java.sql.Time time = new java.sql.Time(NumberTool.getLong(value));
			cs.setTime(column, time);
			return new StringBuilder("'").append(CalendarTool.getString(time,"HH:mm:ss")).append("'").toString();
		}
		if(columnType == Types.LONGVARBINARY){
			InputStream is = InputStreamTool.getInputStream(value);
			cs.setBinaryStream(column, is);
			return "'[java-inputStream]'";
		}
		if(columnType == Types.BLOB){
			cs.setBlob(column, (InputStream)value);
			return "'[java-inputStream]'";
		}
		if(columnType == Types.NULL) {
			cs.setNull(column,columnType);
			return "null";
		}
		cs.setObject(column, value);
		return new StringBuilder("'").append(StringFormatTool.getDBString(value)).append("'").toString();
	}

	/**
	 * Binds a PreparedStatement parameter by the runtime class of value, since no column type is
	 * supplied, and returns the value's text form. The order of the instanceof tests matters:
	 * java.sql.Date and java.sql.Time extend java.util.Date, so they are tested first. Any other
	 * java.util.Date, java.sql.Timestamp included, is rebuilt as a Timestamp from its
	 * milliseconds.
	 */
	@Override
	public String setPrepareParam(PreparedStatement ps, int column, Object value)
			throws SQLException {
		if (value == null) {
			// With no column type known, NULL is bound with Types.NULL.
			ps.setNull(column, Types.NULL);
			return "null";
		} else if (value instanceof String) {
			String v = (String) value;
			ps.setString(column, v);
		} else if (value instanceof Long) {
			Long v = (Long) value;
			ps.setLong(column, v);
		} else if (value instanceof Integer) {
			Integer v = (Integer) value;
			ps.setInt(column, v);
		} else if (value instanceof Double) {
			Double v = (Double) value;
			ps.setDouble(column, v);
		} else if (value instanceof Float) {
			Float v = (Float) value;
			ps.setFloat(column, v);
		} else if (value instanceof Short) {
			Short v = (Short)value;
			ps.setShort(column, v);
		} else if (value instanceof Boolean) {
			Boolean v = (Boolean)value;
			ps.setBoolean(column, v);
		} else if (value instanceof java.sql.Date) {
			java.sql.Date v = (java.sql.Date) value;
			ps.setDate(column, v);
		} else if (value instanceof java.sql.Time) {
			java.sql.Time v = (java.sql.Time) value;
			ps.setTime(column, v);
		}else if (value instanceof java.util.Date) {
			long cv = ((java.util.Date) value).getTime();
			java.sql.Timestamp v = new java.sql.Timestamp(cv);
			ps.setTimestamp(column, v);
		} else if (value instanceof Byte) {
			Byte v = (Byte) value;
			ps.setByte(column, v);
		}  else if (value instanceof InputStream) {
			InputStream v = (InputStream) value;
			ps.setBinaryStream(column, v);
			return "'[java-inputStream]'";
		} else if (value instanceof Character) {
			Character v = (Character) value;
			ps.setString(column, String.valueOf(v));
		} else if (value instanceof byte[]) {
			byte[] v = (byte[]) value;
			ps.setBinaryStream(column, InputStreamTool.getInputStream(v));
			return "'[java-inputStream]'";
		}  else {
			ps.setObject(column, value);
		}
		// Every branch that did not return already gives the DB-string form of the original value.
		return StringFormatTool.getDBString(value);
	}

	@Override
	public Object[] castArray(String jdbcType,Object value){
		if(value == null){
			return null;
		}
		int columnType = jdbcType(jdbcType);
		if(columnType == Types.DATE || columnType == Types.TIME ||  columnType == Types.TIMESTAMP){
			return ArrayUtil.getDate(value);
		} else if(columnType == Types.INTEGER || columnType == Types.TINYINT
				|| columnType == Types.SMALLINT || columnType == Types.DOUBLE || columnType == Types.NUMERIC || columnType == Types.FLOAT
				|| columnType == Types.DECIMAL || columnType == Types.BIGINT){
			return NumberArrayUtil.getNumber(value, null);
		} else if(columnType == Types.NVARCHAR || columnType == Types.LONGNVARCHAR|| columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR){
			return ArrayUtil.getString(value);
		}
		return null;
	}

	@Override
	public Object cast(String jdbcType, Object value){
		if(value == null){
			return null;
		}
		int columnType = jdbcType(jdbcType);
		if(columnType == Types.DATE){
			java.sql.Date sqldate = new java.sql.Date(NumberTool.getLong(value));
			return sqldate;
		}
		if(columnType == Types.BOOLEAN){
			Boolean b = ObjectTool.getBoolean(value);
			return b;
		}
		if(columnType == Types.FLOAT || columnType == Types.DOUBLE || columnType == Types.NUMERIC || columnType == Types.DECIMAL){
			return NumberTool.getDouble(value);
		}
		if(columnType == Types.INTEGER){
			return NumberTool.getInteger(value);
		}
		if(columnType == Types.TINYINT || columnType == Types.SMALLINT){
			return NumberTool.getShort(value);
		}
		if(columnType == Types.NVARCHAR || columnType == Types.LONGNVARCHAR|| columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR){
			String str = StringTool.getString(value);
			return str;
		}
		if(columnType == Types.BIGINT){
			return NumberTool.getLong(value);
		}
		if(columnType == Types.TIMESTAMP){
			java.sql.Timestamp sqldate = new java.sql.Timestamp(NumberTool.getLong(value));
			return sqldate;
		}
		if(columnType == Types.TIME){
			java.sql.Time time = new java.sql.Time(NumberTool.getLong(value));
			return time;
		}
		if(columnType == Types.LONGVARBINARY || columnType == Types.VARBINARY || columnType == Types.BINARY) {
			InputStream is = InputStreamTool.getInputStream(value);
			return is;
		}
		if(columnType == Types.NULL) {
			return null;
		}
		return value;
	}

	@Override
	public void setNullStrResultValue(String nullStrResult) {
		this.nullStrResultValue = nullStrResult;
	}

	@Override
	public void setNullStrParamValue(String nullStrParamValue) {
	}
}
