/*
 * Contract for collecting a JDBC result set into returned data, implemented by DefaultSqlTable.
 * table gathers rows into one collection, map keys rows by one column, and getSqlRow supplies the
 * per-row builder.
 */
package org.caldedex.util.sql.orm;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Map;

import org.caldedex.lang.HKFTableDataClass;

public interface SqlTable {

	Object[] getColumnNamesAndTypes(ResultSetMetaData rsmd) throws Exception;

	void table(SqlType sqlType, ResultSet rs, String collectionType, String returnType,
			HKFTableDataClass tableDataClass, Map<String, Object> returnMap) throws Exception;

	void map(SqlType sqlType, ResultSet rs, String returnType, String pkName,
			HKFTableDataClass tableDataClass, Map<Object, Object> returnMap) throws Exception;

	SqlRow getSqlRow();

}
