/*
 * Keeps a registry of procedure beans per project name and turns each one into a call that is
 * ready to run. setById builds the project's prefixed id, merges the declared parameter text with
 * the declarations stored by putProBaseDeclare through the columns maker, and builds the bean with
 * the field maker. getSqlById later binds request parameters to that bean's columns. For the
 * procedure type the declarations must be stored before setById is called, and putStrutsName or
 * the default role name decide the prefix put on each id.
 */
package org.caldedex.util.sql.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.MapUtil;
import org.caldedex.util.DatabaseBasic;
import org.caldedex.util.sql.SqlLoger;

/**
 * 存储过程注册中心
 *
 */
public abstract class DBProBeanCenter extends DatabaseBasic<DBProBean>{
	
	/**
	 * 敏感词汇对应的项目名
	 */
	private Map<String, String> proUsersMap = new HashMap<String, String>();

	/**
	 * 用来确定存储过程变量
	 */
	private Map<String, List<Map<String, Object>>> proBaseDeclare = new HashMap<String, List<Map<String,Object>>>();  
	
	/**
	 * 默认数据库配置
	 */
	private String defautlDBRoleName;
	
	/**
	 * Both builders are used by setById and can be swapped through their setters before beans are
	 * registered.
	 */
	private DBProBeanFieldMaker fieldMaker = new DBProBeanFieldMaker();
	
	private DBProBeanColumnsMaker columnsMaker = new DBProBeanColumnsMaker();
	
	protected DBProBeanCenter(){}
		
	/**
	 * 存储过程解析
	 * @param typeName 项目名
	 * @param sqlType 方法类型 procedure:存储过程|sql:拼接sql生成的存储过程，避免生成昂贵的存储过程|dynamic:动态过程,可以动态替换表名
	 * @param id 存储过程名
	 * @param sql sql模板
	 * @param strColumns 存储过程变量描述
	 * @return true 成功
	 */
	public boolean setById(String typeName,String sqlType,String id,String sql,String strColumns){
		// Stays null for every type except procedure, so only procedures are merged against stored
		// declarations.
		List<Map<String, Object>> baseDeclare = null;
		
		// A procedure with no stored declarations is refused and nothing is registered.
		if(DBProBean.TYPE_PROCEDURE.equals(sqlType)){
			baseDeclare = this.proBaseDeclare.get(id);
			if(baseDeclare == null){
				SqlLoger.logs("Add DBProBean failed , procedute name : " + id + " is invalid.",LogTool.DEBUG);
				return false;
			}
		}
		
		// Example: typeName shop mapped to dbo and id getUser gives dbo.getUser; a project with no
		// mapping takes the default role name as its prefix.
		id = this.getStrustName(typeName)+"."+id;
		
		// Registering the same id again replaces the earlier bean.
		if(this.isExists(typeName, id)){
			this.removeBean(typeName, id);
		}
		
		List<Map<String, Object>> columns = this.getColumnsMaker().makeColumns(baseDeclare, strColumns);

		DBProBean bean = this.getFieldMaker().createDBProBean(id, sqlType,sql, columns);
		this.addBean(typeName, bean);
		SqlLoger.logs("Add DBProBean success : type name = "+typeName+",bean = "+bean,LogTool.DEBUG);
		return true;
	}

   /**
    * 插入存储过程变量描述数据 
    * @param proName 存储过程名
    * @param declares 存储过程变量描述数据
    */
	public void putProBaseDeclare(String proName,List<Map<String, Object>> declares){
		if(proName!=null){
			proBaseDeclare.put(proName, declares);
		}
	}
	
	public Class<DBProBean> getTClass(){
		return DBProBean.class;
	}
	
