/*
 * Parses aggregate specs such as "sum(dPriceSum) dPriceSum" or "count(distinct iType)" into maps
 * with id, method and value entries, plus optional distinct and is_simple flags, then runs them
 * over a collection of row maps. Each spec gets its own clone of a registered prototype function,
 * one per group when group keys are given. Every row is fed to that clone with append and then
 * getResult, so an output row holds the running result after the last row seen. A value is either
 * read straight from a row column or taken from an OGNL evaluation of a purely arithmetic
 * expression. When a rows name is given, the source rows are also collected into a list inside
 * their result row.
 */
package org.caldedex.tool.function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.collection.MapListGetter;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.HKFList;

/**
 * 聚合函数分析执行器
 * 
 */
public class AggregateToolkit {
	/**
	 * Prototype functions; within this class they are only looked up and cloned per spec (and per
	 * group) before any value is fed to them.
	 */
	private HKFList<AggregateFunction> functions = new HKFList<AggregateFunction>();

	/**
	 * 增加自定义聚合函数
	 */
	public boolean add(AggregateFunction function) {
		// Lets callers register further functions; a spec reaches one through getById with the
		// spec's method name, the text before '('.
		return functions.add(function);
	}

	/**
	 * 构造聚合函数分析执行器
	 */
	public AggregateToolkit(int scale) {
		// Registers the built-in prototypes; scale goes only to Sum and Averge, which round their
		// running result with it.
		this.add(new Count());
		this.add(new Sum(scale));
		this.add(new Averge(scale));
		this.add(new Max());
		this.add(new Min());
		this.add(new Wm_concat());
	}

	/**
	 * 将集合中的数据分组聚合
	 */
	public List<Map<String, Object>> group(Collection<? extends Map<?, ?>> list, String groupKeysStr,
			String methodsStr, String rowsName) {

		// A null source yields null rather than an empty list.
		if (list == null) {
			return null;
		}

		String methods[] = null;
		if (methodsStr == null) {
			methods = new String[0];
		}
		// Without group keys the whole collection forms one group: the single map from aggregate
		// is wrapped in a one-element list, and a null methodsStr makes aggregate, and so this
		// call, return null.
		if (groupKeysStr == null) {
			Map<String, Object> map = aggregate(list, methodsStr, rowsName);
			if (map == null) {
				return null;
			}
			List<Map<String, Object>> rl = new ArrayList<Map<String, Object>>();
			rl.add(map);
			return rl;
		}
		String groupKeys[] = ArrayUtil.getString(groupKeysStr);
		methods = ArrayUtil.getString(methodsStr);
		// A missing method string still allows grouping, giving rows that hold only the key
		// columns and any sub-lists.
		if (methods == null) {
			methods = new String[0];
		}
		List<Map<String, Object>> methodMaps = new ArrayList<Map<String, Object>>();
		Map<String, Object> methodMap = null;
		// Every spec must contain '('; one malformed spec makes the whole call return null rather
		// than being skipped.
		for (int i = 0; i < methods.length; i++) {
			methodMap = methodStrAnalyze(methods[i]);
			if (methodMap == null) {
				return null;
			}
			methodMaps.add(methodMap);
		}

		return group(list, groupKeys, methodMaps, rowsName);
	}

