package org.caldedex.mvc.util;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.entity.ExecResult;
import org.caldedex.log.LogTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.json.JsonTool;

/**
 * MVCQuery的扩展<br>
 * 支持增删改<br>
 */
public class MVCManagerAction extends MVCQueryAction {

	/**
	 * 添加的参数集合
	 */
	protected Map<String,Object> insertMap;

	/**
	 * 修改的键值对
	 */
	protected Map<String,Object> updateMap;

	/**
	 * 获取当前用户在当前页面是否具有增加权限
	 */
	public boolean getCanInsert(){
		// Checked as "runtime class simple name!insert", so each subclass needs its own grant.
		return checkAuthority("insert");
	}

	/**
	 * 获取当前用户在当前页面是否具有修改权限
	 */
	public boolean getCanUpdate(){
		return checkAuthority("update");
	}

	/**
	 * 获取当前用户在当前页面是否具有删除权限
	 */
	public boolean getCanDelete(){
		return checkAuthority("delete");
	}

	/**
	 * 调用sql的增加方法<br>
	 * 使用buildInsertParameters构建参数<br>
	 * 若构建参数得到结果，则执行增加<br>
	 * 插入日志到execLog<br>
	 *<br>
	 * @return 插入数据时的返回语句<br>
	 */
	public String insert(){
		// Never null: getInsertMap creates the map on first use.
		Map<String,Object> parameters = getInsertMap();

		//判断权限
		if(!getCanInsert()){
			// The permission check runs before buildInsertParameters, so the hook never runs for a
			// user without rights.
			msg = ParamsTool.getString("params_mvc","no_insert_authority");
			execLog+=ParamsTool.getString("params_mvc", "insert_failed")+msg;
			return "toList";
		}

		//构建参数，加入增加日志
		String rm = buildInsertParameters(parameters);
		// null or "true" lets the insert go on. Any other string is returned as the TA result, and
		// the DAO is not called.
		if(!StringTool.isEmpty(rm, "true")){
			LogTool.log("insert failed : "+rm+",parameters = "+parameters, LogTool.IMPORTANT);
			return rm;
		}

		//执行增加
		LogTool.log("JWViewAction("+getId()+") insert use parameters : "+JsonTool.getString(parameters), LogTool.INFO);
		ExecResult<?> result;
		try{
			// Any DAO exception sends the user back to the insert page with the exception message.
			result = getDao().doInsert(parameters);
		}catch(Exception e){
			e.printStackTrace();
			msg = e.getMessage();
			//增加日志
			execLog+="增加异常："+msg+"\n\t";
			return "toInsert";
		}

		//未找到相应的语句
		if(result==null){
			msg = "增加失败：未找到相应的增加SQL语句";
			execLog+=msg;
			return "toInsert";
		}

		int updateCount = result.getUpdate_count();
		//成功
		if(updateCount>=1){
			//增加日志
			execLog+="增加成功，影响行数：\n\t"+updateCount+"\n增加条件：\n";
			msg = "增加成功";
			//加入条件
			execLog+=getParametersLog(parameters);
			// On success the list is queried again, so the result is whatever query() returns.
			// Query's own permission check and log lines follow the insert log.
			return query();
		//失败
		}else{
			msg = result.getMsg();
			//增加日志
			execLog+="增加失败，无影响行数：\n\t"+msg+"\n增加条件：\n";
			return "toInsert";
		}
	}

	/**
	 * 准备修改页面数据<br>
	 * 判断是否有修改权限<br>
	 *<br>
	 * @return 修改页面TA方法
	 */
	public String toUpdate(){
		if(!getCanUpdate()){
			msg = ParamsTool.getString("params_mvc","no_update_authority");
			execLog+=ParamsTool.getString("params_mvc", "update_failed")+msg;
			return "toList";
		}
		LogTool.log("JWViewAction("+getId()+") toUpdate use parameters : "+JsonTool.getString(getUpdateMap()), LogTool.INFO);
		return "toUpdate";
	}

