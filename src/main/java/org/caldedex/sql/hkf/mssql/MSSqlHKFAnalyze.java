/*
 * Parses table lists and column maps from SQL Server-style text and fills in column types from the
 * table definitions held in HKFTableCenter. Table text is split on top-level commas, and each
 * entry becomes a map typed "table", "table_ref" or "select". Real tables get their column list
 * attached, or flag false and a message when unknown. analyzeColumns then normalizes each column
 * map, copies its type from a matching table column, and records "#key" and "?" placeholders found
 * in its function or body text. After the loop those placeholders are resolved into rel-column
 * lists on each column.
 */
package org.caldedex.sql.hkf.mssql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.log.LogTool;
import org.caldedex.sql.hkf.HKFAnalyze;
import org.caldedex.sql.hkf.HKFTableBean;
import org.caldedex.sql.hkf.HKFTableCenter;
import org.caldedex.tool.StringAnalyzeTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.collection.MapListGetter;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;

/**
 * for SQLSERVER
 * 
 *
 */
public class MSSqlHKFAnalyze implements HKFAnalyze {

	@Override
	/**
	 * Object--可以是Map也可以是String
	 */
	public List<Map<String, Object>> getTables(String databaseId, List<?> tables) {
		List<Map<String, Object>> returnList = new ArrayList<Map<String, Object>>();
		Map<String, Object> tableMap = null;
		// 未命名表的别名序号 (st0, st1, ...)
		int stIndex = 0;
		for (Object tableObj : tables) {
			// Map entries are edited in place and returned, while string entries are turned into
			// new maps.
			if (tableObj instanceof Map) {
				tableMap = (Map<String, Object>) tableObj;
				String type = MapTool.getString(tableMap, "type");
				if (type.equals("")) {
					MapTool.put(tableMap, "type", "table");
				}
				String id = MapTool.getString(tableMap, "id");
				// A leading '#' marks a reference table: "#orders" becomes id "orders" with type
				// table_ref.
				if (id.startsWith("#")) {
					MapTool.put(tableMap, "id", id.substring(1));
					type = "table_ref";
					MapTool.put(tableMap, "type", "table_ref");
				} else {
					tableMap.put("id", id);
				}
				String name = MapTool.getString(tableMap, "name");
				// Unnamed references get generated aliases st0, st1 and so on, from one counter
				// shared by every entry in this call, so two unnamed references become st0 and
				// st1.
				if ("table_ref".equals(type) && name.length() == 0) {
					// st name=null
					name = "st" + stIndex;
					stIndex++;
					MapTool.put(tableMap, "name", name);
				}
			} else {
				tableMap = new HashMap<String, Object>();
				String row = StringTool.getString(tableObj);
				// A parenthesized subquery such as "(select ...) t" is split at its last spaces,
				// with s[1] taken as the alias and an empty s[1] meaning none.
				if (row.startsWith("(")) {
					String[] s = StringAnalyzeTool.splitWithLastSpaces(row);
					if ("".equals(s[1])) {
						tableMap.put("name", "st" + stIndex);
						stIndex++;
					} else {
						tableMap.put("name", s[1]);
					}
					tableMap.put("type", "select");
					tableMap.put("value", row);
				} else if (row.startsWith("[")) {
					// tableName
					tableMap.put("type", "table");
					// "[Orders]" gives id "orders" with no name, while "[Orders] o" strips the
					// brackets from s[0] for the id and lowercases the alias "o".
					if (row.endsWith("]")) {
						tableMap.put("value", row);
						tableMap.put("id", row.substring(1, row.length() - 1).toLowerCase());
					} else {
						String[] s = StringAnalyzeTool.splitWithLastSpaces(row);
						tableMap.put("value", row);
						tableMap.put("id", s[0].substring(1, s[0].length() - 1).toLowerCase());
						tableMap.put("name", s[1].toLowerCase());
					}
				} else {
					// Plain "Orders o" gives id "orders" and name "o". A '#'-prefixed entry
					// becomes table_ref and keeps the case of its id and alias.
					String[] s = StringAnalyzeTool.splitWithLastSpaces(row);
					if (s[0].startsWith("#")) {
						tableMap.put("id", s[0].substring(1));
						tableMap.put("type", "table_ref");
						if ("".equals(s[1])) {
							tableMap.put("name", "st" + stIndex);
							stIndex++;
						} else {
							// tableName!=null
							tableMap.put("name", s[1]);
						}
					} else {
						// tableName
						tableMap.put("type", "table");
						tableMap.put("id", s[0].toLowerCase());
						tableMap.put("name", s[1].toLowerCase());
						tableMap.put("value", row);
					}
				}
			}
			// Every entry starts out valid. Only entries of type table are then checked against
			// HKFTableCenter, so table_ref and select entries are never looked up.
			MapTool.put(tableMap, "flag", true);
			MapTool.put(tableMap, "msg", "true");
			if (MapTool.equals(tableMap, "type", "table")) {
				HKFTableCenter tableCenter = HKFTableCenter.getInstance();
				String id = MapTool.getString(tableMap, "id");
				HKFTableBean tableBean = tableCenter.getBean(databaseId, id);
				if (tableBean != null) {
					// The bean's column list is attached under "column", which is where
					// analyzeColumns searches for column types.
					MapTool.put(tableMap, "column", tableBean.getColumns());
					// ok
				} else {
					// result error
					MapTool.put(tableMap, "flag", false);
					MapTool.put(tableMap, "msg", "invalid table : " + id);
					LogTool.log("SQL", "Can not find a table id = \"" + id + "\",databaseId = \"" + databaseId + "\".", 2);
				}
			}
			returnList.add(tableMap);
		}
		return returnList;
	}

