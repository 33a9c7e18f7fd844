/*
 * Turns a FROM-style table list into normalized table maps, then checks column maps against them
 * and sets their types. getTables(String) splits the text on top-level commas, keeping bracketed
 * names and parenthesized subqueries whole. It hands the pieces to getTables(List), which
 * classifies each as a real table, a '#' derived table or a select, and fills each real table's
 * columns from HKFTableCenter. analyzeColumns takes those table maps and sets each column's flag,
 * msg and type. It also rewrites '#' references in a column's function or body into '?'
 * placeholders linked to other columns. Maps are changed in place, and problems are reported
 * through the flag and msg keys.
 */
package org.caldedex.util.sql.hkf.mssql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapListGetter;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.MapUtil;
import org.caldedex.tool.StringAnalyzeTool;
import org.caldedex.tool.StringTool;
import org.caldedex.util.sql.SqlLoger;
import org.caldedex.util.sql.hkf.HKFAnalyze;
import org.caldedex.util.sql.hkf.HKFTableBean;
import org.caldedex.util.sql.hkf.HKFTableCenter;

/**
 * 默认的HKF解析处理常用方法<br>
 */
public class MSSqlHKFAnalyze implements HKFAnalyze{
	
	/**
	 * 初级解析表，同时判断表的合法性以及补全字段信息<br>
	 */
	@Override
	public List<Map<String,Object>> getTables(String databaseId,List<?> list) {
		// Result keeps input order; each entry is the given Map itself when one was passed,
		// otherwise a new map.
		List<Map<String,Object>> result = new ArrayList<>();
		Map<String,Object> map = null;
		// Shared by all branches, so aliasless derived tables and selects get st0, st1, ... in the
		// order they appear.
		int stIndex = 0;//临时表索引 -- 用于匿名临时表格命名
		for(Object obj:list){
			if(obj instanceof Map){//Map能处理
				map = (Map<String,Object>)obj;
				String type = MapTool.getString(map,"type");//获取type
				// Only the map's type is defaulted here; the local type stays empty, so the alias
				// rule below applies only to '#' ids.
				if(type.equals("")){//为空则默认为实际表
					MapTool.put(map,"type","table");
				}
				String id = MapTool.getString(map,"id");//获取id
				// Example: id "#tmp" becomes id "tmp" with type table_ref and, if unnamed, name
				// "st0". Ids in given maps are not lowercased, unlike the string forms below.
				if(id.startsWith("#")){//#打头代表是其他表生成的表
					MapTool.put(map,"id",id.substring(1));//删除#
					type = "table_ref";//确定是由其他表生成的表
					MapTool.put(map,"type","table_ref");//确定是由其他表生成的表进行替换
				}else{
					map.put("id", id);
				}
				String name = MapTool.getString(map,"name");//获取表别名
				if("table_ref".equals(type)
						&& name.length() == 0){//临时表给出名字
					name = new StringBuilder("st").append(stIndex).toString();
					stIndex++;
					MapTool.put(map,"name",name);//确定伪(别名)表名
				}
			}else{//不是Map就进入此处
				map = new HashMap<>();//新建Map
				//按空格分割两个节点，最后一个作为别名
				String row = StringTool.getString(obj);//表字符串
				// A parenthesized subquery: the trailing word becomes its alias, an empty alias
				// part yields the next stN name, and the whole row text is kept as value.
				if(row.startsWith("(")){//以(打头 确定是select语句
					String[] parts = StringAnalyzeTool.splitWithLastSpaces(row);//前半部分查询语句，最后一个作为别名
					if("".equals(parts[1])){//无别名
						map.put("name", new StringBuilder("st").append(stIndex).toString());
						stIndex++;
					}else{
						map.put("name", parts[1]);
					}
					map.put("type", "select");//设置类型
					map.put("value", row);//设置语句
				}else if(row.startsWith("[")){//只有 value 并判断是否有别名
					map.put("type", "table");
					// Example: "[Order]" gives id "order" with no name, while "[Order] o" gives id
					// "order" and name "o"; value keeps the original text either way.
					if(row.endsWith("]")){//没别名
						map.put("value", row);//value 保留括号
						map.put("id", row.substring(1, row.length() - 1).toLowerCase());//id 只设置中间的内容
					}else{//有别名
						String[] parts = StringAnalyzeTool.splitWithLastSpaces(row);//前半部分表名，最后一个作为别名
						map.put("value", row);//value 保留括号
						map.put("id", parts[0].substring(1,parts[0].length() - 1).toLowerCase());
						map.put("name", parts[1].toLowerCase());
					}
				}else{//id + value 类型
					String[] parts = StringAnalyzeTool.splitWithLastSpaces(row);//前半部分表名，最后一个作为别名
					// Example: "#t x" gives id "t", type table_ref and name "x"; no value is set
					// for these entries.
					if(parts[0].startsWith("#")){//别名表
						map.put("id", parts[0].substring(1));
						map.put("type", "table_ref");
						if("".equals(parts[1])){//无别名
							map.put("name", new StringBuilder("st").append(stIndex).toString());
							stIndex++;
						}else{
							map.put("name", parts[1]);
						}
					}else{//普通表
						// Example: "Users u" gives id "users", name "u" and value "Users u".
						map.put("type", "table");
						map.put("id", parts[0].toLowerCase());
						map.put("name", parts[1].toLowerCase());
						map.put("value", row);
					}
				}
			}
			//无论如何都会纳入标准
			MapTool.put(map,"flag",true);
			MapTool.put(map,"msg","true");
			// Only real tables are looked up, by databaseId and id; table_ref and select entries
			// keep flag true and get no column list.
			if(MapTool.equals(map,"type","table")){//真实表
				HKFTableCenter stc = HKFTableCenter.getInstance();//获取表中心
				String id = MapTool.getString(map,"id");//获取map的ID
				HKFTableBean tb = stc.getBean(databaseId, id);//查询数据
				if(tb != null){//获取到数据就填充字段
					MapTool.put(map,"column",tb.getColumns());//填充字段
				}else{//没有获取到该表
					// An unknown table is still returned, marked invalid and logged, so callers
					// must check flag.
					MapTool.put(map,"flag",false);
					MapTool.put(map,"msg",new StringBuilder().append("invalid table : ").append(id).toString());
					SqlLoger.logs(
							new StringBuilder()
									.append("Can not find a table id = \"")
									.append(id)
									.append("\",databaseId = \"")
									.append(databaseId)
									.append("\".")
							.toString()
							, LogTool.EXCEPTION);
				}
			}
			//全部加入队列中
			result.add(map);
		}
		return result;
	}
	
