/*
 * Reads a whole JDBC result set into one returned collection and records the outcome in a caller's
 * map. table normalises the requested row and collection types, then for each row calls rowStart,
 * one DefaultSqlRow builder and rowEnd, keeping or skipping the row by the status rowEnd leaves.
 * map follows the same per-row steps but keys each kept row by one column's value. Both share one
 * lazily created DefaultSqlRow, and the HKFTableDataClass hook both ends reading early and
 * receives error messages.
 */
package org.caldedex.util.sql.orm;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.lang.HKFTableDataClass;
import org.caldedex.lang.entity.DefaultContentTypeResultData;
import org.caldedex.lang.entity.DefaultHKFJson;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.json.JsonTool;

public class DefaultSqlTable implements SqlTable {
	/**
	 * Row builder shared by every table and map call on this instance; it is set on the first
	 * getSqlRow call.
	 */
	private DefaultSqlRow sqlRow;
	@Override
	public Object[] getColumnNamesAndTypes(ResultSetMetaData rsmd) throws Exception {
		// Metadata columns are 1-based, so entry i holds column i+1. The three returned arrays
		// stay aligned by position: names first, JDBC type codes second, type names third.
		int columnCount = rsmd.getColumnCount();
		String[] columnNames = new String[columnCount];
		int[] columnTypes = new int[columnCount];
		String[] columnTypeNames = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columnNames[i] = rsmd.getColumnName((i + 1));
			columnTypes[i] = rsmd.getColumnType((i + 1));
			columnTypeNames[i] = rsmd.getColumnTypeName(i + 1);
		}
		return new Object[] { columnNames, columnTypes, columnTypeNames };
	}
	
	@Override
	public void table(SqlType sqlType, ResultSet rs, String collectionType, String returnType,
			HKFTableDataClass tableDataClass, Map<String, Object> returnMap) throws Exception {
		Class<?> rowClass = null;
		int iRowType = 0;
		Object tableData = null;
		int colType = 0;
		// colType 6 builds JSON text, 1 an Object array and 2 a List. Any value other than json or
		// array, null included, falls back to a List and is reported as java.util.List.
		if ("json".equals(collectionType)) {
			colType = 6;
			tableData = new StringBuilder("[");
		} else if ("array".equals(collectionType)) {
			colType = 1;
		} else {
			collectionType = "java.util.List";
			colType = 2;
		}
		// Interface names are swapped for concrete classes so a row can be instantiated. An empty
		// returnType means a HashMap per row; any other value except the literal array is treated
		// as a class name.
		if(StringTool.isEmpty(returnType)){
			returnType = "java.util.HashMap";
		}else if("java.util.Map".equals(returnType)){
			returnType = "java.util.HashMap";
		}else if("java.util.List".equals(returnType)){
			returnType = "java.util.ArrayList";
		}else if("java.util.Set".equals(returnType)){
			returnType = "java.util.HashSet";
		}
		returnMap.put("return_type", returnType);
		returnMap.put("collection_type", collectionType);
		// iRowType picks the row builder: 1 is an Object array, 2 a List, 3 a Set, 4 a Map and 5
		// any other class filled as a bean.
		if ("array".equals(returnType)) {
			iRowType = 1;
			if (colType != 6) {
				tableData = new ArrayList<Object>();
			}
		} else {
			rowClass = ClassTool.getClass(returnType, null);
			if(rowClass==null){
				// An unknown class ends the call before any row is read, leaving only return_type
				// and collection_type in returnMap.
				tableDataClass.exception(new StringBuilder("returnType : ").append(returnType).append(" is invalid").toString());
				return;
			}
			if (List.class.isAssignableFrom(rowClass)) {
				iRowType = 2;
				if (colType != 6) {
					tableData = new ArrayList<Object>();
				}
			} else if (Set.class.isAssignableFrom(rowClass)) {
				iRowType = 3;
				if (colType != 6) {
					tableData = new ArrayList<Object>();
				}
			} else if (Map.class.isAssignableFrom(rowClass)) {
				iRowType = 4;
				if (colType != 6) {
					tableData = new ArrayList<Object>();
				}
			} else {
				iRowType = 5;
				if (colType != 6) {
					tableData = new ArrayList<Object>();
				}
			}
		}
		Object[] columnInfo = getColumnNamesAndTypes(rs.getMetaData());
		String[] columnNames = (String[]) columnInfo[0];
		returnMap.put("result_column", columnNames);
		returnMap.put("column_count", columnNames.length);
		int[] columnTypes = (int[]) columnInfo[1];
		int rowIndex = 1;
		int count = 0;
		SqlRow msSqlRow = getSqlRow();
		DefaultContentTypeResultData<?> rowValueBean = null;
		// count tallies rows read, while rowIndex starts at 1 and grows once per kept row, so
		// row_count is rowIndex minus one. For example, 25 rows read with 3 dropped gives count 25
		// and row_count 22.
		while (rs.next()) {
			tableDataClass.rowStart();
			count++;
			if (iRowType == 1) {
				rowValueBean = msSqlRow.arrayRow(sqlType,rs, columnNames, columnTypes, new Object[columnTypes.length],tableDataClass);
			} else if (iRowType == 2) {
				// newInstance needs an accessible no-argument constructor, and a fresh row object
				// is made for every result row.
				rowValueBean = msSqlRow.listRow(sqlType,rs, columnNames, columnTypes, (List<Object>) rowClass.newInstance(),tableDataClass);
			} else if (iRowType == 3) {
				rowValueBean = msSqlRow.setRow(sqlType,rs, columnNames, columnTypes, (Set<Object>) rowClass.newInstance(),tableDataClass);
			} else if (iRowType == 4) {
				rowValueBean = msSqlRow.mapRow(sqlType,rs, columnNames, columnTypes, (Map<String, Object>) rowClass.newInstance(),tableDataClass);
			} else if (iRowType == 5) {
				rowValueBean = msSqlRow.beanRow(sqlType,rs, columnNames, columnTypes, rowClass.newInstance(),tableDataClass);
			}
			tableDataClass.rowEnd(rowValueBean);
			// Status -2 keeps this row and then stops reading. Status -1, tested below, drops the
			// row and continues; any other status keeps it.
			if(-2==rowValueBean.getStatus()){
				if (colType == 6) {
					StringBuilder sb = (StringBuilder) tableData;
					// Length 1 means only the opening bracket is present, so the first row gets no
					// comma: after one row the text is [r1, and the second adds ,r2.
					if (sb.length() != 1) {
						sb.append(",");
					}
					sb.append(JsonTool.getString(rowValueBean.getResultData()));
				} else {
					((List<Object>) tableData).add(rowValueBean.getResultData());
				}
				rowIndex++;
				break;
			}
			if(-1!=rowValueBean.getStatus()){
				if (colType == 6) {
					StringBuilder sb = (StringBuilder) tableData;
					if (sb.length() != 1) {
						sb.append(",");
					}
					sb.append(JsonTool.getString(rowValueBean.getResultData()));
				} else {
					((List<Object>) tableData).add(rowValueBean.getResultData());
				}
				rowIndex++;
			}
		}
		// The array form is gathered in a list and converted once at the end. JSON text is closed
		// with ], so an empty result yields [].
		if (colType == 1) {
			tableData = ((List<Object>) tableData).toArray();
		} else if (colType == 6) {
			StringBuilder sb = (StringBuilder) tableData;
			sb.append("]");
			tableData = new DefaultHKFJson(sb.toString());
		}
		returnMap.put("count", count);
		returnMap.put("row_count", (rowIndex - 1));
		returnMap.put("result_data", tableData);
	}

	@Override
	public void map(SqlType sqlType, ResultSet rs, String returnType,String columnName,HKFTableDataClass tableDataClass,
			Map<Object, Object> returnMap) throws Exception {
		Object[] columnInfo = getColumnNamesAndTypes(rs.getMetaData());
		String[] columnNames = (String[]) columnInfo[0];
		int index = 0;
		// The key column defaults to the first one when no name is given; a named column whose
		// lookup returns a negative index is reported as invalid before any row is read.
		if(columnName!=null){
			index = ArrayGetter.getFirstIndex(columnNames, columnName);
		}else{
			columnName = columnNames[index];
		}
		if(index<0){
			tableDataClass.exception(new StringBuilder("columnName : ").append(columnName).append(" is invalid").toString());
			return;
		}
		if(StringTool.isEmpty(returnType)){
			returnType = "java.util.HashMap";
		}else if("java.util.Map".equals(returnType)){
			returnType = "java.util.HashMap";
		}else if("java.util.List".equals(returnType)){
			returnType = "java.util.ArrayList";
		}else if("java.util.Set".equals(returnType)){
			returnType = "java.util.HashSet";
		}
		Class<?> rowClass = null;
		int iRowType;
		if ("array".equals(returnType)) {
			iRowType = 1;
		} else {
			rowClass = ClassTool.getClass(returnType, null);
			if(rowClass==null){
				tableDataClass.exception(new StringBuilder("returnType : ").append(returnType).append(" is invalid").toString());
				return;
			}
			if (List.class.isAssignableFrom(rowClass)) {
				iRowType = 2;
			} else if (Set.class.isAssignableFrom(rowClass)) {
				iRowType = 3;
			} else if (Map.class.isAssignableFrom(rowClass)) {
				iRowType = 4;
			} else {
				iRowType = 5;
			}
		}
		int[] columnTypes = (int[]) columnInfo[1];
		SqlRow msSqlRow = getSqlRow();
		DefaultContentTypeResultData<?> rowValueBean = null;
		while (rs.next()) {
			Object key = null;
			tableDataClass.rowStart();
			if (iRowType == 1) {
				rowValueBean = msSqlRow.arrayRow(sqlType,rs, columnNames, columnTypes, new Object[columnTypes.length],tableDataClass);
			} else if (iRowType == 2) {
				rowValueBean = msSqlRow.listRow(sqlType,rs, columnNames, columnTypes, (List<Object>) rowClass.newInstance(),tableDataClass);
			} else if (iRowType == 3) {
				// A Set row is first built as a list so the key can be taken by position. The
				// values are then copied into a HashSet, whatever Set class was asked for.
				rowValueBean = msSqlRow.listRow(sqlType,rs, columnNames, columnTypes, new ArrayList<Object>(),tableDataClass);
			} else if (iRowType == 4) {
				rowValueBean = msSqlRow.mapRow(sqlType,rs, columnNames, columnTypes, (Map<String, Object>) rowClass.newInstance(),tableDataClass);
			} else if (iRowType == 5) {
				rowValueBean = msSqlRow.beanRow(sqlType,rs, columnNames, columnTypes, rowClass.newInstance(),tableDataClass);
			}
			Object rowData;
			if (iRowType == 3) {
				List<Object> list = (List<Object>) rowValueBean.getResultData();
				key = list.get(index);
				Set<Object> set = new HashSet<Object>();
				set.addAll(list);
				rowValueBean = new DefaultContentTypeResultData<Set<Object>>(set);
				// rowEnd receives the new set-wrapping result object, so the status it sets there
				// is the one checked below.
				tableDataClass.rowEnd(rowValueBean);
				rowData = rowValueBean.getResultData();
			} else {
				tableDataClass.rowEnd(rowValueBean);
				rowData = rowValueBean.getResultData();
				// For the other row forms, the key is taken from the finished row by position and
				// column name through PageTool.
				key = PageTool.getValue(rowData, index, columnName);
			}
			// Rows with a null key are dropped, and a repeated key replaces the earlier row, so
			// the last one wins. Unlike table, this writes no counts to returnMap.
			if(-2==rowValueBean.getStatus()){
				if(key!=null){
					returnMap.put(key, rowData);
				}
				break;
			}
			if(-1!=rowValueBean.getStatus()){
				if(key!=null){
					returnMap.put(key, rowData);
				}
			}
		}
	}

	@Override
	public SqlRow getSqlRow() {
		// Created on first use and reused for every later row and call.
		if(sqlRow==null){
			sqlRow = new DefaultSqlRow();
		}
		return sqlRow;
	}
}
