/*
 * Builds SQL text from JSON-defined templates kept in one shared instance. loadFromJsonFile merges
 * the "sqlMap" and "sql" objects of a JSON file into two maps. getSqlMap then looks up a statement
 * by id and walks its "sql" list. Each piece is either a plain string or a reference to a fragment
 * whose clauses are added only when tests against the caller's parameters pass. Every piece of
 * text goes through analyzeSql, which rewrites placeholders into one shared StringBuilder and
 * records bound values in order. Loading must come first, since both maps start empty.
 */
package org.caldedex.util.sql.dynamic;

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
import org.caldedex.tool.MapTool;
import org.caldedex.tool.MapUtil;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.StringEncrytpTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.json.JsonReader;
import org.caldedex.util.sql.SqlLoger;

public class DynamicContext {
	
	/**
	 * Created eagerly in the static block, so getInstance never returns null and every caller
	 * shares the same two maps.
	 */
	private static DynamicContext instance ;
	// matches #key#, #{key}, $key$ and ${key}
	private static Pattern patternSqlValue = Pattern.compile("(#\\{[^}\\s]+\\})|(#[^#\\s]+#)|(\\$\\{[^}\\s]+\\})|(\\$[^$\\s]+\\$)");
	
	/**
	 * Statement definitions keyed by id; each is expected to hold a "sql" list whose items are
	 * strings or maps with "type" and "refid".
	 */
	private Map<String,Object> sqlMap;
	/**
	 * Reusable fragments keyed by refid; each has a "type" and either a "column" list (for
	 * "dynamic") or a "value" text.
	 */
	private Map<String, Object> sql;
	
	
	static{
		instance = new DynamicContext();
	}
	
	
	private DynamicContext() {
		sqlMap = new HashMap<String, Object>();
		sql = new HashMap<String, Object>();
	}
	
	
	public static DynamicContext getInstance(){
		return instance;
	}
	
	
	/**
	 * Returns quietly if no stream can be opened or the JSON reads as null. Because it uses
	 * putAll, a later file overwrites entries with the same id and keeps the rest, so several
	 * files can be layered.
	 */
	public void loadFromJsonFile(File file){
		InputStream is = InputStreamTool.getInputStream(file);
		if(is == null){
			return;
		}
		JsonReader jr = new JsonReader();
		try{
			Object value = jr.get(is, null);
			if(value == null){
				return;
			}
			Map<String, Object> map = jr.getMap();
			sqlMap.putAll(MapTool.getMap(map, "sqlMap",Object.class));
			sql.putAll(MapTool.getMap(map, "sql",Object.class));
		}catch(Exception e){
			e.printStackTrace();
			// On a parse failure the message is logged, followed by the text the reader had
			// received so far, passed through StringEncrytpTool.encodeASCII.
			SqlLoger.logs( new StringBuilder("DynamicContext load failed,invalid json format : ").append(e.getMessage()).toString(), LogTool.EXCEPTION);
			String str = StringEncrytpTool.encodeASCII(jr.getReceiveASCII());
			SqlLoger.logs(str, LogTool.EXCEPTION);
		}
	}
	
	
	/**
	 * Produces nothing when the id is unknown or its "sql" list is empty. The assembled SQL goes
	 * to standard output.
	 */
	public void getSqlMap(String id,Map<String, Object> parameters){
		Map<String,Object> map = MapTool.getMap(sqlMap, id, Object.class);
		if(map == null || map.size() == 0){
			return;
		}
		List<?> list = null;
		try{
			// A "sql" entry that is not a List makes the cast fail; the exception is printed, list
			// stays null and the method returns.
			list = (List<?>)MapTool.getObject(map, "sql");
		}catch(Exception e){
			e.printStackTrace();
		}
		if(list == null || list.size() == 0){
			return;
		}
		// Gets one {id, value} map per # placeholder, in the order the "?" marks are written, so
		// the n-th entry belongs to the n-th "?".
		List<Map<String,Object>> paramList = new ArrayList<Map<String,Object>>();
		StringBuilder sb = new StringBuilder();
		// Strings are expanded directly. Maps are handled only when their "type" is "sql" (the
		// default when absent); other items are ignored.
		for(Object ol : list){
			if(ol instanceof String){
				analyzeSql((String)ol,parameters,sb,paramList);
			}else if(ol instanceof Map){
				Map<?, ?> om = (Map<?, ?>)ol;
				String type = MapTool.getString(om, "type", "sql");
				if("sql".equals(type)){
					String refid = MapTool.getString(om, "refid");
					Map<String,Object> refMap = MapTool.getMap(sql, refid, Object.class);
					// A refid with no matching fragment is skipped without output.
					if(refMap == null || refMap.size() == 0){
						continue;
					}
					String refType = MapTool.getString(refMap, "type");
					if("dynamic".equals(refType)){
						// Scoped to one fragment: the first column whose test passes writes the
						// fragment's "prepend" (default "where") before its own prepend; later
						// passing columns write only their own. Example: columns [{isNotEmpty,
						// sSpell, prepend "", "spell = #sSpell#"}, {isNotNull, id, prepend "and",
						// "id = #id#"}] with sSpell="Feng" and no id give " where spell = ?\n" and
						// record {id:sSpell, value:Feng}.
						boolean prepend = false;
						List<Map<String,Object>> columns = MapTool.getMapList(refMap, "column", Object.class);
						for(Map<String,Object> column : columns){
							String type2 = MapTool.getString(column, "type");
							String property = MapTool.getString(column, "property");
							String sqlValue = MapTool.getString(column, "value");
							// A column is skipped if its type, property or value comes back as an
							// empty string.
							if(property.length() == 0 || sqlValue.length() == 0 || type2.length() == 0){
								continue;
							}
							// The parameter is looked up once; every test in this column compares
							// this value.
							Object value = MapTool.getObject(parameters, property);
							// isnotnull and isnull test only presence, while isempty and
							// isnotempty use StringTool.isEmpty. These four names match
							// case-insensitively.
							if("isnotnull".equalsIgnoreCase(type2)){
								if(value != null){
									if(!prepend){
										sb.append(" ");
										sb.append(MapTool.getString(refMap, "prepend", "where"));
										prepend = true;
									}
									sb.append(" ");
									sb.append(MapTool.getString(column, "prepend"));
									analyzeSql(sqlValue,parameters,sb,paramList);
								}
							}else if("isnull".equalsIgnoreCase(type2)){
								if(value == null){
									if(!prepend){
										sb.append(" ");
										sb.append(MapTool.getString(refMap, "prepend", "where"));
										prepend = true;
									}
									sb.append(" ");
									sb.append(MapTool.getString(column, "prepend"));
									analyzeSql(sqlValue,parameters,sb,paramList);
								}
							}else if("isempty".equalsIgnoreCase(type2)){
								if(StringTool.isEmpty(value)){
									if(!prepend){
										sb.append(" ");
										sb.append(MapTool.getString(refMap, "prepend", "where"));
										prepend = true;
									}
									sb.append(" ");
									sb.append(MapTool.getString(column, "prepend"));
									analyzeSql(sqlValue,parameters,sb,paramList);
								}
							}else if("isnotempty".equalsIgnoreCase(type2)){
								if(!StringTool.isEmpty(value)){
									if(!prepend){
										sb.append(" ");
										sb.append(MapTool.getString(refMap, "prepend", "where"));
										prepend = true;
									}
									sb.append(" ");
									sb.append(MapTool.getString(column, "prepend"));
									analyzeSql(sqlValue,parameters,sb,paramList);
								}
							}else if("isequal".equalsIgnoreCase(type2) || "=".equals(type2)){
								Object compareValue = null;
								// containsKey is used rather than a null check, so an explicit
								// null compareValue still takes part; isEqual against null then
								// matches a missing parameter.
								if(MapTool.containsKey(column, "compareValue")){
									compareValue = MapTool.getObject(column, "compareValue");
									if(ObjectTool.equals(value, compareValue)){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
								Object compareProperty = MapTool.getObject(column, "compareProperty");
								if(compareProperty != null){
									compareValue = MapTool.getObject(parameters, compareProperty);
									if(ObjectTool.equals(value, compareValue)){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
							}else if("isnotequal".equals(type2) || "!=".equals(type2)){
								Object compareValue = null;
								if(MapTool.containsKey(column, "compareValue")){
									compareValue = MapTool.getObject(column, "compareValue");
									if(!ObjectTool.equals(value, compareValue)){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
								Object compareProperty = MapTool.getObject(column, "compareProperty");
								if(compareProperty != null){
									compareValue = MapTool.getObject(parameters, compareProperty);
									if(!ObjectTool.equals(value, compareValue)){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
							}else if("isgreaterthan".equals(type2) || ">".equals(type2)){
								Object compareValue = null;
								if(MapTool.containsKey(column, "compareValue")){
									compareValue = MapTool.getObject(column, "compareValue");
									if(ObjectTool.compare(value, compareValue) > 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
								Object compareProperty = MapTool.getObject(column, "compareProperty");
								if(compareProperty != null){
									compareValue = MapTool.getObject(parameters, compareProperty);
									if(ObjectTool.compare(value, compareValue) > 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
							}else if("isgreaterequal".equals(type2) || ">=".equals(type2)){
								Object compareValue = null;
								if(MapTool.containsKey(column, "compareValue")){
									compareValue = MapTool.getObject(column, "compareValue");
									if(ObjectTool.compare(value, compareValue) >= 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
								Object compareProperty = MapTool.getObject(column, "compareProperty");
								if(compareProperty != null){
									compareValue = MapTool.getObject(parameters, compareProperty);
									if(ObjectTool.compare(value, compareValue) >= 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
							}else if("islessthan".equals(type2) || "<".equals(type2)){
								Object compareValue = null;
								if(MapTool.containsKey(column, "compareValue")){
									compareValue = MapTool.getObject(column, "compareValue");
									if(ObjectTool.compare(value, compareValue) < 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
								Object compareProperty = MapTool.getObject(column, "compareProperty");
								if(compareProperty != null){
									compareValue = MapTool.getObject(parameters, compareProperty);
									if(ObjectTool.compare(value, compareValue) < 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											sb.append(" ");
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										sb.append(" ");
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
							}else if("islessequal".equals(type2) || "<=".equals(type2)){
								Object compareValue = null;
								if(MapTool.containsKey(column, "compareValue")){
									compareValue = MapTool.getObject(column, "compareValue");
									if(ObjectTool.compare(value, compareValue) <= 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											sb.append(" ");
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										sb.append(" ");
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
								Object compareProperty = MapTool.getObject(column, "compareProperty");
								if(compareProperty != null){
									compareValue = MapTool.getObject(parameters, compareProperty);
									if(ObjectTool.compare(value, compareValue) <= 0){
										if(!prepend){
											sb.append(" ");
											sb.append(MapTool.getString(refMap, "prepend", "where"));
											sb.append(" ");
											prepend = true;
										}
										sb.append(" ");
										sb.append(MapTool.getString(column, "prepend"));
										sb.append(" ");
										analyzeSql(sqlValue,parameters,sb,paramList);
									}
								}
							}
						}
					}else{
						// A fragment of any type other than "dynamic" has its "value" text
						// expanded unconditionally.
						String sqlValue = MapTool.getString(refMap, "value");
						analyzeSql(sqlValue,parameters,sb,paramList);
					}
				}
			}
		}
		System.out.println(sb);
	}
	
	
	// #key# / #{key} become "?" placeholders, $key$ / ${key} are replaced by the parameter value
	private void analyzeSql(String strSql,Map<String, Object> parameters,StringBuilder sqlBuilder,List<Map<String,Object>> paramList){
		// A key may not contain whitespace or its own closing delimiter, so "#a b#" is not treated
		// as a placeholder.
		Matcher matcher = patternSqlValue.matcher(strSql);
		int end = 0;
		int start = 0;
		while(matcher.find()){
			start = matcher.start();
			// Copies the literal text between the previous match and this one. Example: "name =
			// #{n} and t = ${tab}" with n="a" and tab="x" yields "name = ? and t = x" and records
			// {id:n, value:a}.
			sqlBuilder.append(strSql.substring(end,start));
			String paramKey = matcher.group();
			if(paramKey.startsWith("#")){
				if(paramKey.startsWith("#{")){
					// Drops the two-character opener and the closing brace; the branch below drops
					// a single delimiter at each end.
					paramKey = paramKey.substring(2,paramKey.length()-1);
				}else{
					paramKey = paramKey.substring(1,paramKey.length()-1);
				}
				sqlBuilder.append("?");
				// The value is recorded even when the key is missing from parameters, keeping the
				// list aligned with the "?" marks.
				paramList.add(MapUtil.create(new String[] { "id", "value" }, new Object[] { paramKey, MapTool.getObject(parameters, paramKey) }));
			}else{
				if(paramKey.startsWith("${")){
					paramKey = paramKey.substring(2,paramKey.length()-1);
				}else{
					paramKey = paramKey.substring(1,paramKey.length()-1);
				}
				// $ keys are written into the SQL text itself; a missing key becomes the literal
				// text null.
				sqlBuilder.append(MapTool.getString(parameters, paramKey, "null"));
			}
			end = matcher.end();
		}
		// Appends the tail after the last match, or the whole string when nothing matched.
		sqlBuilder.append(strSql.substring(end));
		// Each expanded piece ends in a newline, so consecutive pieces land on separate lines of
		// the output.
		sqlBuilder.append("\n");
	}
	
	
	/**
	 * Loads a definitions file, then builds the "CharBook.list" statement with only sSpell set,
	 * printing the result.
	 */
	public static void main(String[] args) {
		DynamicContext dc = DynamicContext.getInstance();
		dc.loadFromJsonFile(new File("E:\\workspace\\jwa\\resources\\jwa\\dynamic.txt"));
		Map<String,Object> parameters = new HashMap<String, Object>();
		parameters.put("sSpell", "Feng");
		dc.getSqlMap("CharBook.list", parameters);
	}
	
}