	/**
	 * 将集合中的数据分组聚合
	 */
	public List<Map<String, Object>> group(Collection<? extends Map<?, ?>> list, String[] groupKeys,
			List<Map<String, Object>> methodMaps, String rowsName) {
		if (list == null) {
			return null;
		}

		// Null specs are accepted only when grouping; each distinct key combination then still
		// yields a row with just its key values.
		if (methodMaps == null) {
			if (groupKeys == null) {
				return null;
			} else {
				methodMaps = new ArrayList<Map<String, Object>>();
			}
		}
		if (groupKeys == null) {
			Map<String, Object> map = aggregate(list, methodMaps, rowsName);
			if (map == null) {
				return null;
			}
			List<Map<String, Object>> rl = new ArrayList<Map<String, Object>>();
			rl.add(map);
			return rl;
		}

		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		AggregateFunction function = null;
		// Reused for every row and refilled with that row's key values before each lookup.
		Object keyValues[] = new Object[groupKeys.length];
		// Runs parallel to resultList: for each key combination, a map with the same key values
		// plus one function instance per spec id, so running state stays separate per group.
		List<Map<?, ?>> funList = new ArrayList<Map<?, ?>>();
		Object value = null;
		String methodId = null;
		String method = null;
		String expression = null;
		boolean isSimple = true;

		// Sub-list settings, parsed from rowsName once on the first row; "remove" is the default
		// mode.
		String subTableName = null;
		Object subTableColumns[] = null;
		String subTableMethod = "remove";

		for (Map<?, ?> map : list) {
			int i = 0;

			for (String key : groupKeys) {
				keyValues[i] = MapTool.getObject(map, key);

				i++;
			}
			Map<String, Object> mapBuffer = (Map<String, Object>) MapListGetter.getFirst(resultList, groupKeys,
					keyValues);
			// Rows with equal key values share one result row; a new combination appends a row, so
			// groups keep the order in which they first appear.
			if (mapBuffer == null) {
				mapBuffer = MapUtil.create(groupKeys, keyValues);
				resultList.add(mapBuffer);
			}
			for (Map<String, Object> methodMap : methodMaps) {
				methodId = MapTool.getString(methodMap, "id");
				method = MapTool.getString(methodMap, "method");
				expression = MapTool.getString(methodMap, "value");

				Map<String, Object> funMap = (Map<String, Object>) MapListGetter.getFirst(funList, groupKeys,
						keyValues);
				if (funMap == null) {
					funMap = MapUtil.create(groupKeys, keyValues);
					funList.add(funMap);
				}
				// Functions are keyed by spec id, so two specs with the same id share one
				// instance, built from whichever spec is seen first.
				function = (AggregateFunction) funMap.get(methodId);
				if (function == null) {
					function = functions.getById(method);
					// An unknown method name is skipped: no function and no column are produced
					// for that id.
					if (function == null) {
						continue;
					}
					// Cloning leaves the prototype untouched and gives this group its own running
					// state.
					function = function.clone();
					function.setDistinct(MapTool.getBoolean(methodMap, "distinct"));
					funMap.put(methodId, function);
				}
				// is_simple is set only when the expression contains an operator, so a plain
				// column name is read directly; an expression with operators goes through OGNL
				// only if isArithmetic accepts it, otherwise null is appended.
				isSimple = MapTool.getBoolean(methodMap, "is_simple", true);
				if (isSimple) {
					value = map.get(expression);
				} else if (isArithmetic(expression)) {
					value = OgnlTool.getValue(map, expression);
				} else {
					value = null;
				}
				// getResult runs once per appended value and its result overwrites the column, so
				// after the last row the group row holds the final aggregate; in main, dPriceSum
				// for iType 910 ends at about 2.7 after its twelve rows.
				function.append(value);
				value = function.getResult();
				mapBuffer.put(methodId, value);
			}

			// 增加列内容
			if (rowsName != null) {
				// The first item of rowsName names the sub-list column, the second lists the
				// columns to filter and the third gives the mode; "columns" alone gives a sub-list
				// named columns with no filtering.
				if (subTableName == null) {
					String rowsNameArray[] = ArrayUtil.getString(rowsName);
					if (rowsNameArray.length >= 1) {
						subTableName = rowsNameArray[0];
					}
					if (rowsNameArray.length >= 2) {
						subTableColumns = ArrayUtil.getString(rowsNameArray[1]);
					}
					if (rowsNameArray.length >= 3) {
						subTableMethod = rowsNameArray[2];
					}
				}

				// The sub-list lives in the result row under its name, sharing that map's keys
				// with the group keys and spec ids.
				List<Map<String, Object>> subTable = (List<Map<String, Object>>) mapBuffer.get(subTableName);
				if (subTable == null) {
					subTable = new ArrayList<Map<String, Object>>();
					mapBuffer.put(subTableName, subTable);
				}
				if (subTableColumns != null) {
					// "put" passes the listed columns to MapTool.retain and any other mode passes
					// them to MapTool.remove, both applied to the source row itself.
					if ("put".equals(subTableMethod)) {
						MapTool.retain(map, subTableColumns);
					} else {
						MapTool.remove(map, subTableColumns);
					}
				}
				// The source row object itself is appended, not a copy.
				subTable.add((Map<String, Object>) map);
			}
		}
		// An empty source gives an empty list.
		return resultList;
	}

	/**
	 * 将集合中的数据直接聚合
	 */
	public Map<String, Object> aggregate(Collection<? extends Map<?, ?>> list, String method, String rowsName) {
		// Each spec is parsed with methodStrAnalyze, and the call returns null at the first spec
		// that lacks '('.
		if (list == null || method == null) {
			return null;
		}

		List<Map<String, Object>> methodMaps = new ArrayList<Map<String, Object>>();
		Map<String, Object> methodMap = null;
		String methods[] = ArrayUtil.getString(method);
		for (int i = 0; i < methods.length; i++) {
			methodMap = methodStrAnalyze(methods[i]);
			if (methodMap == null) {
				return null;
			}
			methodMaps.add(methodMap);
		}

		return aggregate(list, methodMaps, rowsName);

	}

