/*
 * Turns a JDBC result set into rows held in a caller-supplied map, either as a list, array or JSON
 * text of rows (table) or as rows keyed by one column's value (map). Both read column labels and
 * JDBC type codes first, then choose a row container from the requested type name. They then walk
 * rs.next(), handing each row to the SqlRow from getSqlRow. Its returned status decides whether
 * the row is skipped, kept, or kept with the loop stopped. The SqlRow is created once and shared
 * by both paths.
 */
package org.caldedex.sql.orm;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.lang.entity.DefaultHKFJson;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayGetter;
import org.caldedex.tool.json.JsonTool;

/**
 *         DefaultSqlTable
 */
public class DefaultSqlTable implements SqlTable {
	/** 行数据读取类 */
	private SqlRow sqlRow;

	@Override
	public Object[] getColumnNamesAndTypes(ResultSetMetaData rsmd) throws Exception {
		int cnt = rsmd.getColumnCount();
		String[] labels = new String[cnt];
		int[] types = new int[cnt];
		String[] classNames = new String[cnt];
		for (int i = 0; i < cnt; i++) {
			// JDBC columns are 1-based, so array slot i holds column i+1.
			labels[i] = rsmd.getColumnLabel(i + 1);
			types[i] = rsmd.getColumnType(i + 1);
			classNames[i] = rsmd.getColumnTypeName(i + 1);
		}
		// Callers cast by position: 0 is the label array, 1 the int type codes, 2 the type names.
		return new Object[] { labels, types, classNames };
	}

	@Override
	public void table(SqlType sqlType, ResultSet rs, String collectionType, String contentType,
			Map<String, Object> returnMap) throws Exception {
		Class<?> c = null;
		int iRowType = 0;
		Object tableData = null;
		int colType = 0;
		// colType 6 builds JSON text, 1 gathers rows in a list and turns it into an Object[] at
		// the end, and anything else becomes a List (2). In that last case the name is rewritten
		// so that returnMap reports "java.util.List".
		if ("json".equals(collectionType)) {
			colType = 6;
			tableData = new StringBuilder("[");
		} else if ("array".equals(collectionType)) {
			colType = 1;
		} else {
			collectionType = "java.util.List";
			colType = 2;
		}
		// Interface names are swapped for concrete classes because each row container is made with
		// newInstance.
		if (StringTool.isEmpty(contentType)) {
			contentType = "java.util.HashMap";
		} else if ("java.util.Map".equals(contentType)) {
			contentType = "java.util.HashMap";
		} else if ("java.util.List".equals(contentType)) {
			contentType = "java.util.ArrayList";
		} else if ("java.util.Set".equals(contentType)) {
			contentType = "java.util.HashSet";
		}
		returnMap.put("Content-Type", contentType);
		returnMap.put("collection_type", collectionType);
		if ("array".equals(contentType)) {
			iRowType = 1;
			if (colType != 6) {
				tableData = new ArrayList<>();
			}
		} else {
			c = ClassTool.getClass(contentType, null);
			// An unloadable class returns early, with Content-Type and collection_type already set
			// but no result_data, count or row_count.
			if (c == null) {
				return;
			}
			// Checked in order List, Set, Map; any other class is treated as a bean filled by
			// beanRow.
			if (List.class.isAssignableFrom(c)) {
				iRowType = 2;
				if (colType != 6) {
					tableData = new ArrayList<>();
				}
			} else if (Set.class.isAssignableFrom(c)) {
				iRowType = 3;
				if (colType != 6) {
					tableData = new ArrayList<>();
				}
			} else if (Map.class.isAssignableFrom(c)) {
				iRowType = 4;
				if (colType != 6) {
					tableData = new ArrayList<>();
				}
			} else {
				iRowType = 5;
				if (colType != 6) {
					tableData = new ArrayList<>();
				}
			}
		}
		Object[] objs = getColumnNamesAndTypes(rs.getMetaData());
		String[] labels = (String[]) objs[0];
		returnMap.put("result_column", labels);
		returnMap.put("column_count", labels.length);
		int[] types = (int[]) objs[1];
		// count counts every row read, skipped ones included, while rowIndex - 1 counts rows kept.
		// For example, 5 rows with 2 skipped give count 5 and row_count 3.
		int rowIndex = 1;
		int count = 0;
		SqlRow msSqlRow = getSqlRow();
		Object[] cols = null;
		int rowStatus = 0;
		Object bean = null;
		while (rs.next()) {
			count++;
			if (iRowType == 1) {
				cols = new Object[types.length];
				rowStatus = msSqlRow.arrayRow(sqlType, rs, labels, types, cols);
				bean = cols;
			} else if (iRowType == 2) {
				bean = (List<Object>) c.newInstance();
				rowStatus = msSqlRow.listRow(sqlType, rs, labels, types, (List<Object>) bean);
			} else if (iRowType == 3) {
				bean = (Set<Object>) c.newInstance();
				rowStatus = msSqlRow.setRow(sqlType, rs, labels, types, (Set<Object>) bean);
			} else if (iRowType == 4) {
				bean = (Map<String, Object>) c.newInstance();
				rowStatus = msSqlRow.mapRow(sqlType, rs, labels, types, (Map<String, Object>) bean);
			} else if (iRowType == 5) {
				bean = c.newInstance();
				rowStatus = msSqlRow.beanRow(sqlType, rs, labels, types, bean);
			}
			if (SqlRow.ROW_SKIP == rowStatus) {
				continue;
			} else if (SqlRow.ROW_BREAK == rowStatus) {
				// ROW_BREAK still keeps the current row before leaving the loop.
				if (colType == 6) {
					StringBuilder sb = (StringBuilder) tableData;
					// A length of 1 means only "[" is present, so the first element gets no
					// leading comma.
					if (sb.length() == 1) {
					} else {
						sb.append(",");
					}
					sb.append(JsonTool.getString(bean));
				} else {
					((List<Object>) tableData).add(bean);
				}
				rowIndex = rowIndex + 1;
				break;
			}
			if (colType == 6) {
				StringBuilder sb = (StringBuilder) tableData;
				if (sb.length() != 1) {
					sb.append(",");
				}
				sb.append(JsonTool.getString(bean));
			} else {
				((List<Object>) tableData).add(bean);
			}
			rowIndex = rowIndex + 1;
		}
		// Three kept rows under "json" end as "[a,b,c]" wrapped in DefaultHKFJson; "array" gives
		// an Object[] of rows.
		if (colType == 1) {
			tableData = ((List<Object>) tableData).toArray();
		} else if (colType == 6) {
			StringBuilder sb = (StringBuilder) tableData;
			sb.append("]");
			tableData = new DefaultHKFJson(sb.toString());
		}
		returnMap.put("count", count);
		returnMap.put("row_count", rowIndex - 1);
		returnMap.put("result_data", tableData);
	}

