/*
 * Turns SQL statement definitions, given as maps or as a JSON list of maps, into MSSqlHKFBean
 * entries registered per connection pool, after loading that pool's SQL Server table and column
 * metadata into HKFTableCenter. Each definition goes through loadFromMap. It first ensures
 * setupDBTable has run for the pool, then validates id, body and action and pulls the target table
 * out of the statement text with the regex pairs. The HKFAnalyze instance then resolves tables and
 * columns, and derived keys such as type, count_sql and append are written back into the same map
 * before it is wrapped in a bean. The per-pool flag in setupMap makes metadata loading happen
 * once, until resetup clears it.
 */
package org.caldedex.util.sql.hkf.mssql;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapListUtil;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.StringEncrytpTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.function.AggregateToolkit;
import org.caldedex.tool.json.JsonReader;
import org.caldedex.util.DatabaseBasic;
import org.caldedex.util.sql.SqlLoger;
import org.caldedex.util.sql.hkf.HKFAnalyze;
import org.caldedex.util.sql.hkf.HKFTableBean;
import org.caldedex.util.sql.hkf.HKFTableCenter;
import org.caldedex.util.sql.orm.SqlContext;
import org.caldedex.util.sql.orm.SqlExec;
import org.caldedex.util.sql.orm.SqlType;