	/**
	 * 执行修改<br>
	 * 调用buildUpdateParameters方法，构建修改参数<br>
	 * 若构建参数后仍得到了正确的返回字符串<br>
	 * 则进行修改，重新查询；否则返回原页面<br>
	 * 修改日志将加入到execLog<br>
	 *<br>
	 * @return 返回TA方法
	 */
	public String update(){
		// Unlike getInsertMap, this may be null if setUpdateMap was never called, and it is passed
		// on as is.
		Map<String,Object> parameters = getUpdateMap();

		//判断权限
		if(!getCanUpdate()){
			msg = ParamsTool.getString("params_mvc","no_update_authority");
			execLog+=ParamsTool.getString("params_mvc", "update_failed")+msg;
			return "toList";
		}

		//构建参数，加入修改日志
		String rm = buildUpdateParameters(parameters);
		if(!StringTool.isEmpty(rm, "true")){
			LogTool.log("insert failed : "+rm+",parameters = "+parameters, LogTool.IMPORTANT);
			return rm;
		}

		//执行修改
		LogTool.log("JWViewAction("+getId()+") update use parameters : "+JsonTool.getString(parameters), LogTool.INFO);
		ExecResult<?> result;
		try{
			// Any DAO exception returns to the update page with the exception message.
			result = getDao().doUpdate(parameters);
		}catch(Exception e){
			e.printStackTrace();
			msg = e.getMessage();
			//增加日志
			execLog+="修改异常："+msg+"\n\t";
			return "toUpdate";
		}

		//未找到相应的语句
		if(result==null){
			msg = "修改失败：未找到相应的增加SQL语句";
			execLog+=msg;
			return "toUpdate";
		}

		int updateCount = result.getUpdate_count();
		//成功
		if(updateCount>=1){
			//增加日志
			execLog+="修改成功，影响行数：\n\t"+updateCount+"\n修改条件：\n";
			msg = "修改成功";
			//加入条件
			execLog+=getParametersLog(parameters);
			// On success the list is queried again and its result is returned.
			return query();
		//失败
		}else{
			msg = result.getMsg();
			//增加日志
			execLog+="增加失败，无影响行数：\n\t"+msg+"\n修改条件：\n";
			return "toUpdate";
		}
	}

	/**
	 * 构造新增参数<br>
	 * 当该部分构建正确后，将继续执行新增<br>
	 * 否则，直接从insert() TA方法返回<br>
	 *<br>
	 * @param parameters 新增数据的参数
	 * @return 构造新增参数时异常的返回结果<br>
	 * null和"true"都视为正常<br>
	 * 其他字符串将作为TA返回字符串<br>
	 */
	public String buildInsertParameters(Map<String,Object> parameters){
		// The default accepts every insert. Override it to check or fill parameters, and return
		// another TA name to stop.
		return null;
	}

	/**
	 * 构造修改参数<br>
	 * 当该部分构建正确后，将继续执行修改<br>
	 * 否则，直接从update() TA方法返回<br>
	 *<br>
	 * @param parameters 修改数据的参数
	 * @return 构造修改参数时异常的返回结果<br>
	 * null和"true"都视为正常<br>
	 * 其他字符串将作为TA返回字符串<br>
	 */
	public String buildUpdateParameters(Map<String,Object> parameters){
		// The default accepts every update. Override it in the same way as buildInsertParameters.
		return null;
	}

	/**
	 * 设置添加的参数集合
	 */
	public void setInsertMap(Map<String, Object> parameters) {
		this.insertMap = parameters;
	}

	/**
	 * 返回添加的参数集合，为空时自动创建
	 */
	public final Map<String, Object> getInsertMap() {
		// Created lazily, so callers and subclasses can put values before any setter has run.
		if(insertMap==null){
			insertMap = new HashMap<String,Object>();
		}
		return insertMap;
	}

	public Map<String, Object> getUpdateMap() {
		return updateMap;
	}

	public void setUpdateMap(Map<String, Object> updateMap) {
		this.updateMap = updateMap;
	}

	/**
	 * 根据返回码，生成在页面提示的内容
	 * @param i 提示代码
	 * @return 提示相应提示字符串
	 */
	public String getUpdateMsg(int i){
		// Examples: 3 gives "操作成功，影响行数：3", 0 gives the no-rows text, and -2 gives "错误代码：-2".
		if(i>0){
			return "操作成功，影响行数："+i;
		}else if(i==0){
			return "操作完成，无结果行数";
		}else{
			return "操作失败，错误代码："+i;
		}
	}

	public String getExecLog() {
		return execLog;
	}

	@Override
	public String toString() {
		return "MVCManagerAction [queryMap=" + queryMap + ", viewBean="
				+ viewBean + ", getId()=" + getId() + "]";
	}

}