	/**
	 * 将集合中的数据直接聚合
	 */
	public Map<String, Object> aggregate(Collection<? extends Map<?, ?>> list,
			Collection<Map<String, Object>> methodMaps, String rowsName) {
		// With no specs there is nothing to compute, so null is returned; an empty collection with
		// specs gives an empty map.
		if (list == null || methodMaps == null || methodMaps.size() == 0) {
			return null;
		}

		// One result map for the whole collection; unlike group, it has no key columns, only spec
		// ids and the optional sub-list.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// One function instance per spec id across all rows; a shared id reuses the first
		// instance.
		Map<String, AggregateFunction> funMap = new HashMap<String, AggregateFunction>();
		AggregateFunction function = null;
		Object value = null;
		boolean isSimple = true;

		String subTableName = null;
		Object subTableColumns[] = null;
		String subTableMethod = "remove";

		for (Map<?, ?> map : list) {
			for (Map<String, Object> methodMap : methodMaps) {
				String method = MapTool.getString(methodMap, "method");
				String id = MapTool.getString(methodMap, "id");
				isSimple = MapTool.getBoolean(methodMap, "is_simple", true);
				String express = MapTool.getString(methodMap, "value");
				function = funMap.get(id);
				if (function == null) {
					function = functions.getById(method);
					if (function == null) {
						continue;
					}

					function = function.clone();
					function.setDistinct(MapTool.getBoolean(methodMap, "distinct"));
					funMap.put(id, function);
				}
				// Same value rules as in group: direct column read, OGNL for accepted arithmetic,
				// otherwise null.
				if (isSimple) {
					value = map.get(express);
				} else if (isArithmetic(express)) {
					value = OgnlTool.getValue(map, express);
				} else {
					value = null;
				}
				// The running result replaces the entry on every row, so an empty collection
				// writes no id entries at all.
				function.append(value);
				value = function.getResult();
				returnMap.put(id, value);
			}

			// 增加列内容
			if (rowsName != null) {
				// Same rowsName parsing as in group, done once on the first row.
				if (subTableName == null) {
					String rowsNameArray[] = ArrayUtil.getString(rowsName);
					if (rowsNameArray.length >= 1) {
						subTableName = rowsNameArray[0];
					}
					if (rowsNameArray.length >= 2) {
						subTableColumns = ArrayUtil.getString(rowsNameArray[1]);
					}
					if (rowsNameArray.length >= 3) {
						subTableMethod = rowsNameArray[2];
					}
				}

				List<Map<String, Object>> subTable = (List<Map<String, Object>>) returnMap.get(subTableName);
				if (subTable == null) {
					subTable = new ArrayList<Map<String, Object>>();
					returnMap.put(subTableName, subTable);
				}
				if (subTableColumns != null) {
					if ("put".equals(subTableMethod)) {
						MapTool.retain(map, subTableColumns);
					} else {
						MapTool.remove(map, subTableColumns);
					}
				}
				subTable.add((Map<String, Object>) map);
			}
		}
		return returnMap;

	}

	/**
	 * 判断表达式是否只由字段、数字、四则运算符和括号组成（不含方法调用）
	 */
	private static boolean isArithmetic(String expression) {
		// Null is not arithmetic, so it leads to a null value rather than an OGNL call.
		if (expression == null) {
			return false;
		}
		// prev holds the last non-space character, so whitespace between a name and '(' does not
		// hide a call.
		char prev = ' ';
		for (int i = 0; i < expression.length(); i++) {
			char c = expression.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			// A '(' right after a letter, digit, '_', '.' or ')' looks like a call and is refused;
			// "abs(a)" and "a.b (c)" fail while "(a+b)*2" passes.
			if (c == '(' && (Character.isLetterOrDigit(prev) || prev == '_' || prev == ')' || prev == '.')) {
				return false;
			}
			if (!Character.isLetterOrDigit(c) && "_.+-*/%()".indexOf(c) < 0) {
				return false;
			}
			prev = c;
		}
		// An empty string passes.
		return true;
	}