    /**
	 * 获得存储过程
	 * @param typeName 项目名
	 * @param id bean名
	 * @param parameters 用户请求参数
	 * @return 解析参数后的存储过程
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSqlById(String typeName,String id,Map<?, ?> parameters){
		// Every path sets result_flag and msg; a successful call also carries type, id and sql,
		// plus either no_params or prepare with condition_columns.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		DBProBean bean = this.getBean(typeName,id);
		
		if(bean == null){
			returnMap.put("result_flag", false);
			returnMap.put("msg", "invalid bean,typeName = "+typeName+",id = "+id);
			SqlLoger.logs("Get sql map failed,invalid bean,typeName = "+typeName+",id = "+id,LogTool.EXCEPTION);
			return returnMap;
		}
		
		returnMap.put("type", bean.getType());
		returnMap.put("id", id);
		returnMap.put("msg", "true");
		
		// A bean without columns needs no binding, so its raw sql is returned as is.
		if(bean.getNoParameters()){
			returnMap.put("result_flag", true);
			returnMap.put("no_params", true);
			returnMap.put("sql", bean.getSql());
			return returnMap;
		}
		
		
		List<Map<String, Object>> columns = bean.getColumns();
		returnMap.put("prepare", true);
		returnMap.put("sql",bean.getSql());

		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		Map<String, Object> row = null;
		String columnId = null;
		Object value = null;
		boolean canEmpty = true;
		for(int i=0;i<columns.size();i++){
			row = (Map<String, Object>) MapUtil.cast(columns.get(i));
			columnId = MapTool.getString(row, "id");
			// The strSql and strDeclare rows already hold their value from the field maker and
			// pass through without binding.
			if(columnId.equals("strDeclare") || columnId.equals("strSql")){
				list.add(row);
				continue;
			}
			value = MapTool.getObject(parameters,columnId);
			// A null parameter fails the whole call when the column's empty flag is false;
			// otherwise the column's default_value is bound instead.
			if(value == null){
				canEmpty = MapTool.getBoolean(row, "empty");
				if(!canEmpty){
					returnMap.put("result_flag", false);
					returnMap.put("msg", "null value : "+columnId);
					SqlLoger.logs("getSqlById failed the id "+id+"'s parameter "+columnId+" can not be null.",LogTool.EXCEPTION);
					return returnMap;
				}
				value = MapTool.getObject(row, "default_value");
			}
			// Rows keep the bean's column order, which is the order in which the field maker built
			// the placeholders.
			row.put("value", value);
			list.add(row);
		}
		
		returnMap.put("result_flag", true);
		
		returnMap.put("condition_columns",list);
		return returnMap;
	}
	
	/**
	 * 获得解析过敏感词汇后的项目名
	 * @param typeName 项目名
	 * @return 修改敏感词汇后的项目名
	 */
	public String getStrustName(String typeName){
		return MapTool.getString(this.proUsersMap, typeName, this.getDefautlDBRoleName());
	}
	
	/**
	 * 添加敏感词汇对应的项目名
	 * @param strutsName 敏感词汇,用来返回它对应的项目名
	 * @param typeName 项目名
	 */
	public void putStrutsName(String strutsName,String typeName){
		// Changes here affect the prefix of ids built by later setById calls; beans that are
		// already registered keep their ids.
		this.proUsersMap.put(strutsName, typeName);
	}
	
	public void setDefautlDBRoleName(String defautlDBRoleName) {
		this.defautlDBRoleName = defautlDBRoleName;
	}

	public String getDefautlDBRoleName() {
		return defautlDBRoleName;
	}
	
	/**
	 * 初始化通用存储过程静态值
	 * @param strTableNames 表名
	 * @param strDeclare 变量声明
	 */
	public abstract void setupProBaseDeclareAsDefault(String strTableNames,String... strDeclare);

	public DBProBeanFieldMaker getFieldMaker() {
		return fieldMaker;
	}

	public void setFieldMaker(DBProBeanFieldMaker fieldMaker) {
		this.fieldMaker = fieldMaker;
	}

	public DBProBeanColumnsMaker getColumnsMaker() {
		return columnsMaker;
	}

	public void setColumnsMaker(DBProBeanColumnsMaker columnsMaker) {
		this.columnsMaker = columnsMaker;
	}
	
	/**
	 * 获得通用变量声明语句生成的sql
	 * @return 生成的sql语句
	 */
	public abstract String getProBaseDeclareSql();
	
}
