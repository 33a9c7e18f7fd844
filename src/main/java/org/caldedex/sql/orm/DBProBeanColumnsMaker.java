/*
 * Turns a parameter text such as @id int in,@name nvarchar(50) out not-null into column rows with
 * id, jdbc_type, is_output, empty and default_value. makeColumns splits the text at commas outside
 * parentheses, and analyzeUserMap parses each piece. updateColums then merges the pieces with an
 * optional declared column list, which decides which columns exist and in what order.
 */
package org.caldedex.sql.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.collection.MapListGetter;
import org.caldedex.tool.collection.MapTool;

public class DBProBeanColumnsMaker {
	/**
	 * With a declared list, user entries only override columns that list contains; with a null
	 * list the user entries themselves are the columns. An empty declared list returns an empty
	 * result without reading columnStr.
	 */
	public List<Map<String,Object>> makeColumns(List<? extends Map<?,?>> baseDeclareColumns, String columnStr) {
		if(baseDeclareColumns != null && baseDeclareColumns.size() == 0)
			return updateColums(baseDeclareColumns,null);
		int flag = 0;
		StringBuilder sb = new StringBuilder();
		List<Map<?,?>> userList = new ArrayList<Map<?,?>>();
		char c;
		for(int j = 0; j<columnStr.length();j++){
			c = columnStr.charAt(j);
			// Commas inside parentheses, as in decimal(10,2), stay part of the current piece.
			if(c == '('){
				if(flag == 0)
					flag = 1;
				sb.append(c);
			}else if(c == ')'){
				if(flag == 1)
					flag = 0;
				sb.append(c);
			}else if(c == ','){
				if(flag == 0 ){
					userList.add(analyzeUserMap(sb.toString()));
					sb = new StringBuilder();
				}else{
					sb.append(c);
				}
			}else{
				sb.append(c);
			}
		}
		// The last piece has no trailing comma, so it is added here unless it is blank.
		String str = sb.toString().trim();
		if(str.length() > 0){
			userList.add(analyzeUserMap(sb.toString()));
		}
		return updateColums(baseDeclareColumns == null ? userList : baseDeclareColumns,userList);
	}

	/**
	 * Values from the base row win over the user row: jdbc_type comes from base, then user, then
	 * nvarchar; empty comes from base, then user, then true.
	 */
	private List<Map<String,Object>> updateColums(List<? extends Map<?,?>> list,List<Map<?,?>> userList){
		List<Map<String,Object>> al = new ArrayList<Map<String,Object>>();
		Map<?,?> baseMap = null;
		Map<?,?> userMap = null;
		int is_output = 0;
		int baseIsOutput = 0;
		String jdbcType;
		Object defaultValue = null;
		boolean canEmpty = true;
		Map<String,Object> row = null;
		String id;
		for(int i = 0; i < list.size(); i++){
			baseMap = list.get(i);
			row = new HashMap<String,Object>();
			id = MapTool.getString(baseMap, "id");
			if(id.startsWith("@"))
				id = id.substring(1);
			row.put("id", id);
			if(userList != null)
				userMap = MapListGetter.getFirst(userList, "id", id);
			jdbcType = MapTool.getStringNull(userMap, "jdbc_type", "nvarchar");
			is_output = MapTool.getInt(userMap, "is_output", 0);
			defaultValue = MapTool.getObject(userMap, "default_value");
			canEmpty = MapTool.getBoolean(userMap, "empty",true);
			baseIsOutput = MapTool.getInt(baseMap, "is_output", 0);
			// A base row marked output keeps a user value of 1 and turns 0 or 2 into 2; a
			// non-output base forces 0. When base and user are the same row, as in the user-only
			// case, the value passes through unchanged.
			if(baseIsOutput == 1 || baseIsOutput == 2){
				if(is_output == 0 || is_output == 2)
					is_output = 2;
			}else{
				is_output = 0;
			}
			row.put("jdbc_type", MapTool.getString(baseMap, "jdbc_type",jdbcType));
			row.put("is_output", is_output);
			row.put("empty", MapTool.getBoolean(baseMap,"empty",canEmpty));

			if(defaultValue != null)
				row.put("default_value", defaultValue);
			al.add(row);
		}
		return al;
	}

	private Map<?,?> analyzeUserMap(String columnStr){
		Map<String,Object> map = new HashMap<String,Object>();
		String[] column = ArrayUtil.splitWithSpaces(columnStr);
		if(column.length >= 1){
			if(column[0].startsWith("@")){
				map.put("id", column[0].substring(1));
			}else{
				map.put("id", column[0]);
			}
		}
		if(column.length >= 2)
			map.put("jdbc_type", column[1].toLowerCase());
		// The direction word gives 1 when it contains out and 2 when it contains both out and in,
		// so inout gives 2, out or output gives 1, and in alone gives 0.
		if(column.length >= 3){
			int is_output = 0;
			column[2] = column[2].toLowerCase();
			if(column[2].indexOf("out") != -1){
				is_output = 1;
			}

			if(column[2].indexOf("in") != -1 && is_output == 1){
				is_output = is_output + 1;
			}
			map.put("is_output", is_output);
		}

		// The fourth token is not-null, which marks the column as required, or null, which sets
		// nothing; any other text becomes the default value.
		if(column.length >= 4){
			if("not-null".equals(column[3])){
				map.put("empty", false);
			}else if(!"null".equals(column[3])){
				map.put("default_value", column[3]);
			}
		}
		return map;
	}

}