	/**
	 * 分析函数语句：<br>
	 * sum(dPriceSum) dPriceSum<br>
	 * count(distinct iType)
	 */
	private static Map<String, Object> methodStrAnalyze(String method) {
		// Null or a spec without '(' gives null, which makes the callers give up on the whole spec
		// list.
		if (method == null) {
			return null;
		}

		int firstIndex = method.indexOf("(");
		if (firstIndex == -1) {
			return null;
		}
		Map<String, Object> methodMap = new HashMap<String, Object>();
		// The whole trimmed spec is the default id and is kept unless an alias follows the closing
		// parenthesis; "sum(a)" keeps the id "sum(a)".
		methodMap.put("id", method.trim());
		methodMap.put("method", method.substring(0, firstIndex).trim());
		StringBuilder sbExpression = new StringBuilder();
		int count = 0;
		// Starts as the last index of the full spec; the loop resets it to the position of the
		// closing ')' within the shortened text, and the comparison below uses the shortened
		// length.
		int endIndex = method.length() - 1;

		// Drops the method name and '(' so the loop starts inside the argument list.
		method = method.substring(firstIndex + 1, method.length()).trim();

		// A leading "distinct" in any case, followed by a space, tab, CR or LF, sets the distinct
		// flag and is cut off; "count(distinct iType)" leaves "iType)".
		if (method.toLowerCase().indexOf("distinct") == 0) {
			char c = method.charAt(8);
			if (c == '\t' || c == '\n' || c == ' ' || c == '\r') {
				methodMap.put("distinct", true);
				method = method.substring(8).trim();
			}
		}
		
		char c;
		// Copies characters up to the ')' that closes the outer parenthesis, counting nested
		// pairs; "sum((a+b)*2) total" gives the value "(a+b)*2".
		for (int i = 0; i < method.length(); i++) {
			c = method.charAt(i);
			// Any arithmetic operator marks the expression as not simple, so it is evaluated
			// through OGNL instead of being read as a column.
			if (c == '+' || c == '-' || c == '*' || c == '/' || c == '%') {
				methodMap.put("is_simple", false);
			}
			if (c == '(') {
				count++;
			}
			if (c == ')') {
				if (count == 0) {
					endIndex = i;
					break;
				}
				count--;
				sbExpression.append(c);
			} else {
				sbExpression.append(c);
			}
		}
		methodMap.put("value", sbExpression.toString());
		// Non-blank text after the closing ')' becomes the id; for "sum(dPriceSum) dPriceSum" the
		// shortened text is "dPriceSum) dPriceSum", ')' sits at 9 rather than at the last index
		// 19, so the id becomes "dPriceSum".
		if (endIndex != (method.length() - 1)) {
			String id = method.substring(endIndex + 1, method.length());
			id = StringTool.getString(id).trim();
			if (!"".equals(id)) {
				methodMap.put("id", id);
			}
		}
		return methodMap;
	}

	/**
	 * Demo: groups 27 rows by iType, sums dPriceSum under the alias dPriceSum, collects every
	 * source row in a "columns" sub-list and prints JSON, with the 910 group first (sum about 2.7)
	 * and then 909 (about 8.4).
	 */
	public static void main(String[] args) {
		new CastSuppoter();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 1, 0.3, "910", "001", 1 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 2, 0.2, "910", "001", 1 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 3, 0.3, "910", "001", 1 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 4, 0.1, "910", "001", 1 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 5, 0.2, "909", "001", 1 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 6, 0.8, "909", "001", 1 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 7, 0.7, "909", "003", 3 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 8, 0.6, "909", "003", 3 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 9, 0.5, "909", "003", 3 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 5, 0.3, "910", "004", 4 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 1, 0.2, "910", "004", 4 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 2, 0.3, "910", "004", 4 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 3, 0.1, "910", "004", 4 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 4, 0.2, "909", "005", 5 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 5, 0.8, "909", "005", 5 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 6, 0.7, "909", "006", 6 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 7, 0.6, "909", "006", 6 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 8, 0.5, "909", "006", 6 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 12, 0.3, "910", "007", 7 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 12, 0.2, "910", "007", 7 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 15, 0.3, "910", "007", 7 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 16, 0.1, "910", "007", 7 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 17, 0.2, "909", "008", 8 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 19, 0.8, "909", "008", 8 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 20, 0.7, "909", "008", 8 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 21, 0.6, "909", "008", 8 }));

		list.add(MapUtil.create(new String[] { "iCount", "dPriceSum", "iType", "sCheckNo",
				"iCheckNoId" }, new Object[] { 22, 0.5, "909", "008", 8 }));

		// Scale 2 goes to Sum and Averge for rounding.
		AggregateToolkit atk = new AggregateToolkit(2);
		List<?> l = atk.group(list, "iType", "sum(dPriceSum) dPriceSum", "columns");
		System.out.println(JsonTool.getString(l));
	}
}
