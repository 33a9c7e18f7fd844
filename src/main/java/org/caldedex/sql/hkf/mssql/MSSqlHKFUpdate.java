/*
 * Builds the column-assignment part of an MS SQL insert or update statement from a list of column
 * maps, and collects the bound parameter values in order. createSql walks the columns and calls
 * create for each one. create decides from the column's flag, value, type_empty and function
 * whether the column contributes anything. append then writes the SQL text for that column into a
 * StringBuilder and adds any values bound to "?" placeholders to the shared value list. The
 * placeholders in the text and the entries in the value list therefore stay in the same order.
 */
package org.caldedex.sql.hkf.mssql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.sql.hkf.HKFUpdateCreater;
import org.caldedex.tool.collection.MapTool;

class MSSqlHKFUpdate implements HKFUpdateCreater{

	/**
	 * Returns a map with "sql" (the generated fragment), "flag", "msg" (problems, one "id:reason"
	 * per line) and "value" (the parameters). For insert, "sql" is set only when type is 0 or 1.
	 */
	@Override
	public Map<String, Object> createSql(List<Map<String, Object>> columns,
			String action, int type) {
		List<Object> valueList = new ArrayList<Object>();
		List<Integer> oList = new ArrayList<Integer>();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		StringBuilder sbMsg = new StringBuilder();
		returnMap.put("msg", "true");
		//For Insert的前段查询
		StringBuilder sbFront = new StringBuilder();
		//For Insert的后段查询以及Update语句
		StringBuilder sbBack = new StringBuilder();
		// flag turns false on the first real failure; valueFlag records whether at least one
		// column produced SQL.
		boolean flag = true;
		boolean valueFlag = false;
		if (action.equals("insert")) {
			for (Map<String, Object> map : columns) {
				String columnAction = MapTool.getString(map, "action");
				if("select".equals(columnAction)){
					continue;
				}
				String id = MapTool.getString(map, "id");
				String name = MapTool.getString(map, "name");
				String message = this.create(map, sbBack, valueList, oList);
				// create returns any non-"true" result before it appends, so the shared sbBack
				// gets no partial text. A "not_need" result is still written to msg but does not
				// clear flag.
				if (!"true".equals(message)) {
					if (flag && !"not_need".equals(message))
						flag = false;
					sbMsg.append(id + ":" + message + "\n");
					continue;
				}
				if (sbFront.length() != 0)
					sbFront.append(",");
				sbFront.append(name);
				valueFlag = true;
			}
			// For example, columns a and b with plain values give "(a,b)\n values (?,?)" for type
			// 0, and "(a,b)\n select ?,?" for type 1.
			if (type == 0) {
				returnMap.put("sql", "(" + sbFront + ")\n values (" + sbBack + ")");
			} else if (type == 1) {
				returnMap.put("sql", "(" + sbFront + ")\n select " + sbBack);
			}
		} else {
			for (Map<String, Object> map : columns) {
				String id = MapTool.getString(map, "id");
				String name = MapTool.getString(map, "name");
				// Each column gets a fresh builder, so append adds no leading comma, and each
				// column yields a separate "name = expr" pair joined by ",\n".
				sbBack = new StringBuilder();
				String message = this.create(map, sbBack, valueList, oList);
				if (!"true".equals(message)) {
					if (flag && !"not_need".equals(message)){
						flag = false;
					}
					sbMsg.append(id + ":" + message + "\n");
					continue;
				}
				if (sbFront.length() != 0)
					sbFront.append(",\n");
				sbFront.append(name + " = " + sbBack);
				valueFlag = true;
			}
			returnMap.put("sql", sbFront.toString());
		}
		
		// When no column produced SQL, msg gets "no_where" even if every column only returned
		// "not_need".
		if (!valueFlag) {
			sbMsg.append("no_where\n");
		}
		returnMap.put("flag", flag);
		// Trimming drops the last newline, and msg becomes empty rather than "true" when nothing
		// was reported.
		returnMap.put("msg", sbMsg.toString().trim());
		returnMap.put("value", valueList);
		return returnMap;
	}
	
