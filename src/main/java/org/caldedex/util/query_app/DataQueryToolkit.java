/*
 * Filters the rows of a two-dimensional table against one condition string, and works out which
 * column indexes and filter types drive that filter. getQueryColumnsIndex picks the positions in a
 * column-description list whose "id" entry matches the db_column values (as MapTool.equals
 * decides), and getQueryColumnsType reads a "type" for each of those positions. query then passes
 * each row's cells at those indexes, with the matching type, to a DataQueryApp and keeps a row as
 * soon as any column answers "true".
 */
package org.caldedex.util.query_app;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapListGetter;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayUtil;

public class DataQueryToolkit {

	/**
	 * queryColumns and filterTypes are parallel: filterTypes[column] is read for every column, so
	 * it must be at least as long. The message stays "normal" when no row matches and becomes
	 * "true" once any row does.
	 */
	public static DataResult query(DataQueryApp dataQueryApp, Object[][] queryData, String condition, int[] queryColumns, String[] filterTypes, String queryType) {

		DataResult qs = new DataResult();
		LogTool.log("Query is beginning,condition = " + condition + ",queryType = " + queryType, LogTool.INFO);
		// An empty index array, such as getQueryColumnsIndex returns when nothing matched, ends
		// the query with message "false" and no data set.
		if (queryColumns == null || queryColumns.length == 0) {
			LogTool.log("Query failed because the queryColumns is null.", LogTool.EXCEPTION);
			qs.setMessage("false");
			return qs;
		}
		boolean needObj = false;
		List<Object[]> resultObj = new ArrayList<Object[]>();
		qs.setMessage("normal");
		for (int row = 0; row < queryData.length; row++) {
			needObj = false;
			// Columns are OR-ed. With queryColumns {0,2}, a "true" for cell 0 skips cell 2.
			for (int column = 0; column < queryColumns.length; column++) {
				String result = dataQueryApp.queryData(queryData[row][queryColumns[column]], condition, filterTypes[column], queryType);
				if ("true".equals(result)) {
					needObj = true;
					break;
				}
			}
			if (needObj) {
				resultObj.add(queryData[row]);
				qs.setMessage("true");
			}
		}
		if(!"false".equals(qs.getMessage())){
			// Matched rows keep their original order; with no match this is an empty array.
			qs.setData((Object[][]) resultObj.toArray(new Object[resultObj.size()][]));
		}
		return qs;
	}

	/**
	 * 查询哪些字段可以被查询
	 */
	public static int[] getQueryColumnsIndex(List<Map<String, Object>> list, Object[] dbColumns) {
		int[] ri;
		List<Integer> columnList = new ArrayList<Integer>();
		// Returned values are positions within list, in ascending order.
		for (int i = 0; i < list.size(); i++) {
			if (MapTool.equals(list.get(i), "id", dbColumns)) {
				columnList.add(Integer.valueOf(i));
			}
		}
		ri = new int[columnList.size()];
		for (int i = 0; i < columnList.size(); i++) {
			ri[i] = ((Integer) columnList.get(i)).intValue();
		}
		return ri;
	}

	/**
	 * 获得查询字段的类型
	 */
	public static String[] getQueryColumnsType(List<Map<String, Object>> list, int[] columnIndex) {
		String[] filterStr = new String[columnIndex.length];
		if (list == null) {
			// A null list gives every column the same type, built from 0, matching the "0" default
			// below.
			for (int i = 0; i < columnIndex.length; i++) {
				filterStr[i] = StringTool.getString(Integer.valueOf(0));
			}
			return filterStr;
		}
		for (int i = 0; i < columnIndex.length; i++) {
			// "0" is used when the entry has no "type".
			filterStr[i] = MapListGetter.getString(list, columnIndex[i], "type", "0");
		}
		return filterStr;
	}

	/**
	 * 快捷获取map中db_column数组
	 */
	public static Object[] getDbColumns(Map<String, Object> map) {
		Object o = MapTool.getObject(map, "db_column");
		// Null when the map lacks "db_column"; otherwise the value is turned into an array by
		// ArrayUtil.
		if (o == null) {
			return null;
		}
		return ArrayUtil.getObject(o);
	}
}
