/*
 * Keeps one shared registry of dynamic SQL definitions for SQL Server pools, each stored as an
 * MSSqlHKFBean under its id within a pool. Before definitions are loaded, setupDBTable reads the
 * column catalog of the pool's tables and views once and registers them in HKFTableCenter, so the
 * analyzer can resolve table and column names. Definitions come from a JSON file, a list or a
 * single map. loadFromMap checks the id, body and action, derives the target table and a type from
 * the body, and lets the HKFAnalyze resolve tables and columns. It then adds count_sql and append
 * entries to the map and stores that same map as the bean's parameters. setupMap records which
 * pools are loaded, and resetup clears the mark so the next setup reloads.
 */
package org.caldedex.sql.hkf.mssql;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.caldedex.log.LogTool;
import org.caldedex.sql.hkf.HKFAnalyze;
import org.caldedex.sql.hkf.HKFTableBean;
import org.caldedex.sql.hkf.HKFTableCenter;
import org.caldedex.sql.orm.SqlContext;
import org.caldedex.sql.orm.SqlExec;
import org.caldedex.sql.orm.SqlType;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.collection.MapListUtil;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.function.AggregateToolkit;
import org.caldedex.tool.json.JsonReader;
import org.caldedex.util.context.DatabaseBasic;

/**
 * 为hkf提供的ms sql mybatis
 */
public class MSSqlHKFBeanCenter extends DatabaseBasic<MSSqlHKFBean> {

	/**
	 * 单例
	 * 
	 */
	private final static MSSqlHKFBeanCenter instance = new MSSqlHKFBeanCenter();

	/**
	 * Per pool name, true once setupDBTable has finished; a pool whose catalog query threw stays
	 * unmarked and is retried on the next call.
	 */
	private final Map<String, Boolean> setupMap = new HashMap<String, Boolean>();

	/**
	 * 删除
	 */
	private static final Pattern DEL_PATTERN;

	/**
	 * 插入
	 */
	private static final Pattern ADD_PATTERN;

	/**
	 * 更新
	 */
	private static final Pattern UPD_PATTERN;

	/**
	 * 删除
	 */
	private static final Pattern DEL_KEY_PATTERN;

	/**
	 * 插入
	 */
	private static final Pattern ADD_KEY_PATTERN;

	/**
	 * 更新
	 */
	private static final Pattern UPD_KEY_PATTERN;

	/**
	 * 简单count
	 */
	private static final Pattern SIMPLE_COUNT_PATTERN;

	/**
	 * Resolves table names and columns during loading; defaults to MSSqlHKFAnalyze, and a
	 * replacement set through setNoSqlAnalyze affects only later loads.
	 */
	private HKFAnalyze noSqlAnalyze = new MSSqlHKFAnalyze();

	/**
	 * 初始化表结构的sql
	 */
	private String initTableSql;

	static {
		// The three statement patterns run with matches() on the lowercased body, so the whole
		// body must have the shape; here delete from NAME, optionally followed by where,
		// whitespace and at least one more character.
		DEL_PATTERN = Pattern.compile(
				"\\Adelete\\s+?from\\s+?\\S+?\\s*?(\\s+?where\\s+?[\\s\\S]+?){0,1}?");

		// Whole body must be insert into NAME, optionally followed by a select clause; a values
		// list after a space does not fit.
		ADD_PATTERN = Pattern
				.compile("\\Ainsert\\s+?into\\s+?\\S+?\\s*?(\\s+?select\\b[\\s\\S]*?){0,1}?");

		// Whole body must be update NAME, an optional set and an optional from clause, so a head
		// such as update t set fits but update t set a = 1 does not.
		UPD_PATTERN = Pattern
				.compile("\\Aupdate\\s+?\\S+?\\s*?(\\s+?set\\s*?){0,1}?(\\s+?from\\s+?[\\s\\S]*?){0,1}?");

		// Each key pattern's match end is the first character of the table name, after the keyword
		// and its trailing whitespace.
		DEL_KEY_PATTERN = Pattern.compile("\\sfrom\\s+");

		ADD_KEY_PATTERN = Pattern.compile("\\sinto\\s+");

		// Anchored at the start, while the from and into key patterns take their first
		// whitespace-preceded occurrence anywhere.
		UPD_KEY_PATTERN = Pattern.compile("\\Aupdate\\s+");

		// Case-sensitive and used with find(): the lazy parts stop at the first lowercase from
		// with whitespace on both sides, plus one following character.
		SIMPLE_COUNT_PATTERN = Pattern.compile("[\\s\\S]+?\\s+?from\\s+?[\\s\\S]+?");
	}

