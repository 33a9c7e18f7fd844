/*
 * Builds and runs MS SQL statements from a stored bean definition that is looked up by database id
 * and id. run() fetches the bean, and getExecSql picks a builder by the bean's action. Each of the
 * four builders fills the bean's column list with request values through setupColumns, then joins
 * the bean's SQL body with where or assignment fragments from the shared static creators. Each
 * builder returns a map that carries flag, sql, value and action. run() executes it, adds paging
 * totals to select results, and attaches the request parameters to the result. getValue returns
 * unpaged select SQL text.
 */
package org.caldedex.util.sql.hkf.mssql;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.caldedex.lang.HKFLog;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.lang.entity.TablesResult;
import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapListGetter;
import org.caldedex.tool.MapListUtil;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.MapUtil;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.PageTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.sql.DBTableBeanClass;
import org.caldedex.util.sql.DefaultSqlDataProcedure;
import org.caldedex.util.sql.SqlLoger;
import org.caldedex.util.sql.hkf.HKFUpdateCreater;
import org.caldedex.util.sql.hkf.HKFWhereCreater;
import org.caldedex.util.sql.orm.SqlContext;
import org.caldedex.util.sql.orm.SqlExec;
import org.caldedex.util.sql.orm.SqlType;

public class MSSqlHKFDataProcedure extends DefaultSqlDataProcedure implements DBTableBeanClass
{
	/**
	 * Shared by every instance; createWhereSql returns a map whose flag, sql, value and msg
	 * entries the builders below read and rewrite.
	 */
	protected static final HKFWhereCreater wc = new MSSqlHKFWhere();
	protected static final HKFUpdateCreater uc = new MSSqlHKFUpdate();
	/**
	 * Accepts a comma list of names made of letters, digits, underscore, dot or brackets, each
	 * optionally followed by asc or desc. For example "name desc, [t].id" matches, while "id;x"
	 * does not, so the bean's order is used instead.
	 */
	private static final Pattern ORDER_PATTERN = Pattern.compile("[\\p{L}\\p{N}_.\\[\\]]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\p{L}\\p{N}_.\\[\\]]+(\\s+(?i:asc|desc))?)*");

	public MSSqlHKFDataProcedure()
	{
		
	}
	
	public MSSqlHKFDataProcedure(String databaseId, String id, Map<String, Object> parameters, boolean typePage)
	{
		this.parameters=parameters;
		this.id = id;
		this.databaseId=databaseId;
	}