	@Override
	/**
	 * 
	 * [table] (select) 
	 * table
	 * R遍历SQL语句,根据,(并无内部成对的'[',']','(',')')进行分组
	 */
	public final List<Map<String, Object>> getTables(String databaseId, String tableText) {
		// Null text gives null rather than an empty list.
		if (tableText == null) {
			return null;
		}
		tableText = tableText.trim();
		List<String> keys = new ArrayList<String>();
		StringBuilder key = new StringBuilder();
		char[] chars = tableText.toCharArray();
		// Only commas at the top level end an entry. Bracketed names and parenthesized text are
		// consumed whole, so "[a] x, (select 1,2) y" yields two keys.
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c == '[') {
				// [xxx]aaa
				key.append('[');
				// o[0] is the index to resume from, and o[1] is the text that goes between the
				// brackets.
				Object[] o = StringAnalyzeTool.readKey(chars, i);
				i = (Integer) o[0];
				key.append(o[1]);
				key.append(']');
			} else if (c == ',') {
				// next
				keys.add(key.toString().trim());
				key = new StringBuilder();
			} else if (c == '(') {
				key.append("(");
				// This returns the index of the matching ')', so the loop's i++ steps past it.
				Object[] o = readTableValue(chars, i);
				key.append(o[1]);
				i = (Integer) o[0];
			} else {
				key.append(c);
			}
		}
		// The last entry has no trailing comma, so it is added here. Empty text yields one empty
		// key.
		String k = key.toString().trim();
		keys.add(k);
		return getTables(databaseId, keys);
	}

	/**
	 * Collects the text after the '(' at start, up to and including its matching ')', counting
	 * nested parentheses. It returns that ')' index and the text: for "(a(b))" from 0 it returns 5
	 * and "a(b))". If the parentheses are unbalanced, it returns chars.length.
	 */
	private final Object[] readTableValue(char[] chars, int start) {
		// 默认,start->(,之后在内部,则bracket=0;
		StringBuilder value = new StringBuilder();
		int bracket = 0;
		// (
		start++;
		while (start < chars.length) {
			value.append(chars[start]);
			if (chars[start] == '(') {
				bracket++;
			} else if (chars[start] == ')') {
				if (bracket == 0) {
					// )end
					break;
				} else {
					bracket--;
				}
			}
			start++;
		}
		return new Object[] { start, value.toString() };
	}

	@Override
	public void analyzeColumns(String databaseId, List<Map<String, Object>> tables, List<Map<String, Object>> columns,
			int forceType) {
		// 推断单独字段的tableId
		/**
		 * 1.某字段是否是某表的字段
		 */
		if (columns == null || columns.size() == 0) {
			return;
		}
		// columnId
		String columnId = null;
		// <column,{relObj}>
		Map<Map<String, Object>, Object[]> bodyRels = new IdentityHashMap<Map<String, Object>, Object[]>();
		Map<Map<String, Object>, Object[]> functionRels = new IdentityHashMap<Map<String, Object>, Object[]>();
		for (Map<String, Object> column : columns) {
			String method = MapTool.getString(column, "method");
			if (method.indexOf("in") != -1) {
				MapTool.put(column, "array", true);
			}
			String function = MapTool.getString(column, "function");
			boolean declare = MapTool.getBoolean(column, "declare");
			columnId = MapTool.getString(column, "id");
			// A column without an id fails with "null id" and skips all later steps, including
			// placeholder collection.
			if ("".equals(columnId)) {
				column.put("flag", false);
				column.put("msg", "null id");
				continue;
			}
			String putId = MapTool.getString(column, "put_id");
			if (putId.length() == 0) {
				column.put("put_id", columnId);
			}
			// declare字段不需要再分析类型
			if (declare) {
				column.put("flag", false);
				column.put("msg", "declare column type");
				continue;
			}
			// type_empty is derived only when it is 0. It becomes 12 when there is function text,
			// 1 when default_value is set, and otherwise stays 0.
			int typeEmpty = MapTool.getInt(column, "type_empty", 0);
			if (typeEmpty == 0) {
				if (function.length() > 0) {
					typeEmpty = 12;
				} else {
					// default_value
					Object defaultValue = MapTool.getObject(column, "default_value");
					if (defaultValue != null) {
						typeEmpty = 1;
					}
				}
				column.put("type_empty", typeEmpty);
			}

			String columnName = MapTool.getString(column, "name");
			if (columnName.length() == 0) {
				columnName = columnId;
				column.put("name", columnId);
			}

			column.put("flag", true);
			column.put("msg", "true");
			// For exists methods the body and function texts are scanned for placeholders, and the
			// type lookup is skipped.
			if (method.indexOf("exists") != -1) {
				// 子查询
				String body = MapTool.getString(column, "body");
				if (body.length() == 0) {
					column.put("flag", false);
					column.put("msg", "exists with null body");
				} else {
					Object[] relObj = getRelColumn(body, columnId);
					if (relObj != null) {
						bodyRels.put(column, relObj);
					}
				}
				// This holds for any string. getRelColumn returns null for text without '#', so
				// such text records nothing.
				if (function.length() >= 0) {
					// function
					Object[] relObj = getRelColumn(function, columnId);
					if (relObj != null) {
						functionRels.put(column, relObj);
					}
				}
				continue;
			}
			// forceType 0 skips columns that already have a type or whose name is an expression.
			// forceType 2 skips columns whose action is select. Any other value looks up every
			// column.
			if (forceType == 0) {
				String columnType = MapTool.getString(column, "type");
				if (columnType.length() > 0) {
					// type has value
					continue;
				}
				if (isContiueColumnName(columnName)) {
					// columnName contains [+,-,*,/,%,(]
					continue;
				}
				// find column
			} else if (forceType == 2) {
				// select
				if (MapTool.equals(column, "action", "select")) {
					continue;
				}
			}
			String columnTableName = "";
			String columnName2 = columnName.toLowerCase();
			// "o.Price" gives table part "o", which keeps its case, and column "price". The split
			// limit of 2 turns "a.b.c" into "a" and "b.c".
			int index = columnName.indexOf(".");
			if (index != -1) {
				String[] s = columnName.split("\\.", 2);
				columnTableName = s[0];
				columnName2 = s[1].toLowerCase();
			}
			// Without tables a column gets no type lookup and also no function placeholder
			// collection.
			if (tables == null) {
				continue;
			}
			boolean found = false;
			for (Map<String, Object> table : tables) {
				if (MapTool.equals(table, "type", "table")) {
					String tableName = MapTool.getString(table, "name");
					String tableId = MapTool.getString(table, "id");
					// For a qualified name only tables whose name or id match are consulted. If
					// none match, the column keeps flag true and gets no type.
					if (columnTableName.length() > 0) {
						// select table.column
						if (StringAnalyzeTool.equals(columnTableName, tableName, tableId)) {
							// get table's column
							List<Map<String, Object>> tableColumns = MapTool.getMapList(table, "column");
							// tableColumn=column or null
							Map<?, ?> tableColumn = MapListGetter.getFirst(tableColumns, "id", columnName2);
							if (tableColumn == null) {
								// result error
								column.put("flag", false);
								column.put("msg", "invalid column : " + columnName);
								LogTool.log("SQL", "invalid column : " + columnName, 2);
							} else {
								// ok
								column.put("type", tableColumn.get("type"));
							}
						}
						continue;
					}
					// select column
					// get table's column
					List<Map<String, Object>> tableColumns = MapTool.getMapList(table, "column");

					// For an unqualified name every table is searched. A later match clears an
					// earlier failure, a later miss after a match changes nothing, and the last
					// match's type wins when several tables have the column.
					Map<?, ?> tableColumn = MapListGetter.getFirst(tableColumns, "id", columnName2);
					if (tableColumn == null) {
						if (!found) {
							// result error
							column.put("flag", false);
							column.put("msg", "invalid column : " + columnName);
							LogTool.log("SQL", "invalid column name : " + columnName + ",forceType = " + forceType, 2);
						}
					} else {
						found = true;
						column.put("flag", true);
						column.put("msg", "true");
						column.put("type", tableColumn.get("type"));
					}
				}
			}
			if (function.length() >= 0) {
				// function
				Object[] relObj = getRelColumn(function, columnId);
				if (relObj != null) {
					functionRels.put(column, relObj);
				}
			}
		}
		// Placeholders are resolved only after every column has been typed, so copies of columns
		// later in the list still carry their types. Body relations are applied first, then
		// function relations.
		Set<Map<String, Object>> keySet = bodyRels.keySet();
		for (Map<String, Object> column : keySet) {
			putRelColumn(column, columns, "column_rel_body", "body", bodyRels.get(column));
		}
		keySet = functionRels.keySet();
		for (Map<String, Object> column : keySet) {
			putRelColumn(column, columns, "column_rel", "function", functionRels.get(column));
		}
	}

	/**
	 * Builds an MSSqlHKFDataProcedure with false as its last argument and returns its value.
	 */
	public String getRefTableValue(String databaseId, String tableName, Map<String, Object> parameters) {
		MSSqlHKFDataProcedure procedure = new MSSqlHKFDataProcedure(databaseId, tableName, parameters, false);
		return procedure.getValue();
	}

	/**
	 * relObj holds the rewritten text, the key ids and the '?' positions. Each key becomes a map
	 * in a list stored under relColumnKey, and the rewritten text replaces the text under bodyKey.
	 */
	private void putRelColumn(Map<String, Object> column, List<Map<String, Object>> columns, String relColumnKey,
			String bodyKey, Object[] relObj) {
		String columnId = MapTool.getString(column, "column_id");
		if (relObj != null) {
			// [body,keys,indexes]
			String[] relColumnIds = (String[]) relObj[1];
			Integer[] indexIndex = (Integer[]) relObj[2];
			List<Map<String, Object>> relColumns = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < relColumnIds.length; i++) {
				Map<String, Object> relColumn = null;
				String relColumnId = relColumnIds[i];
				// The key is compared with this column's column_id entry rather than its id.
				if (columnId.equals(relColumnIds[i])) {

					relColumn = MapUtil.cast(column, "id");
				} else {
					relColumn = (Map<String, Object>) MapListGetter.getFirst(columns, "id", relColumnId);
					if (relColumn == null) {
						// An id not found among the columns yields a map holding only that id.
						relColumn = new HashMap<String, Object>();
						relColumn.put("id", relColumnId);
					} else {

						// Body relations keep type, array, function, function_range and
						// default_value. Function relations keep only id and type.
						if ("body".equals(bodyKey)) {
							relColumn = MapUtil.cast(relColumn, "id", "type", "array", "function", "function_range",
									"default_value");
						} else {

							relColumn = MapUtil.cast(relColumn, "id", "type");
						}
					}
				}
				// index is the position of the matching '?' in the rewritten text.
				relColumn.put("index", indexIndex[i]);
				relColumns.add(relColumn);
			}
			column.put(relColumnKey, relColumns);
			column.put(bodyKey, relObj[0]);
		}
	}

	/**
	 * Rewrites text by replacing each unquoted "#key" with '?' and records each key (an empty key
	 * means the current id) along with the '?' offset. For "f(#a,#)" with id "x" it returns
	 * "f(?,?)", keys [a, x] and offsets [2, 4].
	 */
	private Object[] getRelColumn(String function, String id) {
		if (function.indexOf("#") == -1) {
			// null
			return null;
		}
		char[] chars = function.toCharArray();
		// function
		StringBuilder sb = new StringBuilder();
		StringBuilder sbKey = new StringBuilder();
		// key
		List<String> keyList = new ArrayList<String>();
		// key起点index
		List<Integer> indexList = new ArrayList<Integer>();
		int index = 0;
		// 正在读取#key
		boolean keyFlag = false;
		// 0--引号外, 1--引号内, 2--刚遇到结束引号
		int quoteState = 0;
		// 是否有关联字段key
		boolean hasKey = false;
		for (char c : chars) {
			if (keyFlag) {
				// Any of these characters ends the key and is copied after the '?'.
				if (c == ',' || c == '+' || c == '-' || c == '*' || c == '/' || c == '%' || c == ')' || c == ' ' || c == '\n' || c == '\r'
						|| c == '\n' //
				) {
					// ,end
					keyFlag = false;
					if (sbKey.length() == 0) {
						// #;current column
						keyList.add(id);
					} else {
						// #column_id
						keyList.add(sbKey.toString());
					}
					sbKey = new StringBuilder();
					indexList.add(index);
					sb.append("?");
					sb.append(c);
					// The counter moves past both the '?' and the terminator that were just
					// appended.
					index += 2;
				} else {
					sbKey.append(c);
				}
			} else if (c == '\'') {
				// State 2 follows a closing quote. A quote right after it, as in 'it''s',
				// re-enters the literal, while any other character returns to state 0.
				if (quoteState == 0) {
					// \'-start
					quoteState = 1;
				} else if (quoteState == 1) {
					// end
					quoteState = 2;
				} else if (quoteState == 2) {
					// \'-start
					quoteState = 1;
				}
				index++;
				sb.append(c);
			} else if (c == '#') {
				if (quoteState == 0) {
					// key
					keyFlag = true;
					hasKey = true;
				} else {
					index++;
					sb.append(c);
				}
			} else {
				// An existing unquoted '?' also becomes a placeholder bound to the current id.
				if (c == '?') {
					if (quoteState == 0) {
						indexList.add(index);
						keyList.add(id);
					}
				} else {
					if (quoteState == 2) {
						quoteState = 0;
					}
				}
				index++;
				sb.append(c);
			}
		}
		// A key that runs to the end of the text is closed here, without a terminator.
		if (keyFlag) {
			if (sbKey.length() == 0) {
				keyList.add(id);
			} else {
				keyList.add(sbKey.toString());
			}
			indexList.add(index);
			sb.append("?");
		}
		// Text whose every '#' is quoted gives null, even if it contained unquoted '?'
		// placeholders.
		if (!hasKey) {
			return null;
		} else {
			return new Object[] { sb.toString(), keyList.toArray(new String[keyList.size()]),
					indexList.toArray(new Integer[indexList.size()]) };
		}
	}

	/**
	 * Returns true when the name contains any of + - * / % or '(', so hyphenated names also count
	 * as expressions.
	 */
	public boolean isContiueColumnName(String columnName) {
		if (columnName.indexOf("+") == -1
				&& columnName.indexOf("-") == -1 && columnName.indexOf("*") == -1 && columnName.indexOf("/") == -1
				&& columnName.indexOf("%") == -1 && columnName.indexOf("(") == -1 //
		) {
			// other str
			return false;
		}
		// contains [+,-,*,/,%,(]
		return true;
	}
}
