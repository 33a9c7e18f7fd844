/*
 * Copies the current ResultSet row into a bean, map, array, list or set, reading each column by
 * 1-based position with its type code through SqlType.get. A failed read becomes null rather than
 * stopping the row.
 */
package org.caldedex.sql.orm;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.tool.ClassTool;

public class DefaultSqlRow implements SqlRow{
	@Override
	public int beanRow(SqlType sqlType,ResultSet rs,String[] columnNames,int[] columnTypes,Object bean){
		Object value = null;
		// Every column is written to the bean by its column name, null included.
		for(int column = 0; column < columnNames.length;column++){
			try{
				value = sqlType.get(rs, columnTypes[column], column+1);
			}catch(Exception e){
				value = null;
			}

			ClassTool.setBeanValue(bean,columnNames[column], value);
		}
		return 3;
	}

	@Override
	public int mapRow(SqlType sqlType,ResultSet rs,String[] columnNames,int[] columnTypes,Map<String,Object> row){
		Object value = null;
		for(int column = 0; column < columnNames.length;column++){
			try{
				value = sqlType.get(rs, columnTypes[column], column+1);
			}catch(Exception e){
				value = null;
			}
			// Null values are left out, so a missing key and a null column look the same to the
			// caller.
			if(value != null)
				row.put(columnNames[column], value);
		}
		return 3;
	}

	@Override
	public int arrayRow(SqlType sqlType, ResultSet rs, String[] columnNames,
			int[] columnTypes, Object[] row) {
		Object value = null;
		// The array needs at least columnTypes.length slots; nulls are kept so positions line up
		// with columns.
		for(int column = 0; column < columnTypes.length;column++){
			try{
				value = sqlType.get(rs, columnTypes[column], column+1);
			}catch(Exception e){
				value = null;
			}
			row[column] = value;
		}
		return 3;
	}

	@Override
	public int listRow(SqlType sqlType, ResultSet rs, String[] columnNames,
			int[] columnTypes, List<Object> row) {
		Object value = null;
		for(int column = 0; column < columnTypes.length;column++){
			try{
				value = sqlType.get(rs, columnTypes[column], column+1);
			}catch(Exception e){
				// Unlike the other methods, a failed read here also prints its stack trace.
				e.printStackTrace();
				value = null;
			}
			row.add(value);
		}
		return 3;
	}

	@Override
	public int setRow(SqlType sqlType, ResultSet rs, String[] columnNames,
			int[] columnTypes, Set<Object> row) {
		Object value = null;
		for(int column = 0; column < columnTypes.length;column++){
			try{
				value = sqlType.get(rs, columnTypes[column], column+1);
			}catch(Exception e){
				value = null;
			}
			// Nulls are skipped, and equal values from different columns collapse into one entry.
			if(value != null)
				row.add(value);
		}
		return 3;
	}
}
