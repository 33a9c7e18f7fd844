/*
 * Builds SQL Server statements from a configured bean, found by database id and id, and fills the
 * bean's column definitions with request parameters. run looks up the bean and calls getExecSql,
 * which picks the select, insert, update or delete builder from the bean's "action". Each builder
 * loads the bean's columns, fills them through setupColumns, and gets SQL fragments and bound
 * values from the shared where and update creators. The resulting map holds "flag", "sql" and
 * "value", plus paging keys and "count_sql" for selects. run executes it through the SqlExec and
 * stores the outcome in resultData; when "flag" is false it stores a TablesResult with status -2
 * instead.
 */
package org.caldedex.sql.hkf.mssql;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.lang.entity.TablesResult;
import org.caldedex.log.LogTool;
import org.caldedex.sql.DBTableBeanClass;
import org.caldedex.sql.DefaultSqlDataProcedure;
import org.caldedex.sql.hkf.HKFUpdateCreater;
import org.caldedex.sql.hkf.HKFWhereCreater;
import org.caldedex.sql.orm.SqlContext;
import org.caldedex.sql.orm.SqlExec;
import org.caldedex.sql.orm.SqlType;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.collection.MapListGetter;
import org.caldedex.tool.collection.MapListUtil;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.tool.json.JsonTool;

public class MSSqlHKFDataProcedure extends DefaultSqlDataProcedure implements DBTableBeanClass {
	
	/**
	 * Shared by all instances; turns filled columns into a condition fragment and its list of
	 * bound values.
	 */
	protected static final HKFWhereCreater wc = new MSSqlHKFWhere();
	/**
	 * Shared by all instances; turns filled columns into the insert or set fragment and its bound
	 * values.
	 */
	protected static final HKFUpdateCreater uc = new MSSqlHKFUpdate();
	/**
	 * Accepts comma-separated names made of word characters, dots and square brackets, each
	 * optionally followed by asc or desc in any case; e.g. "t.name desc, [id]" matches and "name;
	 * x" does not.
	 */
	private static final Pattern ORDER_COLUMNS = Pattern.compile(
			"\\s*[\\w\\.\\[\\]]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w\\.\\[\\]]+(\\s+(?i:asc|desc))?)*\\s*");
	/**
	 * Used only by the DBTableBeanClass getter and setter; the SQL builders work on their own
	 * local column lists.
	 */
	private List<Map<String, Object>> columns;
	
	public MSSqlHKFDataProcedure() {
	}
	