	@Override
	public final List<Map<String,Object>> getTables(String databaseId,String sql){
		// Null input yields null rather than an empty list.
		if(sql == null){
			return null;
		}
		sql = sql.trim();
		List<String> keys = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		char[] chars = sql.toCharArray();
		for(int i = 0;i < chars.length;i++){
			char c = chars[i];
			// Bracket contents are read by StringAnalyzeTool.readKey and copied whole, so commas
			// inside a bracketed name do not split the list; i jumps to the index it returns.
			if(c == '['){//[ ]内部不能按正常语法走的: 防止穿透
				sb.append('[');
				Object[] readResult = StringAnalyzeTool.readKey(chars,i);//读取内容
				i = (int)readResult[0];
				sb.append(readResult[1]);
				sb.append(']');
			}else if(c == ','){//逗号分隔
				keys.add(sb.toString().trim());
				//清空重置sb
				sb = new StringBuilder();
			}else if(c == '('){//子查询不能按字符分隔
				// A subquery is copied up to its matching ')' by readTableValue, so its commas
				// stay inside one entry; "a x, (select p, q from b) y" yields ["a x", "(select p,
				// q from b) y"].
				sb.append("(");
				Object[] readResult = readTableValue(chars,i);
				sb.append(readResult[1]);
				i = (int)readResult[0];
			}else{//普通字符正常拼接
				sb.append(c);
			}
		}
		//获取最后一个组
		String key = sb.toString().trim();
		// The trailing segment is added even when it is empty.
		keys.add(key);
		return getTables(databaseId,keys);
	}
	