public class MSSqlHKFBeanCenter extends DatabaseBasic<MSSqlHKFBean>{
	/**
	 * Single shared instance; the constructor is private, so every caller shares the same setupMap
	 * and initTableSql.
	 */
	private static final MSSqlHKFBeanCenter instance = new MSSqlHKFBeanCenter();
	/**
	 * Maps a pool name to whether setupDBTable has completed for it; set to true at the end of
	 * setupDBTable and back to false by resetup.
	 */
	private final Map<String,Boolean> setupMap = new HashMap<>();
	/**
	 * These three are used with matches() on the lowercased body, so the whole statement must fit
	 * one of three shapes. Delete is "delete from" one token with an optional where clause; insert
	 * is "insert into" one token with an optional select clause; update is "update" one token with
	 * an optional set keyword and an optional from clause. For example, "update t set a=1" fails
	 * because only a from clause may follow set.
	 */
	private static final Pattern DEL_PATTERN = Pattern.compile("\\Adelete\\s+?from\\s+?\\S+?\\s*?(\\s+?where\\s+?[\\s\\S]+?){0,1}?");
	private static final Pattern ADD_PATTERN = Pattern.compile("\\Ainsert\\s+?into\\s+?\\S+?\\s*?(\\s+?select\\b[\\s\\S]*?){0,1}?");
	private static final Pattern UPD_PATTERN = Pattern.compile("\\Aupdate\\s+?\\S+?\\s*?(\\s+?set\\s*?){0,1}?(\\s+?from\\s+?[\\s\\S]*?){0,1}?");
	/**
	 * Locate where the table name starts: after the first whitespace-preceded from or into, or
	 * after the leading update.
	 */
	private static final Pattern DEL_KEY_PATTERN = Pattern.compile("\\sfrom\\s+");
	private static final Pattern ADD_KEY_PATTERN = Pattern.compile("\\sinto\\s+");
	private static final Pattern UPD_KEY_PATTERN = Pattern.compile("\\Aupdate\\s+");
	/**
	 * Used with find(), so the match ends one character past the first whitespace-surrounded
	 * lowercase from; the count query keeps the body from that character on.
	 */
	private static final Pattern SIMPLE_COUNT_PATTERN = Pattern.compile("[\\s\\S]+?\\s+?from\\s+?[\\s\\S]+?");
	public static synchronized MSSqlHKFBeanCenter getInstance(){
    	return instance;
    }
	private HKFAnalyze noSqlAnalyze = new MSSqlHKFAnalyze();
	private String initTableSql;
	/**
	 * Default metadata query: one row per column of every user table and view, giving name as id,
	 * max_length, scale, type name, owning table and description, ordered by table and column
	 * position.
	 */
	private MSSqlHKFBeanCenter(){
		StringBuilder sb = new StringBuilder();
		sb.append("select c.name id,  \n");
		sb.append("\t   c.max_length length,  \n");
		sb.append("\t   c.scale,  \n");
		sb.append("\t   type_name(c.system_type_id) type,  \n");
		sb.append("\t   t.name tableName, \n");
		sb.append("\t   cast(p.value as nvarchar(256)) columnDes \n");
		sb.append("  from sys.columns c  \n");
		sb.append("  join sys.objects t on c.object_id = t.object_id \n");
		sb.append("  left join sys.extended_properties  p on p.major_id = c.object_id and p.minor_id = c.column_id \n");
		sb.append(" where t.type in ('U','V') \n");
		sb.append(" order by t.name,c.column_id \n");
		setInitTableSql(sb.toString());
	}
	public HKFAnalyze getNoSqlAnalyze() {
		return noSqlAnalyze;
	}
	public void setNoSqlAnalyze(HKFAnalyze noSqlAnalyze) {
		this.noSqlAnalyze = noSqlAnalyze;
	}
	@Override
	public Class<MSSqlHKFBean> getTClass() {
		return MSSqlHKFBean.class;
	}
	/**
	 * Returns false on an empty id, body or action, an unknown action, an unparsable write body,
	 * or any exception; otherwise true, whether or not addBean accepted the bean. The passed map
	 * is modified and becomes the bean's parameters.
	 */
	public boolean loadFromMap(String poolName,Map<String, Object> map) {
		setupDBTable(poolName);
        try {
        	String id = MapTool.getString(map, "id");
        	if(id.length() == 0){
        		SqlLoger.logs("No-sql load bean failed,null id value", LogTool.EXCEPTION);
        		return false;
        	}
        	String body = MapTool.getString(map, "body");
        	if (body.length()==0){
        		SqlLoger.logs("No-sql load bean failed,null body value,id : "+id, LogTool.EXCEPTION);
        		return false;
        	}
        	String action = MapTool.getString(map, "action");
        	if (action.length()==0){
        		SqlLoger.logs("No-sql load bean failed,null action value,id : "+id, LogTool.EXCEPTION);
        		return false;
        	}
        	List<Map<String, Object>> tableList = null;
        	List<Map<String, Object>> columns = MapTool.getMapList(map, "column",Object.class);
        	// For write statements, the table named in the body is resolved and its columns are
        	// analyzed with flag 1. When the body also has a select (insert) or from (update), the
        	// columns go through MapListUtil.create with action/select and are analyzed with flag
        	// 0 against the map's "table" entry, which may be a list of maps or a string.
        	if ("insert".equals(action)||"delete".equals(action)||"update".equals(action)) {
        		String tableName = getTableNameByBody(body,action);
        		if(tableName == null){
        			SqlLoger.logs("No-sql load bean failed,invalid sql body,id : "+id, LogTool.EXCEPTION);
        			return false;
        		}
        		// Stays 0 for delete; for update and insert it is nonzero only when a
        		// whitespace-preceded from or select is present, and is stored under "type".
        		int type = 0;
        		if ("update".equals(action)) {
        			type = getUpdateType(body);
        			map.put("type", type);
				}else if ("insert".equals(action)) {
					type = getInsertType(body);
					map.put("type", type);
				}
        		tableList = new ArrayList<>();
        		Map<String, Object> table = new HashMap<>();
        		table.put("value", tableName);
        		table.put("id", tableName.toLowerCase());
        		table.put("type", "table");
        		tableList.add(table);
        		tableList = noSqlAnalyze.getTables(poolName, tableList);
				noSqlAnalyze.analyzeColumns(poolName, tableList, columns,1);
				if (type != 0) {
					Object tables = map.get("table");
					if (tables instanceof List) {
						tableList = noSqlAnalyze.getTables(poolName, (List<Map<String, Object>>) tables);
					}else {
						tableList = noSqlAnalyze.getTables(poolName,StringTool.getString(tables));
					}
					columns = MapListUtil.create(columns, "action", "select");
					noSqlAnalyze.analyzeColumns(poolName, tableList, columns,0);
				}
			}
        	else if("select".equals(action)){
        		// An empty table string passes null tables to analyzeColumns.
        		String tables = MapTool.getString(map, "table");
        		if (tables.length()>0) {
        			tableList = noSqlAnalyze.getTables(poolName, tables);
				}else{
					tableList = null;
				}
        		noSqlAnalyze.analyzeColumns(poolName, tableList, columns,0);
        		// Example: with count true and body "select a, b from orders where x = 1",
        		// count_sql becomes "select count(1) from orders where x = 1"; an uppercase FROM
        		// is not matched, so no count_sql is added.
        		boolean count = MapTool.getBoolean(map, "count");
        		if (count) {
        			Matcher matcher = SIMPLE_COUNT_PATTERN.matcher(body);
        			if (matcher.find()) {
        				map.put("count_sql", "select count(1) from "+body.substring(matcher.end()-1));
        			}
				}
        	}else{
        		SqlLoger.logs("No-sql load bean failed,invalid "+action+",id : "+id, LogTool.EXCEPTION);
        		return false;
        	}
        	// A caller-supplied append is kept; otherwise checkAppend adds "where" unless the body
        	// already has a whitespace-preceded where.
        	String append = MapTool.getString(map, "append");
        	if(append.length()==0){
        		MapTool.put(map, "append", checkAppend(body));
        	}
        	MSSqlHKFBean bean = new MSSqlHKFBean();
        	bean.setId(id);
        	bean.setParameters(map);
        	if(addBean(poolName, bean)){
        		SqlLoger.logs("No-sql add bean success : "+bean, LogTool.DEBUG);
        	}
        	return true;
        }catch (Exception e) {
        	e.printStackTrace();
        	SqlLoger.logs("No-sql load bean failed,invalid parameter", LogTool.EXCEPTION);
        	return false;
        }
    }
	/**
	 * The index is tracked only to log which entry failed; failures don't stop the loop.
	 */
	public void loadFromList(String poolName,List<Map<String, Object>> list){
		int i = 0;
		setupDBTable(poolName);
		for(Map<String, Object> map : list){
			if(!loadFromMap(poolName, map)){
				SqlLoger.logs("No-sql load bean from list failed,index : "+i, LogTool.EXCEPTION);
			}
			++i;
		}
	}
	// 返回最后一个 select 关键字之前内容的长度，没有 select 时返回 0
	private int getInsertType(String body) {
		Pattern p = Pattern.compile("[\\s\\S]*?\\sselect\\b", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(body);
		int index = 0;
		while (m.find()) {
			index = m.end();
		}
		if (index == 0) {
			return 0;
		}
		if (index == body.length()) {
			return index;
		}
		return body.substring(0, index-1).trim().length();
	}
	// 返回最后一个 from 关键字之前内容的长度，没有 from 时返回 0
	private int getUpdateType(String body) {
		Pattern p = Pattern.compile("[\\s\\S]*?\\sfrom\\b", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(body);
		int index = 0;
		while (m.find()) {
			index = m.end();
		}
		if (index == 0) {
			return 0;
		}
		if (index == body.length()) {
			return index;
		}
		return body.substring(0, index-1).trim().length();
	}
	/**
	 * Case-insensitive, but the where must follow whitespace, so a body starting with where yields
	 * "where".
	 */
	private String checkAppend(String body) {
		if (body.matches("(?i)[\\s\\S]*?\\swhere\\b[\\s\\S]*")) {
			return "";
		}
		return "where";
	}
	/**
	 * 使用文件加载解析对象<br/>
	 * 此方法将使用 ListMap 类型 json 对象进行解析
	 * @param file
	 */
	public boolean loadFromJsonFile(String poolName,File file){
		InputStream is = InputStreamTool.getInputStream(file);
		if (is == null) {
			return false;
		}
		JsonReader jr = new JsonReader();
		try {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>)jr.get(is,null);
			if (list == null) {
				return false;
			}
			loadFromList(poolName,list);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			SqlLoger.logs("No-sql load bean failed,invalid json format : "+e.getMessage(), LogTool.EXCEPTION);
			// Also logs what the reader had received, passed through
			// StringEncrytpTool.encodeASCII.
			String str = StringEncrytpTool.encodeASCII(jr.getReceiveASCII());
			SqlLoger.logs(str, LogTool.EXCEPTION);
			return false;
		}
	}
	/**
	 * A replacement query must still return tableName, id, type, length and scale, which
	 * setupDBTable reads; it affects only pools set up afterwards.
	 */
	public void setInitTableSql(String sql) {
		this.initTableSql = sql;
	}
	// 读取数据库中的表结构并注册到 HKFTableCenter，每个连接池只执行一次
	public synchronized void setupDBTable(String poolName) {
		if (! MapTool.getBoolean(setupMap, poolName)) {
			SqlExec se = SqlContext.getSqlExec(poolName);
			List<Map<?,?>> tl = (List)se.queryTable(poolName, initTableSql, null,null).getTable();
			AggregateToolkit al = new AggregateToolkit(2);
			List<Map<String, Object>> list = al.group(tl, "tableName", null, "columns");
			String tableName = null;
			List<Map<String, Object>> columns = null;
			String columnType = null;
			SqlType st = se.getSqlType();
			HKFTableCenter stc = HKFTableCenter.getInstance();
			stc.addDataBase(poolName);
			for (Map<String,Object> map : list) {
				tableName = MapTool.getString(map, "tableName").toLowerCase();
				columns = MapTool.getMapList(map, "columns", Object.class);
				for(Map<String,Object> column : columns){
					columnType = MapTool.getString(column,"type");
					// Builds the declared type for the JDBC lookup: varchar with length 50 becomes
					// "varchar(50)", and decimal with length 9 and scale 2 becomes "decimal(9,2)".
					if(columnType.indexOf("varchar")!=-1){
						columnType += "(" + MapTool.getInt(column,"length",1) + ")";
					}else if(columnType.indexOf("decimal")!=-1 || columnType.indexOf("decimal")!=-1){
						columnType += "(" + MapTool.getInt(column,"length",1) + "," + MapTool.getInt(column,"scale",0) + ")";
					}
					int jdbcType = st.jdbcType(columnType);
					column.put("db_column", jdbcType);
					column.put("type", columnType);
					String id = MapTool.getString(column, "id");
					// Column ids, like table names, are stored lowercase.
					column.put("id", id.toLowerCase());
				}
				HKFTableBean bean = new HKFTableBean();
				bean.setId(tableName);
				bean.setColumns(columns);
				// Replaces an existing entry, so a setup after resetup refreshes tables already
				// registered.
				if(stc.isExists(poolName, tableName)){
					stc.removeBean(poolName, tableName);
				}
				if(stc.addBean(poolName, bean)){
					SqlLoger.logs("SqlTableCenter add table success : "+bean, LogTool.DEBUG);
				}
			}
			setupMap.put(poolName, true);
			SqlLoger.logs("DB table init success,poolName : \""+poolName+"\" table count : "+ list.size(), LogTool.IMPORTANT);
		}
	}
	/**
	 * Example: "delete from dbo.Orders where id = 1" passes DEL_PATTERN, DEL_KEY_PATTERN ends
	 * after " from ", and the characters up to the next space give "dbo.orders". The name is
	 * lowercase because the body is lowercased first.
	 */
	private String getTableNameByBody(String rawBody,String action){
		String body = rawBody.toLowerCase();
		StringBuilder sb = new StringBuilder();
		Pattern[] p;
		if ("delete".equals(action)) {
			p = new Pattern[]{DEL_PATTERN,DEL_KEY_PATTERN};
		}else if ("insert".equals(action)) {
			p = new Pattern[]{ADD_PATTERN,ADD_KEY_PATTERN};
		}else if ("update".equals(action)) {
			p = new Pattern[]{UPD_PATTERN,UPD_KEY_PATTERN};
		}else{
			return null;
		}
		Matcher m = p[0].matcher(body);
		if (! m.matches()) {
			return null;
		}
		m = p[1].matcher(body);
		int keyIndex = -1;
		if (m.find()) {
			keyIndex = m.end();
		}
		if(keyIndex == -1){
			return null;
		}
		String str = body.substring(keyIndex);
		for(int i = 0 ; i < str.length() ; i++){
			char c = str.charAt(i);
			if(c == '\t' || c == ' ' || c == '\n' || c == '\r'){
				break;
			}else{
				sb.append(c);
			}
		}
		if (sb.length() == 0) {
			return null;
		}
		return sb.toString();
	}
	public boolean isSetup(String poolName){
		if (poolName == null) {
			return false;
		}
		return MapTool.getBoolean(setupMap, poolName);
	}
	/**
	 * Clears the flag so the next setupDBTable call, including the one inside loadFromMap,
	 * requeries metadata; registered tables are left in place.
	 */
	public void resetup(String poolName){
		if (poolName != null) {
			setupMap.put(poolName, false);
		}
	}
}