	/**
	 * typePage is not stored; paging is decided later from the bean's "type_page" and the
	 * request's "page" and "rows".
	 */
	public MSSqlHKFDataProcedure(String databaseId, String id, Map<String, Object> parameters, boolean typePage) {
		this.parameters = parameters;
		this.id = id;
		this.databaseId = databaseId;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		MSSqlHKFBean bean = MSSqlHKFBeanCenter.getInstance().getBean(this.getDatabaseId(), this.getId());
		SqlExec sqlExec = this.getSqlExec();
		
		// Both early returns leave resultData untouched and only log at level 2.
		if(sqlExec == null) {
			LogTool.log(this.getResource(), "can not exec sql the sqlExec is null.", 2);
			return;
		}

		if(bean == null) {
			LogTool.log(this.getResource(), new StringBuilder("can not find a MSSqlNosqlBean,databaseId : \"").append(this.getDatabaseId()).append("\",id : \"").append(this.getId()).append("\"").toString(), 2);
			return;
		}
		Map<String, Object> beanMap = bean.getParameters();
		LogTool.log(this.getResource(), new StringBuilder("exce sql {\"parameters\":").append(JsonTool.getString(this.getParameters())).append("}").toString(), 6);

		Map<String, Object> sqlMap = this.getExecSql(beanMap);
		Map<String, Object> reqMap = this.getParameters();
		// "flag" is false when a builder could not produce SQL or getExecSql blocked the
		// statement; the else branch reports the map's "msg" with status -2.
		if(MapTool.getBoolean(sqlMap, "flag")) {
			LogTool.log("SQL", new StringBuilder("will excute sqlMap,excute select,sql = ").append(sqlMap.get("sql")).append(";\nparams = ").append(JsonTool.getString(sqlMap.get("value"))).toString(), 5);
			String action = MapTool.getString(sqlMap, "action");
			if(action.equals("select")) {
				// The same value list binds the count query, because count_sql carries the same
				// where fragment but no paging.
				TableResult<Object> tr = sqlExec.execTable(getDatabaseId(), MapTool.getString(sqlMap, "sql"), MapTool.getObjects(sqlMap, "value"), this.getParam2());
				String countSql = MapTool.getString(sqlMap, "count_sql"); 
				int count = 0;
				// countSql is empty when the bean defines no "count_sql" or the request sets
				// "count" to false; count then stays 0 and no "count" key is added.
				if(countSql.length() > 0) {
					Object value = sqlExec.queryValue(getDatabaseId(), countSql, MapTool.getObjects(sqlMap, "value"), null);
					if(value != null) {
						count = NumberTool.getInt(value, 0);
						MapTool.put(tr.getResultData(), "count", count);
					}
				} 
				// "rows" is absent when paging is off, so rows is then 0.
				int rows = MapTool.getInt(sqlMap, "rows");
				int pageCount = PageTool.calPageCount(count, rows);
				MapTool.put(tr.getResultData(), "page_count", pageCount);
				MapTool.putAll(tr.getResultData(), sqlMap, new String[]{"page", "rows", "page_divide"});
				tr.setOrder(MapTool.getStringNull(sqlMap, "order"));
				resultData = tr;
				// The order actually used goes back into the request map, which is attached to the
				// result at the end.
				if(reqMap != null) {
					reqMap.put("order", MapTool.getString(sqlMap, "order"));
				}
			}else{
				// Insert, update and delete all run through execUpdate.
				resultData = sqlExec.execUpdate(getDatabaseId(), MapTool.getString(sqlMap, "sql"), MapTool.getObjects(sqlMap, "value"), null);
			}
		}else{
			resultData = new TablesResult();
			((ExecResult)resultData).setStatus(-2);
			((ExecResult)resultData).setMsg(MapTool.getString(sqlMap, "msg"));
			LogTool.log(this.getResource(), new StringBuilder("exce sql failed : \"").append(this.getDatabaseId()).append("\",id : \"").append(this.getId()).append("\",the sqlMap : ").append(sqlMap).append(" can not excute.").toString(), 2);
		}
		((ExecResult) resultData).setParameters(reqMap);
	}
	
	public List<Map<String, Object>> getBeanMapColumns(Map<String, Object> beanMap) {
		return MapListUtil.create(MapTool.getMapList(beanMap, "column"));
	}
	
	/**
	 * For each column this reads the request value under its "put_id" and its "default_value".
	 * When the column is flagged "array", both go through ArrayUtil.getObject; otherwise only
	 * values that are arrays do. A non-null value is cast through this database's SqlType when the
	 * column has a non-empty "type", using castArray for array columns. Two later passes copy the
	 * results into "column_rel" and "column_rel_body" entries. They run after the first loop so
	 * every column already holds its cast value.
	 */
	public void setupColumns(List<Map<String, Object>> columns, Map<String, Object> parametres, boolean isArray) {
		Object value = null;
		Object defaultValue = null;
		for(Map<String, Object> column : columns) {
			boolean array = MapTool.getBoolean(column, "array");
			value = MapTool.getObject(parametres, MapTool.getString(column, "put_id"));
			defaultValue = MapTool.getObject(column, "default_value");
			
			// With isArray false, array values are dropped and the array flag is ignored, so
			// insert and update columns never take a list.
			if(!isArray) {
				if(ArrayUtil.isArray(value)) {value = null;}
				if(ArrayUtil.isArray(defaultValue)) {defaultValue = null;}
				array = false;
			}
			
			if(array) {
				value = ArrayUtil.getObject(value);
				defaultValue = ArrayUtil.getObject(defaultValue);
			}else{
				if(ArrayUtil.isArray(value)) {
					value = ArrayUtil.getObject(value); 
				}
				if(ArrayUtil.isArray(defaultValue)) {
					defaultValue = ArrayUtil.getObject(defaultValue);
				}
			}
			
			if(value != null) {
				String type = MapTool.getString(column, "type");
				System.out.println(new StringBuilder("type = ").append(type).toString());
				if(!"".equals(type)) {
					SqlType sqlType = SqlContext.getSqlExec(this.databaseId).getSqlType();
					if(array) {
						value = sqlType.castArray(type, value);
					}else{
						value = sqlType.cast(type, value);
					}
				}
			}
			
			// Only non-null results are written, so a column with no request value keeps any
			// "value" the bean gave it.
			if(value != null) {column.put("value", value);}
			if(defaultValue != null) {column.put("default_value", defaultValue);}
		}
		
		for(Map<String, Object> column : columns) {
			List<Map<String, Object>> relColumns = MapTool.getMapList(column, "column_rel");
			// Related ids that match no column fall back to this.parameters.
			if(relColumns.size() > 0) {this.setRelColumn(columns, relColumns, this.parameters);}
		}
		
		for(Map<String, Object> column : columns) {
			List<Map<String, Object>> relColumns = MapTool.getMapList(column, "column_rel_body");
			if(relColumns.size() > 0) {this.setRelColumn(columns, relColumns, this.parameters);}
		}
	}
	