	/**
	 * 解析表的内容，处理括号内的内容
	 * @param chars 字符串数组
	 * @param start 开始索引
	 * @return new Object[]{end 索引,new String(内容)}
	 */
	private final Object[] readTableValue(char[] chars, int start) {
		StringBuilder sb = new StringBuilder();
		int index = 0;//索引计数器
		int preIndex = 0;//此处的压栈计数器
		// Scans from the char after the opening '(' and counts nested pairs; the ')' that closes
		// at depth zero is appended before the break. Example: "(a(b))x" from 0 returns {5,
		// "a(b))"}, and the caller's loop resumes at 6. With no closing ')', the index is
		// chars.length and the rest of the text is returned.
		for(index = start + 1;index < chars.length;index++){
			sb.append(chars[index]);
			if(chars[index] == '('){
				preIndex++;
			}else if(chars[index] == ')'){
				if(preIndex == 0){
					break;
				}else{
					preIndex--;
				}
			}
		}
		return new Object[]{index,sb.toString()};
	}
	

	@Override
	public void analyzeColumns(String databaseId,List<Map<String,Object>> tables,List<Map<String,Object>> columns,int forceType) {
		// Nothing to do for null or empty columns; tables may be null, and then table lookups are
		// skipped for each column.
		if(columns == null || columns.size() == 0){
			return;
		}
		// The relation maps below are IdentityHashMaps because column maps are mutated after
		// insertion. They are applied only after the loop, so sibling columns already carry their
		// resolved type when they are copied.
		String columnId = null;
		//body信息
		Map<Map<String,Object>,Object[]> bodyRels = new IdentityHashMap<>();
		//function信息
		Map<Map<String,Object>,Object[]> functionRels = new IdentityHashMap<>();
		for(Map<String,Object> column:columns){
			String method = MapTool.getString(column,"method");//方法
			
			// Plain substring test, so any method text containing "in", such as "not in", marks
			// the column as an array.
			if(method.indexOf("in") != -1){//包含in
				MapTool.put(column,"array",true);//数组的标识
			}
			
			String function = MapTool.getString(column,"function");//内容(没内容换而言之无返回类型)
			boolean declare = MapTool.getBoolean(column,"declare");//声明(没声明换而言之必然有返回类型或特殊类别)
			columnId = MapTool.getString(column,"id");//真实的id
			// A column without an id is marked invalid and skipped before put_id or type_empty are
			// set.
			if("".equals(columnId)){
				column.put("flag",false);
				column.put("msg","null id");
				continue;
			}
			// put_id defaults to id when it is missing or empty.
			String putId = MapTool.getString(column,"put_id");
			if(putId.length() == 0){
				column.put("put_id", columnId);
			}
			if(declare == true){//虚拟字段
				column.put("flag",false);
				column.put("msg","declare column type");
				continue;
			}
			
			// Computed only when absent or zero: a non-empty function gives 12; otherwise a
			// non-null default_value gives 1; otherwise 0 is stored.
			int typeEmpty = MapTool.getInt(column,"type_empty",0);//由于类型为空生成的状态，如有function 则必然有类型 null 设定
			if(typeEmpty == 0){
				if(function.length() > 0){//有方法 - 必定有类型
					typeEmpty = 12;
				}else{//无方法的情况
					Object obj = MapTool.getObject(column,"default_value");
					if(obj != null){//但是有默认值
						typeEmpty = 1;
					}
				}
				column.put("type_empty", typeEmpty);
			}
			
			// An empty name falls back to the id, which is then what gets matched against table
			// columns.
			String columnName = MapTool.getString(column,"name");//列名
			if(columnName.length() == 0){
				columnName = columnId;//用id填补
				column.put("name", columnId);
			}
			//无论如何都会纳入标准
			column.put("flag",true);
			column.put("msg", "true");

			//存在性判断
			if(method.indexOf("exists") != -1){
				// Exists-type columns need a body and are never type-checked; '#' references in
				// body and function are collected for rewriting after the loop.
				String body = MapTool.getString(column,"body");
				if(body.length() == 0){
					//存在性判断并且body 为空
					column.put("flag",false);
					column.put("msg", "exists with null body");
				}else{
					Object[] relObj = getRelColumn(body,columnId);
					if(relObj != null){
						bodyRels.put(column, relObj);
					}
				}
				// getRelColumn returns null unless the text holds a '#' outside quotes, so only
				// such functions are recorded.
				if(function.length() >= 0){
					Object[] relObj = getRelColumn(function,columnId);
					if(relObj != null){
						functionRels.put(column, relObj);
					}
				}
			}else{//正常取值 (存在方式就不需要取值了，只需要判断而已)
				// forceType 0 skips columns that already have a type or whose name looks like an
				// expression; 2 skips select actions; 1 checks every column.
				if(forceType == 0){//正常模式 - 字段内有类型就不拿了。
					String columnType = MapTool.getString(column,"type");//获取字段类型
					if( columnType.length() > 0//有类型不做处理
							|| isContiueColumnName(columnName)){//运算类字段不做处理
						continue;
					}
				}else if(forceType == 2){//智能区分select
					if(MapTool.equals(column,"action","select")){//select 不处理
						continue;
					}
				}
				
				//正常
				String columnTableName = "";
				//获取实际的字段 (默认小写)
				String columnName2 = columnName.toLowerCase();
				// Example: "U.Name" gives table part "U" and column "name"; only the column part
				// is lowercased.
				int dotIndex = columnName.indexOf(".");
				if( dotIndex != -1){
					String[] parts = columnName.split("\\.", 2);//列带了表名
					columnTableName = parts[0];
					columnName2 = parts[1].toLowerCase();
				}
				// Without tables, the column keeps flag true and gets no function relation.
				if(tables == null){
					continue;
				}
				boolean found = false;
				for(Map<String,Object> table:tables){
					// Only real tables carry column lists; table_ref and select entries are never
					// matched.
					if(!MapTool.equals(table,"type","table")){//不是实际表
						continue;
					}
					String tableName = MapTool.getString(table,"name");//表别名
					String tableId = MapTool.getString(table,"id");//表的ID
					if(columnTableName.length() > 0){//存在表名就进行比对
						// StringAnalyzeTool.equals decides whether the prefix names this table by
						// alias or id; each matching table either sets type or marks the column
						// invalid.
						if(!StringAnalyzeTool.equals(columnTableName, tableName, tableId)){
							continue;//名字或者id都不匹配则不采纳
						}
						//HKF表
						@SuppressWarnings("unchecked")
						List<Map<String,Object>> tableColumns = MapTool.getMapList(table,"column",Object.class);
						
						//tableColumns
						Map<?,?> tableColumn = MapListGetter.getFirst(tableColumns, "id", columnName2);//查找
						if(tableColumn == null){
							//数据库无此字段
							column.put("flag",false);
							column.put("msg", new StringBuilder("invalid column : ").append(columnName).toString());
							SqlLoger.logs(new StringBuilder("invalid column : ").append(columnName).toString(),
									LogTool.EXCEPTION);
						}else{
							column.put("type", tableColumn.get("type"));
						}
					}else{//无表名的时候全部尝试一下。
						//HKF表
						@SuppressWarnings("unchecked")
						List<Map<String,Object>> tableColumns = MapTool.getMapList(table,"column",Object.class);
						
						//tableColumns
						Map<?,?> tableColumn = MapListGetter.getFirst(tableColumns, "id", columnName2);//查找
						// Without a prefix, every real table is tried. A hit sets flag true and
						// type, and a later hit overwrites the type. A miss marks the column
						// invalid only while no earlier table has matched, and a later hit clears
						// that mark.
						if(tableColumn != null){
							found = true;
							column.put("flag",true);
							column.put("msg", "true");
							column.put("type", tableColumn.get("type"));
						}else if(!found){
							//该表中无此字段
							column.put("flag",false);
							column.put("msg", new StringBuilder("invalid column : ").append(columnName).toString());
							SqlLoger.logs(new StringBuilder("invalid column name : ").append(columnName)
									.append(",forceType = ")
									.append(forceType).toString(),
									LogTool.EXCEPTION);
						}
					}
				}
				// Same relation collection as for exists columns, using only the function text.
				if(function.length() >= 0){
					Object[] relObj = getRelColumn(function,columnId);
					if(relObj != null){
						functionRels.put(column, relObj);
					}
				}
			}
		}
		//存在性处理
		Set<Map<String,Object>> keySet = bodyRels.keySet();
		// Body relations are applied before function relations; putRelColumn writes them under
		// separate keys.
		for(Map<String,Object> column:keySet){
			putRelColumn(column,columns,"column_rel_body","body",bodyRels.get(column));
		}
		//普通的必要性处理
		keySet = functionRels.keySet();
		for(Map<String,Object> column:keySet){
			putRelColumn(column,columns,"column_rel","function",functionRels.get(column));
		}
	}
	
