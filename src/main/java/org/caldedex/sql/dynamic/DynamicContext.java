/*
 * Builds SQL text from statement definitions loaded out of JSON, turning each named placeholder
 * into either a bound "?" or an inline value. loadFromJsonFile merges the "sqlMap" (statements by
 * id) and "sql" (reusable fragments by refid) sections into two shared maps on the single
 * instance, so it must run before getSqlMap. getSqlMap walks a statement's "sql" list in order:
 * plain strings are expanded directly, while map entries name a fragment that is either expanded
 * as a whole or, when its type is "dynamic", built from only those columns whose conditions hold
 * against the caller's parameters. analyzeSql does all placeholder substitution, appending to one
 * shared builder and recording each bound value in a parameter list.
 */
package org.caldedex.sql.dynamic;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.caldedex.log.LogTool;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.tool.json.JsonReader;

/**
 * 动态SQL解析
 * 
 **/
public class DynamicContext{

    /**
     * Eagerly created single instance; because the constructor is private, every caller reaches
     * the same two definition maps through getInstance.
     */
    static final private DynamicContext  instance         = new DynamicContext();
    
    /**
     * Matches four placeholder forms, each a lazy run of non-whitespace: #{name}, #name#, ${name}
     * and $name$. Since \S excludes spaces, "#{a b}" is not a placeholder and is copied through as
     * literal text.
     */
    static final private Pattern         patternSqlValue  = Pattern.compile("(#\\{\\S+?\\})|(#\\S+?#)|(\\$\\{\\S+?\\})|(\\$\\S+?\\$)");
    
    /**
     * Statement definitions keyed by id, each expected to hold a "sql" list; filled only by
     * loadFromJsonFile and read by getSqlMap.
     */
    private Map<String, Object>          sqlMap           = new HashMap<String, Object>();
    
    /**
     * Reusable fragments keyed by refid, each with a "type" and either a "value" or, for dynamic
     * fragments, a "column" list.
     */
    private Map<String, Object>          sql           = new HashMap<String, Object>();
    
    /**
     * 构造器
     **/
    private DynamicContext(){
        
    }
    
    /**
     * Returns the shared instance; definitions loaded through it are visible to all later callers
     * because both maps live on that one object.
     */
    static public DynamicContext getInstance(){
        return instance;
    }
    
    /**
     * Merges a JSON file's "sqlMap" and "sql" objects into the existing maps with putAll, so
     * loading several files accumulates definitions and a repeated id or refid takes the value
     * from the file loaded last.
     */
    public void loadFromJsonFile(File file){
        InputStream input = InputStreamTool.getInputStream(file);
        // A file that cannot be opened is skipped silently and leaves both maps as they were.
        if(input==null)
            return;
        try{
            // The JSON root is cast to a Map; any other root type throws here and goes to the
            // catch below.
            Map<?, ?> temp = (Map<?, ?>) JsonReader.get(input, (String) null);
            // sqlMap is filled before sql, so if the second putAll throws, the statements from
            // this file are kept but its fragments are not.
            sqlMap.putAll(MapTool.getMap(temp, "sqlMap"));
            sql.putAll(MapTool.getMap(temp, "sql"));
        }catch(Exception e){
            // The error is printed and logged at level 2 instead of being rethrown, so a bad file
            // never stops the caller.
            e.printStackTrace();
            LogTool.log("SQL", new StringBuilder("DynamicContext load failed,invalid json format : ").append(e.getMessage()).toString(), 2);
        }
    }