	/** (non-Javadoc)
	 * @see org.caldedex.util.sql.DefaultSqlDataProcedure#run()
	 */
	@Override
	public void run()
	{
		// If either check below fails, the method returns before resultData or its parameters are
		// set.
		MSSqlHKFBean bean = MSSqlHKFBeanCenter.getInstance().getBean(this.getDatabaseId(),this.getId());
		SqlExec sqlExec = this.getSqlExec();
		HKFLog loger = this.getHKFLog();
		if(sqlExec==null)
		{
			loger.log("can not exec sql the sqlExec is null.", LogTool.EXCEPTION);
			return;
		}
		if(bean==null)
		{
			loger.log(new StringBuilder("can not find a MSSqlNosqlBean,databaseId : \"").append(this.getDatabaseId()).append("\",id : \"").append(this.getId()).append("\"").toString(), LogTool.EXCEPTION);
			return;
		}
		Map<String,Object> beanMap = bean.getParameters();
		loger.log(new StringBuilder("exce sql {\"parameters\":").append(JsonTool.getString(this.getParameters())).append("}").toString(),LogTool.DEBUG);
		Map<String, Object> sqlMap=this.getExecSql(beanMap);
		Map<String, Object> reqMap=this.getParameters();
		// A false flag means the builder refused the statement. The result then gets status -2 and
		// a message taken from the bean definition, not from sqlMap.
		if(MapTool.getBoolean(sqlMap, "flag"))
		{
			SqlLoger.logs(new StringBuilder("will excute sqlMap,excute select,sql = ").append(sqlMap.get("sql")).append(";\nparams = ").append(JsonTool.getString(sqlMap.get("value"))).toString(),LogTool.INFO);
			String action=MapTool.getString(sqlMap,"action");
			// Only getSelectExecSql sets action to select; insert, update and delete all run
			// through sqlExec.update.
			if(action.equals("select"))
			{
				TableResult<Object> tableResult=sqlExec.queryTable(this.getDatabaseId(), MapTool.getString(sqlMap, "sql"), MapTool.getObjects(sqlMap, "value"),this.getParam2());
				String countSql = MapTool.getString(sqlMap, "count_sql");
				int count = 0;
				// count_sql is empty when the request sent count=false or the bean has none, so
				// count stays 0 and no total query runs.
				if(countSql.length()>0)
				{
					// Reuses the same bound values as the page query; this works because the count
					// SQL carries the same where fragment.
					Object value = sqlExec.queryValue(this.getDatabaseId(), countSql, MapTool.getObjects(sqlMap, "value"), null);
					if(value!=null)
					{
						count = NumberTool.getInt(value,0);
						MapTool.put(tableResult.getResultData(),"page_count",count);
					}
				}
				int rows = MapTool.getInt(sqlMap, "rows");
				int pageCount = PageTool.calPageCount(count, rows);
				// Overwrites the raw total stored above with the page count worked out from total
				// and rows.
				MapTool.put(tableResult.getResultData(),"page_count",pageCount);
				MapTool.update(tableResult.getResultData(),sqlMap,"page_divide","page");
				tableResult.setOrder(MapTool.getStringNull(sqlMap, "order"));
				resultData=tableResult;
				if(reqMap!=null)
				{
					// Writes the order actually used back into the request map, so callers see the
					// fallback order when theirs was rejected.
					reqMap.put("order", MapTool.getString(sqlMap, "order"));
				}
			}
			else
			{
				resultData=sqlExec.update(this.getDatabaseId(), MapTool.getString(sqlMap, "sql"), MapTool.getObjects(sqlMap, "value"));
			}
		}
		else
		{
			resultData = new TablesResult();
			((ExecResult)this.resultData).setStatus(-2);
			((ExecResult)this.resultData).setMsg(MapTool.getString(beanMap, "msg"));
			loger.log(new StringBuilder("exce sql failed : \"").append(this.getDatabaseId()).append("\",id : \"").append(this.getId()).append("\",the sqlMap : ").append(sqlMap).append(" can not excute.").toString(), LogTool.EXCEPTION);
		}
		((ExecResult)resultData).setParameters(reqMap);
	}

	public List<Map<String, Object>> getBeanMapColumns(Map<String, Object> beanMap)
	{
		return MapListUtil.create(MapTool.getMapList(beanMap, "column",Object.class));
	}

	/**
	 * Columns whose value or default_value is an array are only accepted when isArray is true
	 * (select and delete). For insert and update, array inputs are dropped to null and the
	 * column's array flag is ignored.
	 */
	@SuppressWarnings("unchecked")
	public void setupColumns(List<Map<String, Object>> columns, Map<String, Object> parametres, boolean isArray)
	{
		Object value=null;
		Object defaultValue=null;
		for(Map<String, Object> column:columns)
		{
			boolean array=MapTool.getBoolean(column, "array");
			value = MapTool.getObject(parametres, MapTool.getString(column, "put_id"));
			defaultValue = MapTool.getObject(column, "default_value");
			if(!isArray)//不是排列列表，但是值是排列
			{
				if(ArrayUtil.isArray(value))//不是排列列表，但是值是排列
				{
					value=null;
				}
				if(ArrayUtil.isArray(defaultValue))//不是排列列表，但是值是排列
				{
					defaultValue=null;
				}
				array=false;
			}
			
			// When isArray is false, arrays were already nulled above, so the checks in the else
			// branch only act for select or delete columns not marked as array.
			if(array)//排列列表
			{
				value = ArrayUtil.getObject(value);
				defaultValue = ArrayUtil.getObject(defaultValue);
			}
			else//非排列列表
			{
				if(ArrayUtil.isArray(value))
				{
					value=ArrayUtil.getObject(value);
				}
				if(ArrayUtil.isArray(defaultValue))
				{
					defaultValue=ArrayUtil.getObject(defaultValue);
				}
			}

			// A non-empty type casts the value through the SqlType of the executor registered for
			// this databaseId. castArray is used for array columns.
			if(!(value==null))
			{
				String type = MapTool.getString(column, "type");
				System.out.println(new StringBuilder("type = ").append(type).toString());
				if(!"".equals(type))
				{
					SqlType sqlType=SqlContext.getSqlExec(this.databaseId).getSqlType();
					if(array)
					{
						value =sqlType.castArray(type,value);
					}
					else
					{
						value =sqlType.cast(type,value);
					}
				}
			}
			
			// Null results leave any value or default_value already in the column map untouched.
			if(!(value==null))
			{
				column.put("value", value);
			}
			if(!(defaultValue==null))
			{
				column.put("default_value", defaultValue);
			}
		}
		
		// Relations are resolved only after every column has its value, so a relation may point at
		// any column regardless of list order. column_rel is handled before column_rel_body, and
		// both read this.parameters rather than the argument.
		for(Map<String, Object> column:columns)
		{
			List<Map<String, Object>> relColumns= MapTool.getMapList(column, "column_rel",Object.class);
			if(relColumns.size()>0)
			{
				setRelColumn(columns,relColumns,this.parameters);
			}
		}
		
		for(Map<String, Object> column:columns)
		{
			List<Map<String, Object>> relColumns= MapTool.getMapList(column, "column_rel_body",Object.class);
			if(relColumns.size()>0)
			{
				setRelColumn(columns,relColumns,this.parameters);
			}
		}
	}
	