	@Override
	public void map(SqlType sqlType, ResultSet rs, String returnType, String columnName, Map<Object, Object> returnMap)
			throws Exception {
		Object[] objs = getColumnNamesAndTypes(rs.getMetaData());
		String[] labels = (String[]) objs[0];
		int index = 0;
		// With no columnName the first column is the key and its label is used as the name. A
		// negative index from the lookup returns with returnMap untouched.
		if (columnName != null) {
			index = ArrayGetter.getFirstIndex(labels, columnName);
		} else {
			columnName = labels[index];
		}
		if (index < 0) {
			return;
		}
		if (StringTool.isEmpty(returnType)) {
			returnType = "java.util.HashMap";
		} else if ("java.util.Map".equals(returnType)) {
			returnType = "java.util.HashMap";
		} else if ("java.util.List".equals(returnType)) {
			returnType = "java.util.ArrayList";
		} else if ("java.util.Set".equals(returnType)) {
			returnType = "java.util.HashSet";
		}
		Class<?> c = null;
		int iRowType;
		if ("array".equals(returnType)) {
			iRowType = 1;
		} else {
			c = ClassTool.getClass(returnType, null);
			if (c == null) {
				return;
			}
			if (List.class.isAssignableFrom(c)) {
				iRowType = 2;
			} else if (Set.class.isAssignableFrom(c)) {
				iRowType = 3;
			} else if (Map.class.isAssignableFrom(c)) {
				iRowType = 4;
			} else {
				iRowType = 5;
			}
		}
		int[] types = (int[]) objs[1];
		SqlRow msSqlRow = getSqlRow();
		Object[] cols = null;
		Object bean = null;
		Object key = null;
		int rowStatus = 0;
		while (rs.next()) {
			key = null;
			if (iRowType == 1) {
				cols = new Object[types.length];
				rowStatus = msSqlRow.arrayRow(sqlType, rs, labels, types, cols);
				bean = cols;
			} else if (iRowType == 2) {
				bean = (List<Object>) c.newInstance();
				rowStatus = msSqlRow.listRow(sqlType, rs, labels, types, (List<Object>) bean);
			} else if (iRowType == 4) {
				bean = (Map<String, Object>) c.newInstance();
				rowStatus = msSqlRow.mapRow(sqlType, rs, labels, types, (Map<String, Object>) bean);
			} else if (iRowType == 5) {
				bean = c.newInstance();
				rowStatus = msSqlRow.beanRow(sqlType, rs, labels, types, bean);
			}
			// Set rows are read as a list first so the key can be taken by position, then copied
			// into a HashSet; the class resolved from returnType is not used for them.
			if (iRowType == 3) {
				List<Object> list = new ArrayList<>();
				rowStatus = msSqlRow.listRow(sqlType, rs, labels, types, list);
				key = list.get(index);
				Set<Object> set = new HashSet<>();
				set.addAll(list);
				bean = set;
			} else {
				// Other row shapes take the key from the built row by index and column name.
				key = PageTool.getValue(bean, index, columnName);
			}
			if (SqlRow.ROW_SKIP == rowStatus) {
				continue;
			} else if (SqlRow.ROW_BREAK == rowStatus) {
				if (key != null) {
					returnMap.put(key, bean);
				}
				break;
			}
			// Rows with a null key are dropped, and a repeated key replaces the earlier row
			// because put overwrites.
			if (key != null) {
				returnMap.put(key, bean);
			}
		}
	}

	@Override
	public SqlRow getSqlRow() {
		// Built on first use and then reused by every later table and map call on this instance.
		if (sqlRow == null) {
			sqlRow = new DefaultSqlRow();
		}
		return sqlRow;
	}
}