    /**
     * Assembles the statement registered under id into strSql, in list order. An unknown id, an
     * empty definition, or a "sql" entry that is missing, empty or not a List ends the method
     * before anything is built.
     */
    public void getSqlMap(String id, Map<String, Object> parameters) {
        Map<String, Object> temp = MapTool.getMap(sqlMap, id);
        if(temp==null||temp.size()==0)
            return;
        List<?> list = null;
        try{
            // A ClassCastException from a non-list "sql" entry is caught here; list then stays
            // null and the check below returns.
            list = (List<?>) MapTool.getObject(temp, "sql");
        } catch (Exception e){
            e.printStackTrace();
        }
        if(list==null||list.size()==0)
            return;
        // Collects one {id, value} map per bound placeholder, in the same order as the "?" marks
        // appended to strSql.
        List<Map<String, Object>> paramList = new ArrayList<Map<String,Object>>();
        StringBuilder strSql = new StringBuilder();
        for(Object obj : list){
            if(obj instanceof String){
                // A bare string in the list is expanded as is, with no condition applied.
                analyzeSql((String)obj, parameters, strSql, paramList);
            } else if(obj instanceof Map){
                Map<?, ?> map = (Map<?, ?>)obj;
                // A map entry with no "type" counts as "sql"; entries of any other type add
                // nothing.
                String type = MapTool.getString(map, "type", "sql");
                if("sql".equals(type)){
                    String refid = MapTool.getString(map, "refid");
                    // An unknown or empty refid skips only this entry; later entries are still
                    // processed.
                    Map<String, Object> value = MapTool.getMap(sql, refid);
                    if(value==null||value.size()==0)
                        continue;
                    String valueType = MapTool.getString(value, "type");
                    // A "dynamic" fragment emits only the columns whose conditions hold; any other
                    // type falls through to the else branch and expands the whole "value".
                    if("dynamic".equals(valueType)){
                        // Tracks whether the fragment's leading keyword has been written yet. For
                        // example, with prepend "where" and one matching column whose prepend is
                        // "and" and whose value is "name=#{sSpell}", the output is " where and
                        // name=?" plus a newline. If no column matches, the fragment adds nothing,
                        // not even its keyword.
                        boolean first = false;
                        List<Map<String, Object>> column = MapTool.getMapList(value, "column");
                        for(Map<String, Object> col : column){
                            String ct = MapTool.getString(col, "type");
                            String property = MapTool.getString(col, "property");
                            String sqlValue = MapTool.getString(col, "value");
                            // Columns whose type, property or value comes back as an empty string
                            // are skipped.
                            if(property.length()==0 || sqlValue.length()==0 || ct.length()==0)
                                continue;
                            // The parameter value named by the column's property is read once and
                            // tested by whichever condition branch matches the type.
                            Object pv = MapTool.getObject(parameters, property);
                            // isnotnull and isnull test for a null parameter only, so an empty
                            // string still counts as not null; isempty and isnotempty test it with
                            // StringTool.isEmpty.
                            if("isnotnull".equalsIgnoreCase(ct)){
                                if(pv!=null){
                                    if(!first){
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(value, "prepend", "where"));
                                        first = true;
                                    }
                                    strSql.append(" ");
                                    strSql.append(MapTool.getString(col, "prepend"));
                                    analyzeSql(sqlValue, parameters, strSql, paramList);
                                }
                            }else if("isnull".equalsIgnoreCase(ct)){
                                if(pv==null){
                                    if(!first){
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(value, "prepend", "where"));
                                        first = true;
                                    }
                                    strSql.append(" ");
                                    strSql.append(MapTool.getString(col, "prepend"));
                                    analyzeSql(sqlValue, parameters, strSql, paramList);
                                }
                            } else if("isempty".equalsIgnoreCase(ct)){
                                if(StringTool.isEmpty(pv)){
                                    if(!first){
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(value, "prepend", "where"));
                                        first = true;
                                    }
                                    strSql.append(" ");
                                    strSql.append(MapTool.getString(col, "prepend"));
                                    analyzeSql(sqlValue, parameters, strSql, paramList);
                                }
                            } else if("isnotempty".equalsIgnoreCase(ct)){
                                if(!StringTool.isEmpty(pv)){
                                    if(!first){
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(value, "prepend", "where"));
                                        first = true;
                                    }
                                    strSql.append(" ");
                                    strSql.append(MapTool.getString(col, "prepend"));
                                    analyzeSql(sqlValue, parameters, strSql, paramList);
                                }
                            } else if("isequal".equalsIgnoreCase(ct) || "=".equals(ct)){
                                Object compareValue = null;
                                // containsKey is used rather than a null check, so an explicit
                                // null compareValue is still compared, and isequal then matches a
                                // parameter that is null or missing.
                                if(MapTool.containsKey(col, "compareValue")){
                                    compareValue = MapTool.getObject(col, "compareValue");
                                    if(ObjectTool.equals(pv, compareValue)){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                                // The property name may be any object and is used directly as a
                                // key into parameters.
                                Object compareProperty = MapTool.getObject(col, "compareProperty");
                                if(compareProperty!=null){
                                    compareValue = MapTool.getObject(parameters, compareProperty);
                                    if(ObjectTool.equals(pv, compareValue)){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                            } else if("isnotequal".equalsIgnoreCase(ct) || "!=".equals(ct)){
                                Object compareValue = null;
                                if(MapTool.containsKey(col, "compareValue")){
                                    compareValue = MapTool.getObject(col, "compareValue");
                                    if(!ObjectTool.equals(pv, compareValue)){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                                Object compareProperty = MapTool.getObject(col, "compareProperty");
                                if(compareProperty!=null){
                                    compareValue = MapTool.getObject(parameters, compareProperty);
                                    if(!ObjectTool.equals(pv, compareValue)){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                            } else if("isgreaterthan".equals(ct) || ">".equals(ct)){
                                Object compareValue = null;
                                if(MapTool.containsKey(col, "compareValue")){
                                    compareValue = MapTool.getObject(col, "compareValue");
                                    if(ObjectTool.compare(pv, compareValue)>0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                                Object compareProperty = MapTool.getObject(col, "compareProperty");
                                if(compareProperty!=null){
                                    compareValue = MapTool.getObject(parameters, compareProperty);
                                    if(ObjectTool.compare(pv, compareValue)>0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                            } else if("isgreaterequal".equals(ct) || ">=".equals(ct)){
                                Object compareValue = null;
                                if(MapTool.containsKey(col, "compareValue")){
                                    compareValue = MapTool.getObject(col, "compareValue");
                                    if(ObjectTool.compare(pv, compareValue)>=0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                                Object compareProperty = MapTool.getObject(col, "compareProperty");
                                if(compareProperty!=null){
                                    compareValue = MapTool.getObject(parameters, compareProperty);
                                    if(ObjectTool.compare(pv, compareValue)>=0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                            } else if("islessthan".equals(ct) || "<".equals(ct)){
                                Object compareValue = null;
                                if(MapTool.containsKey(col, "compareValue")){
                                    compareValue = MapTool.getObject(col, "compareValue");
                                    if(ObjectTool.compare(pv, compareValue)<0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                                Object compareProperty = MapTool.getObject(col, "compareProperty");
                                if(compareProperty!=null){
                                    compareValue = MapTool.getObject(parameters, compareProperty);
                                    if(ObjectTool.compare(pv, compareValue)<0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            strSql.append(" ");
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        strSql.append(" ");
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                            } else if("islessequal".equals(ct) || "<=".equals(ct)){
                                Object compareValue = null;
                                if(MapTool.containsKey(col, "compareValue")){
                                    compareValue = MapTool.getObject(col, "compareValue");
                                    if(ObjectTool.compare(pv, compareValue)<=0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            strSql.append(" ");
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        strSql.append(" ");
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                                Object compareProperty = MapTool.getObject(col, "compareProperty");
                                if(compareProperty!=null){
                                    compareValue = MapTool.getObject(parameters, compareProperty);
                                    if(ObjectTool.compare(pv, compareValue)<=0){
                                        if(!first){
                                            strSql.append(" ");
                                            strSql.append(MapTool.getString(value, "prepend", "where"));
                                            strSql.append(" ");
                                            first = true;
                                        }
                                        strSql.append(" ");
                                        strSql.append(MapTool.getString(col, "prepend"));
                                        strSql.append(" ");
                                        analyzeSql(sqlValue, parameters, strSql, paramList);
                                    }
                                }
                            }
                                
                        }
                    }else{
                        // A non-dynamic fragment expands its "value" text unconditionally, with no
                        // prepend keyword.
                        String sqlValue = MapTool.getString(value, "value");
                        analyzeSql(sqlValue, parameters, strSql, paramList);
                    }
                }
            }
        }
        // The assembled text goes to standard output; paramList is filled but not returned.
        System.out.println(strSql);
    }
    
    /**
     * Copies value into strSql, replacing every placeholder as it goes, and adds bound parameters
     * to paramList. For "a=#{x} and t=${y}" with x=1 and y="T", it appends "a=? and t=T" and a
     * newline, and adds {id:"x", value:1} to paramList.
     */
    private void analyzeSql(String value, Map<String, Object> parameters, StringBuilder strSql, List<Map<String, Object>> paramList){
        Matcher matcher = patternSqlValue.matcher(value);
        int end = 0, start = 0;
        // end marks where the last match stopped, so each find copies only the literal text
        // between two placeholders.
        while(matcher.find()){
            start = matcher.start();
            strSql.append(value.substring(end, start));
            String prop = matcher.group();
            // The '#' forms become bind markers; the '$' forms are written straight into the SQL
            // text.
            if(prop.startsWith("#")){
                if(prop.startsWith("#{"))
                    prop = prop.substring(2, prop.length()-1);
                else
                    prop = prop.substring(1, prop.length()-1);
                // Stripping two leading characters for "#{" and one for "#" leaves just the name:
                // "#{sSpell}" and "#sSpell#" both yield "sSpell".
                strSql.append("?");
                // A missing parameter is still recorded, with whatever MapTool.getObject returns
                // for that key, so each "?" keeps a matching entry.
                paramList.add(MapUtil.create(new String[] { "id", "value" }, new Object[] { prop, MapTool.getObject(parameters, prop) }));
            }else{
                if(prop.startsWith("${"))
                    prop = prop.substring(2, prop.length()-1);
                else
                    prop = prop.substring(1, prop.length()-1);
                // The value is inserted as text with "null" as the default, so the parameter's
                // content becomes part of the SQL string itself.
                strSql.append(MapTool.getString(parameters, prop, "null"));
            }
            end = matcher.end();
        }
        // The text after the last placeholder, or the whole value if none matched, is appended,
        // then a newline that keeps each expanded piece on its own line.
        strSql.append(value.substring(end));
        strSql.append("\n");
    }
    
    /**
     * Loads definitions from the file named by the first argument, or from a default file when
     * none is given, then builds "CharBook.list" with sSpell set to "Lin" and prints the result.
     */
    public static void main(String[] args) {
        new CastSuppoter();
        DynamicContext dc = DynamicContext.getInstance();
        dc.loadFromJsonFile(new File(args.length > 0 ? args[0] : "E:\\workspace\\jwa\\resources\\jwa\\dynamic.txt"));
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("sSpell", "Lin");
        // Only sSpell is set, so null checks on any other property see null, and '$' placeholders
        // for them are filled with the default "null".
        dc.getSqlMap("CharBook.list", parameters);
    }
    
}