	/**
	 * For each related entry, the value is copied from the column with the same id, and that value
	 * is also written as its default. When no column has that id, the raw request parameter of
	 * that name is used.
	 */
	@SuppressWarnings("unchecked")
	private void setRelColumn(List<Map<String, Object>> columns,List<Map<String, Object>> relColumns, Map<String, Object> parametres)
	{
		for(Map<String, Object> relColumn:relColumns)
		{
			String relColumnId = MapTool.getString(relColumn, "id");
			Map<?,?> column=MapListGetter.getFirst(columns, "id", relColumnId);
			if(column==null)
			{
				relColumn.put("value", parametres.get(relColumnId));
				continue;
			}
			relColumn.put("value",column.get("value"));
			relColumn.put("default_value",column.get("value"));
		}
	}

	public String getSqlBodyString(Map<String, Object> beanMap)
	{
		return MapTool.getString(beanMap, "body");
	}

	public int getSubmitType(Map<String, Object> beanMap)
	{
		return MapTool.getInt(beanMap, "submit");
	}

	public String getAppend(Map<String, Object> beanMap)
	{
		return MapTool.getString(beanMap, "append");
	}

	public int getUpdateType(Map<String, Object> beanMap)
	{
		return MapTool.getInt(beanMap, "type");
	}

	public Map<String, Object> getSelectExecSql(Map<String, Object> beanMap)
	{
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, true);

		Map<String,Object> page = this.getBeanMapPage(beanMap);
		boolean isPage=MapTool.getBoolean(page, "flag");
		
		String countSql = "";
		// Counting is on unless the request sets count to false, and it still needs a count_sql in
		// the bean.
		if(MapTool.getBoolean(parameters, "count",true))
		{
			//has count
			countSql=MapTool.getString(beanMap, "count_sql");
		}
		//body
		String body=getSqlBodyString(beanMap);
		// Tested on the body before paging wraps it. At least one character must stand on each
		// side of the word, so "select * from t where a=1" is true.
		boolean hasWhere= body.toLowerCase().matches("[\\s\\S]+?\\bwhere\\b[\\s\\S]+?");
		//page, wrap sql
		if(isPage)
		{
			body=getSqlPageInsideString(page,body);
		}