	/**
	 * A related entry whose "id" matches a column takes that column's value as both "value" and
	 * "default_value"; with no match it takes the parameter of that id.
	 */
	private void setRelColumn(List<Map<String, Object>> columns, List<Map<String, Object>> relColumns, Map<String, Object> parametres) {
		for(Map<String, Object> relColumn : relColumns) {
			String relColumnId = MapTool.getString(relColumn, "id");
			Map<?, ?> column = MapListGetter.getFirst(columns, "id", relColumnId);
			if(column == null) {
				relColumn.put("value", parametres.get(relColumnId));
			}else{
				relColumn.put("value", column.get("value"));
				relColumn.put("default_value", column.get("value"));
			}
		}
	}
	
	public String getSqlBodyString(Map<String, Object> beanMap) {
		return MapTool.getString(beanMap, "body");
	}
	
	public int getSubmitType(Map<String, Object> beanMap) {
		return MapTool.getInt(beanMap, "submit");
	}
	
	public String getAppend(Map<String, Object> beanMap) {
		return MapTool.getString(beanMap, "append");
	}
	
	public int getUpdateType(Map<String, Object> beanMap) {
		return MapTool.getInt(beanMap, "type");
	}
	
	/**
	 * The body is tested for "where" before paging wraps it. The where fragment's first "and"
	 * becomes "where" only when the body has none. With paging, the body gets a row number column,
	 * the where fragment is appended, and the whole is wrapped in the outer range query. "sql" is
	 * set only when the where creator's "flag" is true, but "action" is always set.
	 */
	public Map<String, Object> getSelectExecSql(Map<String, Object> beanMap){
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, true);
		
		Map<String, Object> page = this.getBeanMapPage(beanMap);
		boolean isPage = MapTool.getBoolean(page, "flag");
		
		String countSql = ""; 
		// Counting defaults to on; a request "count" of false skips the count query.
		if(MapTool.getBoolean(parameters, "count", true)) {
			countSql = MapTool.getString(beanMap, "count_sql");
		}
		String body = this.getSqlBodyString(beanMap);
		
		// Needs at least one character before and after the word, across line breaks; e.g. "select
		// * from t where x=1" matches and "select * from t" does not.
		boolean hasWhere = body.toLowerCase().matches("[\\s\\S]+?\\bwhere\\b[\\s\\S]+?");
		
		if(isPage) {body = this.getSqlPageInsideString(page, body);}
		Map<String, Object> rm = wc.createWhereSql(columns);
		if(MapTool.getBoolean(rm, "flag")) {
			String whereSql = MapTool.getString(rm, "sql");
			if(!hasWhere) {
				whereSql = whereSql.replaceFirst("and", "where");
			}
			if(isPage) {
				rm.put("page", MapTool.getInt(page, "page"));
				rm.put("rows", MapTool.getInt(page, "rows"));
				rm.put("page_divide", true);
				// The conditions sit inside the numbered query, so row numbers count only rows
				// that pass the filter.
				rm.put("sql", this.getSqlPageOutsideString(page, new StringBuilder(body).append("\n ").append(whereSql).toString()));
				rm.put("order", MapTool.getString(page, "order"));
			}else{
				rm.put("sql", new StringBuilder(body).append("\n ").append(whereSql).toString());
			}

			if(countSql.length() > 0) {
				rm.put("count_sql", new StringBuilder(countSql).append("\n").append(whereSql).toString());
			}
		}
		