	/**
	 * 获取表的动态值<br>
	 * @param databaseId
	 * @param tableName
	 * @param parameters
	 * @return
	 */
	public String getRefTableValue(String databaseId,String tableName,Map<String,Object> parameters) {
		// Builds an MSSqlHKFDataProcedure for this table and these parameters, with its last
		// argument false, and returns its getValue().
		MSSqlHKFDataProcedure tableBean = new MSSqlHKFDataProcedure(databaseId,tableName,parameters,false);
		return tableBean.getValue();
	}
	
	
	/**
	 * 插入相对的存在性条件<br>
	 * @param column
	 */
	private void putRelColumn(Map<String,Object> column,List<Map<String,Object>> columns,String relColumnKey,
			String bodyKey,Object[] relObj) {
		//存在性列
		String columnId = MapTool.getString(column,"column_id");
		// A self-reference is detected by comparing each related id with this column's column_id
		// value, not its id.
		if(relObj != null){
			String[] relColumnIds = (String[])relObj[1];//关联的字段ID
			Integer[] indexIndex = (Integer[])relObj[2];//关联字段所在的位置索引
			
			//重新构建一个新的集合
			List<Map<String,Object>> relColumns = new ArrayList<>();
			// One entry per '#' or '?' reference, in text order, so the list lines up with the
			// positions in the rewritten text.
			for(int i = 0;i < relColumnIds.length;i++){
				Map<String,Object> relColumn = null;
				String relColumnId = relColumnIds[i];
				if(columnId.equals(relColumnId)){//关联自家的情况
					relColumn = MapUtil.cast(column,"id");
				}else{
					relColumn = (Map<String,Object>)MapListGetter.getFirst(columns, "id", relColumnId);//目标已有的字段
					// An id not found among the columns gets a placeholder map holding only that
					// id.
					if(relColumn == null){//防止空指针
						relColumn = new HashMap<>();
						relColumn.put("id", relColumnId);
					}else{
						// For body relations the related column is reduced by MapUtil.cast to id,
						// type, array, function, function_range and default_value; for function
						// relations, only id and type.
						if("body".equals(bodyKey)){//body的情况下、将array信息，function信息也送上
							relColumn = MapUtil.cast(relColumn,"id",
									"type",//类型
									"array",//数组索引
									"function",//方法内容
									"function_range",//方法范围
									"default_value"//默认值
							);
						}else{//依赖的情况值传递[id,type]
							relColumn = MapUtil.cast(relColumn,"id","type");
						}
					}
				}
				// index is the position of this reference's '?' in the rewritten text, as computed
				// by getRelColumn.
				relColumn.put("index", indexIndex[i]);//关联字段在语句中的位置索引
				
				relColumns.add(relColumn);
			}
			column.put(relColumnKey, relColumns);
			// The original body or function text is overwritten by its '?' form.
			column.put(bodyKey, relObj[0]);
		}
	}
	