		Map<String, Object> resultMap = wc.createWhereSql(columns);
		// With a false flag, only action is added, no sql is set, and run() takes its refusal
		// path.
		if(MapTool.getBoolean(resultMap, "flag"))
		{
			String whereSql = MapTool.getString(resultMap, "sql");
			if(!hasWhere)
			{
				// Replaces the first "and" in the fragment, turning for example " and a = ?" into
				// " where a = ?" when the body has no where of its own.
				whereSql=whereSql.replaceFirst("and", "where");
			}
			if(isPage)
			{
				resultMap.put("page", MapTool.getInt(page, "page"));
				resultMap.put("rows", MapTool.getInt(page, "rows"));
				resultMap.put("page_divide", true);
				// The where fragment goes inside the numbered inner query, so rows are filtered
				// before the outer rn range is applied.
				resultMap.put("sql", getSqlPageOutsideString(page, new StringBuilder(body).append("\n ").append(whereSql).toString()));
				resultMap.put("order", MapTool.getString(page, "order"));
			}
			else
			{
				resultMap.put("sql", new StringBuilder(body).append("\n ").append(whereSql).toString());
			}
			if(countSql.length()>0)
			{
				resultMap.put("count_sql", new StringBuilder(countSql).append("\n").append(whereSql).toString());
			}
		}
		resultMap.put("action", "select");
		return resultMap;
	}

	public Map<String, Object> getInsertExecSql(Map<String, Object> beanMap)
	{
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, false);
		
		String body = this.getSqlBodyString(beanMap);
		String bodyLower = body.toLowerCase();
		String front; //its front of sql string
		String end = "";
		int insertType=0;	//0，is insert-values 	values 
							//1, is insert-select   除了values 之外，其余均使用insert-select 方式
		List<Map<String, Object>> columns2= MapListUtil.create(columns,"action","select","insert","update");
		if(columns2.size()>0)
		{
			insertType = 1;
		}
		// The body is split at the first "select" and the keyword itself is dropped. For example
		// "insert into t(a) select x from s" gives front "insert into t(a) " and end " x from s".
		if(bodyLower.matches("[\\s\\S]+?\\bselect\\b[\\s\\S]+?"))//insert-select
		{
			front = body.substring(0, bodyLower.indexOf("select"));
			end = body.substring(bodyLower.indexOf("select")+6);
			insertType = 1;
		}
		else 
		{
			front = body; // jsut front string; no end
		}
		
		Map<String, Object> resultMap = uc.createSql(columns, "insert", insertType);
		boolean flag = MapTool.getBoolean(resultMap, "flag");
		if(!flag)
		{
			return resultMap;
		}
		String append = this.getAppend(beanMap);
		
		String sql= MapTool.getString(resultMap, "sql");

		if(insertType == 0) //insert-values
		{
			resultMap.put("sql",new StringBuilder(front).append("\n ").append(sql).toString());
			return resultMap;
		}
		//insert-select
		List<Object> valueList = (List<Object>) resultMap.get("value");
		String sql2;
		List<Object> valueList2;
		
		if(columns2.size()>0) // where头条件，where 尾条件
		{
			resultMap = wc.createWhereSql(columns2);
			flag = MapTool.getBoolean(resultMap, "flag");
			if(!flag)
			{
				return resultMap;
			}
			
			valueList2 =  (List<Object>) resultMap.get("value");
			// Where values are appended after the insert values, matching the placeholder order of
			// the final SQL.
			valueList.addAll(valueList2);
		}
		sql2 = columns2.size()>0 ? MapTool.getString(resultMap, "sql") : "";
		// Only when append is set and the fragment starts with the word "and" is that "and"
		// replaced by a leading where.
		if(append.length()>0 && sql2.matches("\\band\\b[\\s\\S]+?"))
		{
			sql2 = new StringBuilder(" where ").append(sql2.replaceFirst("and","")).toString();
		}
		sql2 = new StringBuilder("\n").append(sql2).toString();
		
		resultMap.put("action", "insert");
		resultMap.put("value",valueList);
		// Assembled as front, the generated column SQL, the where fragment, then the text that
		// followed the removed select.
		resultMap.put("sql",new StringBuilder(front).append("\n ").append(sql).append(sql2).append(end).toString());
		
		return resultMap;
	}

	public Map<String, Object> getUpdateExecSql(Map<String, Object> beanMap)
	{
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, false);
		//body
		String body = this.getSqlBodyString(beanMap);
		// A nonzero type also serves as a split offset in the body. For type 20, front is the
		// first 16 characters trimmed and end starts at index 16. Type must be at least 4 and
		// type-4 no longer than the body.
		int insertType = getUpdateType(beanMap);
		Map<String, Object> resultMap = uc.createSql(columns,"update",insertType);
		boolean flag = MapTool.getBoolean(resultMap, "flag");
		if(!flag)
		{
			return resultMap;
		}
		//insert-update
		String front = "";
		String end = "";
		String sql= MapTool.getString(resultMap, "sql");
		
		if(insertType == 0) //insert-values
		{
			front = body.trim();
		}
		else//insert-select
		{
			front = body.substring(0, insertType-4).trim();
			end = body.substring(insertType-4);
		}
		// When front already ends with the word set, the assignments follow directly; otherwise "
		// set " is inserted first.
		if(front.toLowerCase().trim().matches("[\\s\\S]+?set\\b"))
		{
			front = new StringBuilder(front).append("\n ").append(sql).toString();
		}
		else
		{
			front = new StringBuilder(front).append("\n set ").append(sql).toString();
		}

		List<Object> valueList = (List<Object>) resultMap.get("value");
		String sql2;
		List<Object> valueList2;
		sql = new StringBuilder(front).append(" ").append(end).toString();
		// Reassigned to the entries MapListUtil.create selects by action; the values above already
		// came from the full list.
		columns= MapListUtil.create(columns,"action","select","insert","update");
		if(columns.size()>0) // where头条件，where 尾条件
		{
			resultMap = wc.createWhereSql(columns);
			flag = MapTool.getBoolean(resultMap, "flag");
			if(!flag)
			{
				return resultMap;
			}
			String append = MapTool.getString(beanMap, "append");
			valueList2 =  (List<Object>) resultMap.get("value");
			valueList.addAll(valueList2);
			sql2 = MapTool.getString(resultMap,"sql");
			// When append is set, the first three characters (the leading "and") are cut and "
			// where " is prefixed, so "and id = ?" becomes " where  id = ?".
			if(append.length()>0 && sql2.length()>=3)
			{
				sql2 = new StringBuilder(" where ").append(sql2.substring(3)).toString();
			}
			sql = new StringBuilder(sql).append(" ").append(sql2).toString();
		}
		else
		{
			// With no where columns, the markers no_where and no_pk are added to msg, and
			// getExecSql uses them to block execution.
			String msg = MapTool.getString(resultMap, "msg");
			msg = new StringBuilder(msg).append("\nno_where").toString();
			msg = new StringBuilder(msg).append("\nno_pk").toString();
			resultMap.put("msg", msg);
		}
		resultMap.put("action", "update");
		resultMap.put("value",valueList);
		resultMap.put("sql",sql);
		return resultMap;
	}

	public Map<String, Object> getDeleteExecSql(Map<String, Object> beanMap)
	{
		List<Map<String, Object>> columns = this.getBeanMapColumns(beanMap);
		this.setupColumns(columns, this.parameters, true);
		//body
		String body = this.getSqlBodyString(beanMap);
		
		Map<String, Object> resultMap = wc.createWhereSql(columns);
		if(MapTool.getBoolean(resultMap, "flag"))
		{
			String sql = MapTool.getString(resultMap, "sql");
			resultMap.put("sql", new StringBuilder(body).append("\n ").append(sql).toString());
		}
		resultMap.put("action", "delete");
		return resultMap;
	}

	/**
	 * Select and insert return at once, so only update and delete pass the submit check below.
	 */
	public Map<String, Object> getExecSql(Map<String, Object> beanMap)
	{
		String action = MapTool.getString(beanMap, "action");
		Map<String, Object> sqlMap = null;
		
		if("select".equals(action))
		{
			return this.getSelectExecSql(beanMap);
		}
		else if("update".equals(action))
		{
			sqlMap = this.getUpdateExecSql(beanMap);
		}
		else if("insert".equals(action))
		{
			return this.getInsertExecSql(beanMap);
		}
		else if("delete".equals(action))
		{
			sqlMap = this.getDeleteExecSql(beanMap);
		}
		
		
		String msg = MapTool.getString(sqlMap, "msg");
		int submitType = this.getSubmitType(beanMap);
		// check its should execute
		if(submitType == 1)
		{
			if(msg.indexOf("no_pk")!=-1)
			{
				LogTool.log("excuting delete-sql is stopped,the pk is not assigned.",LogTool.IMPORTANT);
				sqlMap.put("flag", false);
			}
		}
		else if(submitType == 0)
		{
			if(msg.indexOf("no_where")!=-1)
			{
				LogTool.log("excuting delete-sql is stopped.no where condition.", LogTool.IMPORTANT);
				sqlMap.put("flag", false);
			}
		}
		return sqlMap;
	}

	/**
	 * type_page 2 never pages. Type 0 pages only when the request gives a positive page and
	 * positive rows. Any other type defaults page to 1, and rows to the bean's rows, then to
	 * params_db rows with 15 as fallback.
	 */
	public Map<String, Object> getBeanMapPage(Map<String, Object> beanMap)
	{
		int typePage = MapTool.getInt(beanMap, "type_page");
		Map<String, Object> map = new HashMap<String,Object>(); 
		if(2==typePage)
		{
			map.put("flag", false);
			return map;
		}
		
		int page=MapTool.getInt(parameters, "page");
		if(page<=0)
		{
			if(typePage==0)
			{
				map.put("flag", false);
				return map;
			}
			else
			{
				page = 1;
			}
		}
		int rows=MapTool.getInt(parameters, "rows");
		if(rows<=0)
		{
			if(typePage==0)
			{
				map.put("flag", false);
				return map;
			}
			else
			{
				rows=MapTool.getInt(beanMap, "rows");
				if(rows<=0)
				{
					rows = ParamsTool.getInt("params_db","rows",15);
				}
			}
		}
		
		map.put("flag", true);
		map.put("rows", rows);
		map.put("page", page);
		map.put("order", this.getBeanMapOrder(beanMap));
		return map;
	}

	/**
	 * The request order is used only when it is non-empty and matches ORDER_PATTERN. Otherwise the
	 * bean order is used, falling back to newId(), which in SQL Server gives a random row order.
	 */
	public String getBeanMapOrder(Map<String, Object> beanMap)
	{
		String orderColumn = MapTool.getString(parameters,"order").trim();
		if(orderColumn.length()==0 || !ORDER_PATTERN.matcher(orderColumn).matches())
		{
			orderColumn = MapTool.getString(beanMap, "order","newId()");
		}
		return orderColumn;
	}

	/**
	 * Turns the body's leading lowercase "select " into a row_number column named rn. For order
	 * "id", "select a from t" becomes "select row_number() over(order by id ...) rn, \na from t".
	 */
	public String getSqlPageInsideString(Map<String, Object> page,String sql)
	{
		if(page==null)
		{
			return sql;
		}
		StringBuilder sb=new StringBuilder();
        sb.append("select row_number() over(order by ");
        sb.append(MapTool.getString(page, "order"));
        sb.append(" ");
        sb.append(MapTool.getString(page, "type_order"));
        sb.append(") rn, \n");
        if(sql.matches("select\\s[\\s\\S]*"))
        {
        	sb.append(sql.substring(7));
        }
        else
        {
        	sb.append(sql);
        }
		return sb.toString();
	}

	/**
	 * Keeps the rows of one page by rn range. For page 3 and 15 rows this is rn >= 31 and rn <=
	 * 45.
	 */
	public String getSqlPageOutsideString(Map<String, Object> page,String sql)
	{
		if(page==null)
		{
			return sql;
		}
		StringBuilder sb=new StringBuilder();
        sb.append("select * from (\n");
        sb.append(sql);
        sb.append(") a\n");
        sb.append(" where a.rn >= ");
        int pages=MapTool.getInt(page, "page",1);
        int rows = MapTool.getInt(page, "rows");
        sb.append((pages-1)*rows+1);  
        sb.append("\n and a.rn <= ");
        sb.append(pages*rows);
        sb.append(";");
		return sb.toString();
	}

	@Override
	public String getType()
	{
		return "select";
	}

	@Override
	public String getValue()
	{
		return getValue(this.databaseId,this.parameters);
	}

	/**
	 * Works on a copy of the bean parameters with type_page forced to 2, so the SQL is never
	 * paged. It returns null when no bean is found and an empty string for non-select beans.
	 */
	public String getValue(String databaseId,Map<String, Object> parameters)
	{
		MSSqlHKFBean bean = MSSqlHKFBeanCenter.getInstance().getBean(databaseId,this.getId());
		if(bean==null)
		{
			SqlLoger.logs(new StringBuilder("can not find a MSSqlNosqlBean,databaseId : \"").append(databaseId).append("\",id : \"").append(this.getId()).append("\"").toString(), LogTool.EXCEPTION);
			return null;
		}
		Map<String,Object> beanMap = MapUtil.create(bean.getParameters());
		beanMap.put("type_page",2);
		String action=MapTool.getString(beanMap,"action");
		if("select".equals(action))
		{
			Map<String, Object> map=getSelectExecSql(beanMap);
			return MapTool.getString(map, "sql");
		}
		return "";
	}

	/** (non-Javadoc)
	 * @see org.caldedex.util.sql.DBTableBeanClass#getColumns()
	 */
	@Override
	public List<Map<String, Object>> getColumns()
	{
		return columns;
	}
	
	/**
	 * Held only for the DBTableBeanClass accessors; the SQL builders work on their own lists taken
	 * from the bean map.
	 */
	private List<Map<String, Object>> columns;
	
	/** (non-Javadoc)
	 * @see org.caldedex.util.sql.DBTableBeanClass#setColumns(java.util.List)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setColumns(List<? extends Map<String, ?>> columns)
	{
		this.columns=(List<Map<String, Object>>)columns;
	}
}