	/**
	 * 获得单例
	 * 
	 * @return 不会为null
	 */
	public synchronized static MSSqlHKFBeanCenter getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 */
	private MSSqlHKFBeanCenter() {
		// Queries sys.columns joined to sys.objects for user tables and views ('U','V'), adding
		// each column's description when one exists. The aliases id, length, scale, type,
		// tableName and columnDes are the keys setupDBTable reads, and rows come ordered by table
		// and column position.
		StringBuilder sb = new StringBuilder();
		sb.append("select c.name id,  \n");
		sb.append("\t   c.max_length length,  \n");
		sb.append("\t   c.scale,  \n");
		sb.append("\t   type_name(c.system_type_id) type,  \n");
		sb.append("\t   t.name tableName, \n");
		sb.append("\t   cast(p.value as nvarchar(256)) columnDes \n");
		sb.append("  from sys.columns c  \n");
		sb.append("  join sys.objects t on c.object_id = t.object_id \n");
		sb.append(
				"  left join sys.extended_properties  p on p.major_id = c.object_id and p.minor_id = c.column_id \n");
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
	 * 从map加载一个动态sql对象
	 *
	 * @param poolName
	 *            数据库对象池
	 * @param map
	 *            对象体 [<br>
	 *            id : 动态sql标识id<br>
	 *            action : 动作(insert、delete、update、select)<br>
	 *            body : sql<br>
	 *            table : 关联的表<br>
	 *            column : 列<br>
	 *            count : 是否生成count_sql<br>
	 *            append : 追加内容]
	 * @return 是否加载成功
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean loadFromMap(String poolName, Map<String, Object> map) {
		// Registers the pool's table catalog before the analyzer is asked to resolve names.
		setupDBTable(poolName);
		try {
			String id = MapTool.getString(map, "id");
			// An empty id, body or action rejects the entry with a level 2 log and adds nothing.
			if (id.length() == 0) {
				LogTool.log("SQL", "No-sql load bean failed,null id value",
						2);
				return false;
			}

			String body = MapTool.getString(map, "body");
			if (body.length() == 0) {
				LogTool.log("SQL", new StringBuilder(
						"No-sql load bean failed,null body value,id : ").append(id)
						.toString(), 2);
				return false;
			}

			String action = MapTool.getString(map, "action");
			if (action.length() == 0) {
				LogTool.log("SQL", new StringBuilder(
						"No-sql load bean failed,null action value,id : ").append(id)
						.toString(), 2);
				return false;
			}

			List<Map<String, Object>> tableList = null;
			List<Map<String, Object>> columns = MapTool.getMapList(map,
					"column");
			if ("insert".equals(action) || "delete".equals(action)
					|| "update".equals(action)) {
				// For write actions the target table is parsed from the body; a body not fitting
				// the action's pattern yields null and is rejected.
				String tableName = getTableNameByBody(body, action);
				if (tableName == null) {
					LogTool.log("SQL", new StringBuilder(
									"No-sql load bean failed,invalid sql body,id : ")
									.append(id).toString(), 2);
					return false;
				}

				// type stays 0 for delete; for update and insert it is nonzero only when the body
				// contains a from or select clause, and it is written into the map.
				int type = 0;
				if ("update".equals(action)) {
					type = getUpdateType(body);

					map.put("type", type);
				} else if ("insert".equals(action)) {
					type = getInsertType(body);

					map.put("type", type);
				}

				// A one-entry list built from the parsed name, with its id lowercased and type
				// table, is resolved first, and the columns are analyzed against it in mode 1.
				tableList = new ArrayList<Map<String, Object>>();
				Map<String, Object> table = new HashMap<String, Object>();
				table.put("value", tableName);
				table.put("id", tableName.toLowerCase());
				table.put("type", "table");

				tableList.add(table);

				tableList = getNoSqlAnalyze().getTables(poolName, tableList);
				getNoSqlAnalyze().analyzeColumns(poolName, tableList, columns,
						1);

				// A nonzero type means the statement also reads other tables. The map's table
				// entry, given as a list or a string, is resolved, and the columns returned by
				// MapListUtil.create for action select are analyzed against it in mode 0.
				if (type != 0) {
					Object tables = MapTool.getObject(map, "table");
					if (tables instanceof List) {
						tableList = getNoSqlAnalyze().getTables(poolName, (List) tables);
					} else {
						tableList = getNoSqlAnalyze().getTables(poolName, StringTool.getString(tables));
					}

					columns = MapListUtil.create(columns, "action", "select");

					getNoSqlAnalyze().analyzeColumns(poolName, tableList, columns,
							0);
				}
			} else if ("select".equals(action)) {
				// Select bodies have no parsed target; an empty table entry passes a null table
				// list to the analyzer.
				String tables = MapTool.getString(map, "table");
				if (tables.length() > 0) {
					tableList = getNoSqlAnalyze().getTables(poolName, tables);
				} else {
					tableList = null;
				}

				getNoSqlAnalyze().analyzeColumns(poolName, tableList, columns,
						0);

				// 简单获得count
				boolean count = MapTool.getBoolean(map, "count");
				if (count) {
					// Example: select a, b from t where x = 1 gives select count(1) from t where x
					// = 1, since end() - 1 is the first character after from and its whitespace. A
					// body without a lowercase from gets no count_sql.
					Matcher matcher = SIMPLE_COUNT_PATTERN.matcher(body);
					if (matcher.find()) {
						map.put("count_sql", new StringBuilder(
								"select count(1) from ").append(
								body.substring(matcher.end() - 1)).toString());
					}
				}
			} else {
				LogTool.log("SQL", new StringBuilder(
						"No-sql load bean failed,invalid ").append(action)
						.append(",id : ").append(id).toString(), 2);
				return false;
			}

			String append = MapTool.getString(map, "append");
			if (append.length() == 0) {
				MapTool.put(map, "append", checkAppend(body));
			}

			// The bean keeps the caller's map itself, now holding type, count_sql and append where
			// they were set.
			MSSqlHKFBean bean = new MSSqlHKFBean();
			bean.setId(id);
			bean.setParameters(map);

			// The method returns true once the bean is built, whatever addBean reports; only a
			// successful add is logged, at level 6.
			if (addBean(poolName, bean)) {
				LogTool.log("SQL", new StringBuilder(
						"No-sql add bean success : ").append(bean).toString(),
						6);
			}
		} catch (Exception e) {
			// Any exception during loading, including one from the analyzer, becomes a false
			// result.
			e.printStackTrace();

			LogTool.log("SQL", "No-sql load bean failed,invalid parameter",
					2);
			return false;
		}

		return true;
	}

	/**
	 * 从列表加载动态sql
	 *
	 * @param poolName
	 *            数据库对象池
	 * @param list
	 *            对象列表 {{@linkplain #loadFromMap}}
	 */
	public void loadFromList(String poolName, List<Map<String, Object>> list) {
		// Entries load one by one; a failed entry only logs its zero-based index, and loading
		// continues.
		int i = 0;
		// Setting up here means each loadFromMap call finds the pool already marked and skips the
		// catalog query.
		setupDBTable(poolName);
		for (Map<String, Object> map : list) {
			if (!loadFromMap(poolName, map)) {
				LogTool.log("SQL", new StringBuilder(
						"No-sql load bean from list failed,index : ").append(i)
						.toString(), 2);
			}

			++i;
		}
	}

	/**
	 * 获得插入的类型
	 * 
	 * @param body
	 *            动态sql内容
	 * @return 类型[<br>
	 *         0 : 没有select<br>
	 *         其他 : 最后一个select之前内容的长度]
	 */
	private int getInsertType(String body) {
		// find() resumes after each match, so index ends up at the end of the last
		// whitespace-preceded select word, matched case-insensitively. Example: in insert into t
		// select a from b that word ends at 20, and substring(0, 19) trimmed gives 19. A body
		// ending in select returns its full length, and a body with no such select returns 0.
		Pattern pattern = Pattern
				.compile("[\\s\\S]*?\\sselect\\b", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(body);
		// 取最后一次匹配的结束位置
		int index = 0;
		while (matcher.find()) {
			index = matcher.end();
		}

		if (index == 0) {
			return 0;
		}

		if (index == body.length()) {
			return index;
		}

		return body.substring(0, index - 1).trim().length();
	}

	/**
	 * 获得更新的类型
	 * 
	 * @param body
	 *            动态sql内容
	 * @return 类型[<br>
	 *         0 : 没有from<br>
	 *         其他 : 最后一个from之前内容的长度]
	 */
	private int getUpdateType(String body) {
		// Same scan as getInsertType, but for from: update t from s ends its from at 13, and
		// substring(0, 12) gives 12; with no whitespace-preceded from the result is 0.
		Pattern pattern = Pattern
				.compile("[\\s\\S]*?\\sfrom\\b", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(body);
		// 取最后一次匹配的结束位置
		int index = 0;
		while (matcher.find()) {
			index = matcher.end();
		}

		if (index == 0) {
			return 0;
		}

		if (index == body.length()) {
			return index;
		}

		return body.substring(0, index - 1).trim().length();
	}

	/**
	 * 判断是否需要追加where
	 * 
	 * @param body
	 *            动态sql内容
	 * @return 内容为空字符串则不用添加
	 */
	private String checkAppend(String body) {
		// where found as a word after whitespace, in any case, means nothing is appended;
		// otherwise where is supplied. For example, delete from t gives where, while delete from t
		// where id = 1 gives an empty string.
		if (body.matches("(?i)[\\s\\S]*?\\swhere\\b[\\s\\S]*")) {
			return "";
		}
		// 默认添加
		return "where";
	}

	/**
	 * 从json文件加载sql
	 *
	 * @param poolName
	 *            数据库对象池
	 * @param file
	 *            json文件
	 * @return 是否加载成功
	 */
	public boolean loadFromJsonFile(String poolName, File file) {
		// A null stream means the file could not be read, and nothing is loaded.
		InputStream inputStream = InputStreamTool.getInputStream(file);
		if (inputStream == null) {
			return false;
		}

		try {
			// The JSON top level must be an array of objects; any other shape ends in the catch
			// and returns false.
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> list = (List<Map<String, Object>>) JsonReader
					.get(inputStream, (String) null);

			if (list == null) {
				return false;
			}

			loadFromList(poolName, list);

			// true means the list was read, not that every entry loaded; failures of single
			// entries are only logged.
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			LogTool.log("SQL",
					new StringBuilder("No-sql load bean failed,invalid json format : ")
							.append(e.getMessage()).toString(), 2);
			return false;
		}
	}

	/**
	 * 设置初始化表结构的sql
	 *
	 * @param sql
	 *            sql
	 */
	public void setInitTableSql(String sql) {
		this.initTableSql = sql;
	}

	/**
	 * 设置DB数据表
	 * 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized void setupDBTable(String poolName) {
		// Loaded pools return at once; because the method is synchronized, concurrent first calls
		// run the catalog query only once.
		if (MapTool.getBoolean(setupMap, poolName)) {
			return;
		}

		SqlExec sqlExec = SqlContext.getSqlExec(poolName);

		List<Map<?, ?>> tableRows = (List) sqlExec.execTable(poolName,
				initTableSql, null, null).getTable();

		// Groups the catalog rows by tableName; the loop reads each group's tableName and its rows
		// under columns.
		AggregateToolkit aggregator = new AggregateToolkit(2);
		List<Map<String, Object>> list = aggregator.group(tableRows, "tableName", null, "columns");

		String tableName = null;
		List<Map<String, Object>> columns = null;
		String columnType = null;

		SqlType sqlType = sqlExec.getSqlType();

		// 表
		HKFTableCenter tableCenter = HKFTableCenter.getInstance();
		// 导入对应数据库
		tableCenter.addDataBase(poolName);

		for (Map<String, Object> map : list) {
			// Table names and column ids are lowercased to match the lowercased names parsed from
			// bodies.
			tableName = MapTool.getString(map, "tableName").toLowerCase();
			columns = MapTool.getMapList(map, "columns");

			for (Map<String, Object> column : columns) {
				columnType = MapTool.getString(column, "type");
				// varchar types get a length, and decimal and numeric get a length and scale, so
				// decimal with length 9 and scale 2 becomes decimal(9,2). A missing length
				// defaults to 1 and a missing scale to 0, and the extended name is what sqlType
				// maps to a JDBC type.
				if (columnType.indexOf("varchar") != -1) {
					columnType = new StringBuilder(columnType).append("(")
							.append(MapTool.getInt(column, "length", 1)).append(")")
							.toString();
				} else if (columnType.indexOf("decimal") != -1
						|| columnType.indexOf("numeric") != -1) {
					columnType = new StringBuilder(columnType).append("(")
							.append(MapTool.getInt(column, "length", 1)).append(",")
							.append(MapTool.getInt(column, "scale", 0)).append(")")
							.toString();
				}

				// 数据库类型
				int jdbcType = sqlType.jdbcType(columnType);
				// The catalog row is changed in place: db_column gets the JDBC type code and type
				// gets the extended name.
				column.put("db_column", jdbcType);
				column.put("type", columnType);

				String id = MapTool.getString(column, "id");
				column.put("id", id.toLowerCase());
			}

			HKFTableBean bean = new HKFTableBean();
			bean.setId(tableName);
			bean.setColumns(columns);
			// Any bean already stored under this name is removed first, so a reload replaces the
			// table definition.
			if (tableCenter.isExists(poolName, tableName)) {
				tableCenter.removeBean(poolName, tableName);
			}

			if (tableCenter.addBean(poolName, bean)) {
				LogTool.log("SQL", new StringBuilder(
						"SqlTableCenter add table success : ").append(bean)
						.toString(), 6);
			}
		}

		// The pool is marked only after every table is registered.
		setupMap.put(poolName, true);

		LogTool.log(
				"SQL",
				new StringBuilder("DB table init success,poolName : \"").append(poolName)
						.append("\" table count : ").append(list.size()).toString(),
				3);
	}

	/**
	 * 获得表名从body
	 *
	 * @param rawBody
	 *            sql内容
	 * @param action
	 *            动作
	 * @return 为空则表名解析失败
	 */
	private String getTableNameByBody(String rawBody, String action) {
		// Lowercasing lets the lowercase patterns match any case, and makes the returned name
		// lowercase.
		String body = rawBody.toLowerCase();

		StringBuilder sb = new StringBuilder();

		Pattern[] patterns;
		if ("delete".equals(action)) {
			patterns = new Pattern[] { DEL_PATTERN, DEL_KEY_PATTERN };
		} else if ("insert".equals(action)) {
			patterns = new Pattern[] { ADD_PATTERN, ADD_KEY_PATTERN };
		} else if ("update".equals(action)) {
			patterns = new Pattern[] { UPD_PATTERN, UPD_KEY_PATTERN };
		} else {
			return null;
		}

		// 是否需要匹配
		Matcher matcher = patterns[0].matcher(body);
		if (!matcher.matches()) {
			return null;
		}

		// 匹配的主要部分
		matcher = patterns[1].matcher(body);
		int keyIndex = -1;
		if (matcher.find()) {
			keyIndex = matcher.end();
		}

		if (keyIndex == -1) {
			return null;
		}
		// The name runs from the key end to the first tab, space, newline or carriage return; for
		// example, delete from dbo.t where id = 1 gives dbo.t.
		String str = body.substring(keyIndex);

		char c;
		for (int i = 0; i < str.length(); ++i) {
			c = str.charAt(i);
			// 制表符、空格、换行符、回车
			if (c == '\t' || c == ' ' || c == '\n' || c == '\r') {
				break;
			}

			sb.append(c);
		}

		if (sb.length() == 0) {
			return null;
		}

		return sb.toString();
	}

	/**
	 * A null pool name always reports false.
	 */
	public boolean isSetup(String poolName) {
		if (poolName == null) {
			return false;
		}
		return MapTool.getBoolean(setupMap, poolName);
	}

	/**
	 * The next setupDBTable call re-reads the catalog and replaces this pool's table beans; SQL
	 * beans already loaded stay as they are.
	 */
	public void resetup(String poolName) {
		if (poolName != null) {
			setupMap.put(poolName, false);
		}
	}
}