	/**
	 * 从方法中获取#关联字段<br>
	 * @param function
	 * @param id 自己的id，用于后续无值填补
	 * @return null 代表不存在相对的字段，反之有则构建成数组:new Object[]{sql内容,key[],index顺序]}
	 */
	private Object[] getRelColumn(String function,String id) {
		// Quick exit when there is no '#' at all; a '#' found only inside quotes also ends in
		// null, via hasKey.
		if(function.indexOf("#") == -1){
			return null;
		}
		char[] functionChars = function.toCharArray();
		StringBuilder sb = new StringBuilder();//存放sql值
		StringBuilder sbKey = new StringBuilder();
		List<String> keyList = new ArrayList<>();
		List<Integer> indexList = new ArrayList<>();
		int index = 0;//索引
		boolean keyFlag = false;//列标记
		int quoteState = 0;//引号状态 0 引号外，1 引号内，2 刚遇到可能的结束引号
		boolean hasKey = false;
		// Example with id "me": "x+#y,#" becomes "x+?,?" with keys ["y","me"] and indexes [2,4];
		// each index is where its '?' lands in the rewritten text.
		for(char c:functionChars){
			if(keyFlag){
				//遇到分隔符或运算符则结束列名
				if( c == ','
						|| c == '+' 
						|| c == '-' 
						|| c == '*' 
						|| c == '/' 
						|| c == '%' 
						|| c == ')'
						|| c == ' '
						//换行
						|| c == '\n'
						|| c == '\r'
						|| c == '\n'
							){
					// A terminator ends the key, and a bare '#' uses the column's own id. Both the
					// '?' and the terminator are written, hence index grows by 2.
					keyFlag = false;
					if(sbKey.length() == 0){
						keyList.add(id);//只有#号则用自己的id
					}else{
						keyList.add(sbKey.toString());
					}
					sbKey = new StringBuilder();
					indexList.add(index);//添加索引号
					sb.append("?");
					sb.append(c);
					//前面的？加后面的分隔符
					index += 2;
				}else{
					sbKey.append(c);
				}
			}else{
				// Two quotes in a row inside a string ('') return to state 1, so an escaped quote
				// does not end the literal; state 2 drops to 0 on the next ordinary character.
				if (c == '\'') {
					if(quoteState == 0) {
						quoteState = 1;
					}else if(quoteState == 1) {
						quoteState = 2;
					}else if(quoteState == 2) {
						quoteState = 1;
					}
					index++;
					sb.append(c);
				}else if(c == '#'){
					if(quoteState == 0){
						keyFlag = true;
						hasKey = true;
					}else{
						index++;
						sb.append(c);
					}
				}else{
					// A '?' already present outside quotes is kept as is and also recorded as a
					// reference to the column's own id at its position.
					if(c == '?') {
						if(quoteState == 0) {
							indexList.add(index);
							keyList.add(id);//原值塞入
						}
					}else {
						if(quoteState == 2) {
							quoteState = 0;
						}
					}
					index++;
					sb.append(c);
				}
			}
		}
		// A key that runs to the end of the text is closed here, with no trailing terminator.
		if(keyFlag){
			if(sbKey.length() == 0){
				keyList.add(id);//只有#号则用自己的id
			}else{
				keyList.add(sbKey.toString());
			}
			indexList.add(index);//添加索引号
			sb.append("?");
		}
		// Null unless at least one '#' was seen outside quotes, even when plain '?' marks were
		// recorded.
		if(hasKey == false){
			return null;
		}else{
			return new Object[]{sb.toString(),keyList.toArray(new String[keyList.size()])
					,indexList.toArray(new Integer[indexList.size()])};
		}
	}
	
	/**
	 * 是否为运算类列名，包含 + - * / % ( 等字符就判定为是<br>
	 */
	public boolean isContiueColumnName(String columnName){
		// Example: "count(*)" and "a+b" return true; "name" returns false.
		if(columnName.indexOf("+") == -1
				&& columnName.indexOf("-") == -1
				&& columnName.indexOf("*") == -1
				&& columnName.indexOf("/") == -1
				&& columnName.indexOf("%") == -1
				&& columnName.indexOf("(") == -1){
			return false;
		}
		return true;
	}

}