		rm.put("action", "select");
		return rm;
	}
	
	/**
	 * insertType 1 selects the insert-from-select form. It is chosen when MapListUtil.create picks
	 * any column by its "action" key, or when the body contains the word select. In that case the
	 * body is split at the first "select", and the result is front, the column fragment, the where
	 * fragment and then end. With insertType 0 the SQL is only the body plus the fragment.
	 */
	public Map<String, Object> getInsertExecSql(Map<String, Object> beanMap) {
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, false);
		
		String body = this.getSqlBodyString(beanMap);
		String body2 = body.toLowerCase();
		String front;
		String end = "";
		
		int insertType = 0;
		List<Map<String, Object>> columns2 = MapListUtil.create(columns, "action", "select", "insert", "update");
		if(columns2.size() > 0) {insertType = 1;}
		
		if(body2.matches("[\\s\\S]+?\\bselect\\b[\\s\\S]+?")) {
			// e.g. body "insert into t (a) select a from s" gives front "insert into t (a) " and
			// end " a from s"; end drops the six letters of "select".
			front = body.substring(0, body2.indexOf("select"));
			end = body.substring(body2.indexOf("select") + 6);
			insertType = 1;
		}else{
			front = body;
		}
		
		Map<String, Object> rm = uc.createSql(columns, "insert", insertType);
		boolean flag = MapTool.getBoolean(rm, "flag");
		// A failed fragment returns the creator's map unchanged, without "action", and run then
		// reports its "msg".
		if(!flag) {return rm; }
		
		String append = this.getAppend(beanMap);
		String sql = MapTool.getString(rm, "sql");
		if(insertType == 0) {
			rm.put("sql", new StringBuilder(front).append("\n ").append(sql).toString());
			return rm;
		}
		@SuppressWarnings("unchecked")
		List<Object> valueList = (List<Object>) rm.get("value");
		if(columns2.size() > 0) {
			rm = wc.createWhereSql(columns2);
			flag = MapTool.getBoolean(rm, "flag");
			if(!flag) {return rm; }
			@SuppressWarnings("unchecked")
			List<Object> valueList2 = (List<Object>) rm.get("value");
			valueList.addAll(valueList2);
		}

		String sql2 = columns2.size() > 0 ? MapTool.getString(rm, "sql") : "";
		if(append.length() > 0) {
			// With "append" set, a fragment starting with the word "and" loses its first "and" and
			// gets a " where " prefix.
			if(sql2.trim().matches("\\band\\b[\\s\\S]+?")) {
				sql2 = new StringBuilder(" where ").append(sql2.replaceFirst("and", "")).toString();
			}
		}
		sql2 = new StringBuilder("\n").append(sql2).toString();
		
		rm.put("action", "insert");
		rm.put("value", valueList);
		// When columns2 is non-empty, rm is now the where creator's map, so "action", "value" and
		// "sql" are set on it again.
		rm.put("sql", new StringBuilder(front).append("\n ").append(sql).append(sql2).append(end).toString());
		return rm;
	}
	
	/**
	 * The bean's "type" is passed to the update creator as its mode. When it is non-zero it is
	 * also a cut position: e.g. 24 splits the body at index 20 into front and end. The set
	 * fragment follows front, and the where fragment follows end. Its values come after the set
	 * values.
	 */
	public Map<String, Object> getUpdateExecSql(Map<String, Object> beanMap) {
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, false);
		
		String body = this.getSqlBodyString(beanMap);
		int insertType = this.getUpdateType(beanMap);
		Map<String, Object> rm = uc.createSql(columns, "update", insertType);
		boolean flag = MapTool.getBoolean(rm, "flag");
		if(!flag) {return rm; }
		
		String front = "";
		String end = "";
		String sql = MapTool.getString(rm, "sql");
		
		if(insertType == 0) {
			front = body.trim();
		}else{
			front = body.substring(0, insertType - 4).trim();
			end = body.substring(insertType - 4);
		}

		// Needs at least one character before a trailing word "set"; e.g. "update t set" gets only
		// the fragment, while "update t" also gets " set ".
		if(front.toLowerCase().trim().matches("[\\s\\S]+?set\\b")) {
			front = new StringBuilder(front).append("\n ").append(sql).toString();
		}else{
			front = new StringBuilder(front).append("\n set ").append(sql).toString();
		}
		
		@SuppressWarnings("unchecked")
		List<Object> valueList = (List<Object>) rm.get("value");
		
		sql = new StringBuilder(front).append(" ").append(end).toString(); 
		columns = MapListUtil.create(columns, "action", "select", "insert", "update");
		if(columns.size() > 0) {
			rm = wc.createWhereSql(columns);
			flag = MapTool.getBoolean(rm, "flag");
			if(!flag) {return rm; }
			
			String append = MapTool.getString(beanMap, "append");
			@SuppressWarnings("unchecked")
			List<Object> valueList2 = (List<Object>) rm.get("value");
			valueList.addAll(valueList2);

			String sql2 = MapTool.getString(rm, "sql");
			if(append.length() > 0) {
				if(sql2.length() >= 3) {
					// With "append" set, the first three characters of the trimmed fragment are
					// replaced; e.g. "and id = ?" becomes " where  id = ?".
					sql2 = new StringBuilder(" where ").append(sql2.trim().substring(3)).toString();
				}
			}
			sql = new StringBuilder(sql).append(" ").append(sql2).toString();
		}else{
			// With no where columns, "no_where" and "no_pk" markers are added to the message so
			// getExecSql can block the statement through "submit".
			String message = MapTool.getString(rm, "msg");
			message = new StringBuilder(message).append("\nno_where").toString();
			message = new StringBuilder(message).append("\nno_pk").toString();
			rm.put("msg", message);
		}
		
		rm.put("action", "update");
		rm.put("value", valueList);
		rm.put("sql", sql);
		return rm;
	}
	
	public Map<String, Object> getDeleteExecSql(Map<String, Object> beanMap) {
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, true);
		
		String body = this.getSqlBodyString(beanMap);
		Map<String, Object> rm = wc.createWhereSql(columns);
		if(MapTool.getBoolean(rm, "flag")) {
			String sql = MapTool.getString(rm, "sql");
			// Unlike select, "where" replaces "and" only when the bean has "append", whatever the
			// body contains.
			if(this.getAppend(beanMap).length() > 0) {sql = sql.replaceFirst("and", "where");}
			rm.put("sql", new StringBuilder(body).append("\n ").append(sql).toString());
		}
		rm.put("action", "delete");
		return rm;
	}
	
	/**
	 * Select and insert maps are returned at once. Update and delete maps then pass the "submit"
	 * check: 1 blocks on "no_pk" and 0 blocks on "no_where", each by setting "flag" to false.
	 * Other submit values block neither.
	 */
	public Map<String, Object> getExecSql(Map<String, Object> beanMap) {
		String action = MapTool.getString(beanMap, "action");
		
		Map<String, Object> sqlMap = null;
		if("select".equals(action)) {
			return this.getSelectExecSql(beanMap);
		}else if("update".equals(action)) {
			sqlMap = this.getUpdateExecSql(beanMap);
		}else if("insert".equals(action)) {
			return this.getInsertExecSql(beanMap);
		}else if("delete".equals(action)) {
			sqlMap = this.getDeleteExecSql(beanMap);
		}
		
		String message = MapTool.getString(sqlMap, "msg");
		int submitType = this.getSubmitType(beanMap);
		if(submitType == 1) {
			if(message.indexOf("no_pk") != -1) {
				LogTool.log("excuting delete-sql is stopped,the pk is not assigned.", 3);
				sqlMap.put("flag", false);
			}
		}else if(submitType == 0) {
			if(message.indexOf("no_where") != -1) {
				LogTool.log("excuting delete-sql is stopped.no where condition.", 3);
				sqlMap.put("flag", false);
			}
		}
		return sqlMap;
	}
	
	/**
	 * A type_page of 2 disables paging. A type_page of 0 pages only when the request gives a
	 * positive "page" and "rows". Any other value always pages: page defaults to 1, and rows
	 * defaults to the bean's "rows", then to the "params_db" "rows" parameter with 15 as its
	 * default.
	 */
	public Map<String, Object> getBeanMapPage(Map<String, Object> beanMap){
		int typePage = MapTool.getInt(beanMap, "type_page");
		
    	Map<String, Object> map = new HashMap<String, Object>();
    	if(2 == typePage) {map.put("flag", false); return map;}
    	
    	int page = MapTool.getInt(this.parameters, "page");
    	if(page <= 0) {if(typePage == 0) {map.put("flag", false); return map;}else{page = 1;}}
    	
    	int rows = MapTool.getInt(this.parameters, "rows");
    	if(rows <= 0) {if(typePage == 0) {map.put("flag", false); return map;}else{rows = MapTool.getInt(beanMap, "rows"); 
    	if(rows <= 0) {rows = ParamsTool.getInt("params_db", "rows", 15);
    	}}}
    	map.put("flag", true);
    	map.put("rows", rows);
    	map.put("page", page);
    	map.put("order", this.getBeanMapOrder(beanMap));
		return map;
	}

	/**
	 * A request order that fails ORDER_COLUMNS is discarded. An empty order then falls back to the
	 * bean's "order", or to "newId()", which on SQL Server gives a random row order.
	 */
	public String getBeanMapOrder(Map<String, Object> beanMap) {
		String orderColumn = MapTool.getString(this.parameters, "order");
    	if(orderColumn.length() > 0 && !ORDER_COLUMNS.matcher(orderColumn).matches()) {orderColumn = "";}
    	if(orderColumn.length() == 0) {orderColumn = MapTool.getString(beanMap, "order", "newId()");}
    	return orderColumn;
	}
	
	
	/**
	 * Adds an "rn" row_number column ordered by "order" plus "type_order". A body starting with
	 * "select" and whitespace loses its first seven characters so rn joins its select list; e.g.
	 * "select a from t" ends with "rn, \na from t".
	 */
	public String getSqlPageInsideString(Map<String, Object> page, String sql) {
		if(page == null) {return sql;}
		StringBuilder sb = new StringBuilder();
		sb.append("select row_number() over(order by ").append(MapTool.getString(page, "order"))
		.append(" ").append(MapTool.getString(page, "type_order")).append(") rn, \n");
		if(sql.trim().matches("(?i)select\\s[\\s\\S]*")) {
			sb.append(sql.trim().substring(7));
		}else{
			sb.append(sql);
		}
		return sb.toString();
	}
	
	/**
	 * Keeps rows (page - 1) * rows + 1 through page * rows; e.g. page 3 with rows 15 keeps rn 31
	 * to 45.
	 */
	public String getSqlPageOutsideString(Map<String, Object> page, String sql) {
		if(page == null) {return sql;}
		StringBuilder sb = new StringBuilder();
		sb.append("select * from (\n").append(sql).append(") a\n");
		sb.append(" where a.rn >= "); 
		int pages = MapTool.getInt(page, "page", 1);
		int rows = MapTool.getInt(page, "rows");
		sb.append((pages - 1) * rows + 1); 
		sb.append("\n and a.rn <= ");
		sb.append(pages * rows);
		sb.append(";");
		return sb.toString();
	}
	
	@Override
	public String getType() {
		return "select";
	}
	
	@Override
	public String getValue() {
		return getValue(this.databaseId, this.parameters);
	}
	
	@SuppressWarnings("unchecked")
	public String getValue(String databaseId, Map<String, Object> parameters) {
		MSSqlHKFBean bean = MSSqlHKFBeanCenter.getInstance().getBean(databaseId, this.getId());
		if(bean == null) {
			LogTool.log("SQL", new StringBuilder("can not find a MSSqlNosqlBean,databaseId : \"").append(databaseId).append("\",id : \"").append(this.getId()).append("\"").toString(), 2);
			return null;
		}
		Map<String, Object> beanMap = MapUtil.create(bean.getParameters());
		beanMap.put("type_page", 2);
		String action = MapTool.getString(beanMap, "action");
		
		if("select".equals(action)) {
			Map<String, Object> map = this.getSelectExecSql(beanMap);
			return MapTool.getString(map, "sql");
		}
		return "";
	}
	
	
	@Override
	public List<Map<String, Object>> getColumns() {
		return this.columns;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setColumns(List<? extends Map<String, ?>> columns) {
		this.columns = (List<Map<String, Object>>) columns;
	}
}