	/**
	 * <p>创建Update/Insert语句中赋值部分的语句内容</p>
	 * <p>当返回值不为true时无论action则columnMap.flag是什么,都应该直接舍弃sb的内容</p>
	 * @param columnMap 规律之中的Map
	 * @param sb StringBuilder
	 * @param valueList 参数
	 * @return 是否成功,失败的原因
	 */
	private String create(Map<String, Object> columnMap, StringBuilder sb,
			List<Object> valueList, List<Integer> oList) {

		if (!MapTool.getBoolean(columnMap, "flag")) {
			return "not_need";
		}
		
		if (MapTool.equals(columnMap, "action", "select")) {
			return "not_need";
		}
		
		String dbColumn = MapTool.getString(columnMap, "name");
		String function = MapTool.getString(columnMap, "function");
		Object value = MapTool.getObject(columnMap, "value");
		int typeEmpty = MapTool.getInt(columnMap, "type_empty", 0);
		boolean canEmpty = MapTool.getBoolean(columnMap, "empty", true);
		int appendRange = MapTool.getInt(columnMap, "append_range", 1);
		List<Map<String, Object>> relColumn = MapTool.getMapList(columnMap, "column_rel");
		String columnId = MapTool.getString(columnMap, "id");
		// 为null时按type_empty处理.
		if (value == null) {
			if (!canEmpty) {
				return "null value";
			}
			// 如果可以为空的话
			value = MapTool.getObject(columnMap, "default_value");
			// For a null value, type_empty chooses the behaviour. 11 and 13 require a
			// default_value, 12 and 13 require a function, 1 and 2 fall back to the default or a
			// literal null, 3 is an error, and any other code skips the column.
			if (typeEmpty == 11) {
				// 如果为空输入默认值,表示为默认出现空异常
				if (value == null) {
					return "null value";
				}
				this.append(value, valueList, sb, dbColumn, oList, appendRange, "", 1, columnId,relColumn);
			} else if (typeEmpty == 1) {
				// 如果为空输入默认值,依旧为空字符串
				this.append(value, valueList, sb, dbColumn, oList, appendRange, "", 1, columnId,relColumn);
			} else if (typeEmpty == 12) {
				// sql替代
				if (function.length() == 0)
					return "function is null";
				this.append(value, valueList, sb, dbColumn, oList, appendRange, function, 2, columnId,relColumn);
			} else if (typeEmpty == 13) {
				// 如果为空输入默认值,依旧为null
				if (value == null)
					return "null value";
				if (function.length() == 0)
					return "function is null";
				this.append(value, valueList, sb, dbColumn, oList, appendRange, function, 2, columnId,relColumn);
			} else if (typeEmpty == 2) {
				// 如果为空输入默认值,依旧为空字符串
				this.append(value, valueList, sb, dbColumn, oList, appendRange, "", 1, columnId,relColumn);
			} else if (typeEmpty == 3) {
				return "null value";
			} else {
				return "not_need";
			}

		} else {
			// A non-null value passes range 0, so append decides from the function text whether it
			// takes a parameter.
			this.append(value, valueList, sb, dbColumn, oList, appendRange, function, 0, columnId,relColumn);
		}
		return "true";
	}

	/**
	 * 当使用例如toInt和useDate的时候null值会无效.
	 * @param value 参数的值
	 * @param valueList Update,Where等语句的内部参数
	 * @param sb 本次查询的StringBuilder
	 * @param dbColumn 数据库列名
	 * @param function 标准的函数写法 例如 DateTime.Now
	 * @param functionRange 函数所属的范畴
	 * 			 <li>0 表示根据function中是否含有?自动判定</li>
	 * 			 <li>1 表示作为无参数的函数拼接 例如 DateTime.Now</li>
	 * 			 <li>2 表示作为有参数的函数拼接 例如 toNumber(?,number,2)</li>
	 */
	private void append(Object value, List<Object> valueList, StringBuilder sb, String dbColumn,
			List<Integer> oList,int appendRange, String function,int functionRange,String columnId ,List<Map<String, Object>> relColumns) {
		// Range 0 becomes 2 when the function contains "?" and becomes 1 otherwise.
		if (2 == functionRange || 1 == functionRange) {
		} else {
			// 默认判定参数占位符符合的话
			if (function.indexOf("?") == -1) {
				functionRange = 1;
			} else {
				functionRange = 2;
			}
		}
		if (sb.length() != 0) {
			sb.append(",");
		}
		if (2 == functionRange) {
			boolean isRelArray = false;
			// column_rel counts as a real reference when it has two or more entries, or a single
			// entry whose id is not this column's id. Only in that case are the referenced values
			// bound instead of this column's value.
			if(relColumns.size()>0){
				if(relColumns.size()==1){
					String relColumnsId = MapTool.getString(relColumns.get(0), "id");
					//如果不是本身作为引用
					isRelArray = !relColumnsId.equals(columnId); 
				}else{
					isRelArray = true;
				}
			}
			//如果有参数多个,则几个参数引用数量要几个
			if(isRelArray){
				for(Map<String, Object> relColumn  : relColumns){
					valueList.add(MapTool.getObject(relColumn, "value"));
				}
				sb.append(function);
				return;
			}
			//不过引用的话
			if (function.indexOf("?") != -1) {
				// Every "?" is replaced, so "toNumber(?,number,2)" with a null value becomes
				// "toNumber(null,number,2)" and binds nothing.
				if(value==null){
					//对于数值的格式化为空时作用占位为null而不是直接append原本的function
					//例如某参数为数值类型而设定可为空,则默认@con=null小于数值必定为null
					//IF(@displayWhenEmpty!= null, @con>@displayWhenEmpty, 1) @con类型为数值的话,real也不能为null
					sb.append(function.replace("?", "null"));
				}else{
					valueList.add(value);
					sb.append(function);
				}
				
			} else {
				sb.append(function);
			}
		} else {
			// A non-empty function is written as is, and the value is not bound. Without a
			// function, a null value gives a literal null, and any other value gives "?" with the
			// value bound.
			if (function.length() != 0) {
				sb.append(function);
			} else if (value == null) {
				sb.append("null");
			} else {
				sb.append("?");
				valueList.add(value);
			}
		}
	}

}
