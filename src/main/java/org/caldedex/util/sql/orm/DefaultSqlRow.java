/*
 * Copies one JDBC result row, column by column, into a container the caller supplies: a bean, map,
 * array, list or set. Each method reads every column through the given SqlType and wraps the name
 * and value in an IdResultDataSetter. It passes that to the optional HKFTableDataClass hook, then
 * stores the bean's value into the row. The filled row is returned inside a
 * DefaultContentTypeResultData, whose status the caller's rowEnd hook may later change.
 */
package org.caldedex.util.sql.orm;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.lang.HKFTableDataClass;
import org.caldedex.lang.IdResultDataSetter;
import org.caldedex.lang.entity.DefaultContentTypeResultData;
import org.caldedex.tool.ClassTool;

public class DefaultSqlRow implements SqlRow {

	@Override
	public DefaultContentTypeResultData<Object> beanRow(SqlType sqlType, ResultSet rs, String[] columnNames,
			int[] columnTypes, Object row, HKFTableDataClass tableDataClass) {
		Object value = null;
		for (int column = 0; column < columnNames.length; column++) {
			try {
				// Any exception while reading a column is swallowed and that column becomes null,
				// so one unreadable column never aborts the row. The reset is needed because value
				// carries over from the previous column.
				value = sqlType.get(rs, columnTypes[column], column);
			} catch (Exception e) {
				value = null;
			}
			IdResultDataSetter<Object> bean = IdResultDataSetter.newInstance(columnNames[column], value);
			// The value stored next is read from the bean after the hook has seen it, so the hook
			// runs before the column lands in the row.
			append(tableDataClass, bean);
			// Sets the bean property named after the column on an object that must already exist;
			// DefaultSqlTable creates one per row through a no-argument constructor.
			ClassTool.setBeanValue(row, columnNames[column], bean.getResultData());
		}
		DefaultContentTypeResultData<Object> valueBean = new DefaultContentTypeResultData<Object>(row);
		return valueBean;
	}

	@Override
	public DefaultContentTypeResultData<Map<String, Object>> mapRow(SqlType sqlType, ResultSet rs,
			String[] columnNames, int[] columnTypes, Map<String, Object> row, HKFTableDataClass tableDataClass) {
		Object value = null;
		for (int column = 0; column < columnNames.length; column++) {
			try {
				value = sqlType.get(rs, columnTypes[column], column);
			} catch (Exception e) {
				value = null;
			}
			IdResultDataSetter<Object> bean = IdResultDataSetter.newInstance(columnNames[column], value);
			append(tableDataClass, bean);
			// If two columns share a name, the later one overwrites the earlier in the map.
			row.put(columnNames[column], bean.getResultData());
		}
		DefaultContentTypeResultData<Map<String, Object>> valueBean = new DefaultContentTypeResultData<Map<String, Object>>(
				row);
		return valueBean;
	}

	@Override
	public DefaultContentTypeResultData<Object[]> arrayRow(SqlType sqlType, ResultSet rs, String[] columnNames,
			int[] columnTypes, Object[] row, HKFTableDataClass tableDataClass) {
		Object value = null;
		for (int column = 0; column < columnTypes.length; column++) {
			try {
				value = sqlType.get(rs, columnTypes[column], column);
			} catch (Exception e) {
				value = null;
			}
			IdResultDataSetter<Object> bean = IdResultDataSetter.newInstance(columnNames[column], value);
			append(tableDataClass, bean);
			// The array must hold at least as many slots as there are columns; DefaultSqlTable
			// allocates exactly that length.
			row[column] = bean.getResultData();
		}
		DefaultContentTypeResultData<Object[]> valueBean = new DefaultContentTypeResultData<Object[]>(row);
		return valueBean;
	}

	@Override
	public DefaultContentTypeResultData<List<Object>> listRow(SqlType sqlType, ResultSet rs, String[] columnNames,
			int[] columnTypes, List<Object> row, HKFTableDataClass tableDataClass) {
		Object value = null;
		for (int column = 0; column < columnTypes.length; column++) {
			try {
				value = sqlType.get(rs, columnTypes[column], column);
			} catch (Exception e) {
				value = null;
			}
			IdResultDataSetter<Object> bean = IdResultDataSetter.newInstance(columnNames[column], value);
			append(tableDataClass, bean);
			// Values are appended in column order after anything the list already holds, with
			// duplicates kept.
			row.add(bean.getResultData());
		}
		DefaultContentTypeResultData<List<Object>> valueBean = new DefaultContentTypeResultData<List<Object>>(row);
		return valueBean;
	}

	@Override
	public DefaultContentTypeResultData<Set<Object>> setRow(SqlType sqlType, ResultSet rs, String[] columnNames,
			int[] columnTypes, Set<Object> row, HKFTableDataClass tableDataClass) {
		Object value = null;
		for (int column = 0; column < columnTypes.length; column++) {
			try {
				value = sqlType.get(rs, columnTypes[column], column);
			} catch (Exception e) {
				value = null;
			}
			IdResultDataSetter<Object> bean = IdResultDataSetter.newInstance(columnNames[column], value);
			append(tableDataClass, bean);
			// Equal values from different columns collapse into one element, so the set can end up
			// smaller than the column count.
			row.add(bean.getResultData());
		}
		DefaultContentTypeResultData<Set<Object>> valueBean = new DefaultContentTypeResultData<Set<Object>>(row);
		return valueBean;
	}

	/**
	 * A null hook is allowed; the column is then simply not reported.
	 */
	private void append(HKFTableDataClass tableDataClass,IdResultDataSetter<Object> columnBean){
		if(tableDataClass!=null){
			tableDataClass.append(columnBean);
		}
	}
}
