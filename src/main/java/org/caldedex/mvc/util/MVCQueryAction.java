/*
 * Runs a permission-checked database query for a list page and keeps the result as a table view.
 * query() takes the shared parameter map from getQueryMap(), checks the caller's rights through
 * checkAuthority(), adds paging values and lets a subclass adjust or reject the parameters in
 * buildQueryParameters(). It then runs the DAO query, stores the result in viewBean and appends
 * the row count and parameters to execLog. Callers read the outcome through getViewBean(),
 * getMsg() and execLog.
 */
package org.caldedex.mvc.util;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.TableViewBean;
import org.caldedex.mvc.ActionContext;
import org.caldedex.mvc.lang.MVCDao;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.entity.DefaultMVCAction;
import org.caldedex.mvc.role.AdminTestRole;
import org.caldedex.mvc.role.MVCRole;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.json.JsonTool;

/**
 * 供查询页面调用的Action组件<br>
 * 仅有查询功能<br>
 * 返回的结果将被转为Table形式<br>
 */
public class MVCQueryAction extends DefaultMVCAction {

	/**
	 * 操作执行记录日志<br>
	 * 可供用户进行保存<br>
	 * 日志将供用户进行打印<br>
	 */
	protected String execLog = "";

	/**
	 * Set only when the authority check fails or the DAO throws; otherwise it keeps whatever value
	 * it already had.
	 */
	protected String msg;

	/**
	 * 表引用<br>
	 * Action查询返回结果<br>
	 * 将转化为TableView形式进行处理
	 */
	protected TableViewBean<?> viewBean;

	/**
	 * 查询参数集合
	 */
	protected Map<String,Object> queryMap;


	/**
	 * 检查当前用户是否拥有当前Action指定命令的权限<br>
	 * 权限名的组成为：类名!动作命令<br>
	 * session中无角色时，若cookie中的clientId为测试标识（params_mvc 的 test_client_id）<br>
	 * 则赋予测试超级用户角色<br>
	 * 当验证失败时，返回false<br>
	 * 不向上抛出异常<br>
	 *<br>
	 * @param actionCommand 需要check的command
	 */
	protected final boolean checkAuthority(String actionCommand){
		// The request is read from the action context under the key "request".
		MVCRequest request = (MVCRequest)ActionContext.get("request");
		//判断session，并获取页面
		Map<String,Object> session = request.getSession();
		if(session==null){
			LogTool.log("checkAuthority falied,the session is null.", LogTool.EXCEPTION);
			return false;
		}
		MVCRole role = (MVCRole)session.get("role");
		//若未找到，则继续向下寻找
		if(role==null){
			//获取cookie
			Map<String,String> cookie = request.getCookie();
			//判断测试超级用户
			String testClientId = ParamsTool.getString("params_mvc", "test_client_id", "");
			// An empty configured id turns the test shortcut off; calling equals on the configured
			// value means a missing clientId cookie just gives false.
			if(testClientId.length()>0 && testClientId.equals(cookie.get("clientId"))){
				// The role is stored in the session, so later checks in the same session go
				// through AdminTestRole.getAuthority.
				session.put("role", new AdminTestRole());
				return true;
			}else{
				return false;
			}
		}else{
			//从角色中查询该信息，并返回
			return role.getAuthority(getClass().getSimpleName()+"!"+actionCommand);
		}
	}

	/**
	 * 返回当前用户能否对当前Action使用查询命令<br>
	 *<br>
	 * @see MVCQueryAction#checkAuthority(String)
	 */
	public boolean getCanQuery(){
		return checkAuthority("query");
	}

	/**
	 * 对数据库进行查询<br>
	 * 查询结果保存在viewBean中<br>
	 * 当查询结束时，默认返回了“toList”，使得能够在最后定位到列表页面<br>
	 * <br>
	 * 每当query方法调用后，都会将本次查询的结果行数与查询参数加入到execLog中<br>
	 * 参数集合由buildQueryParameters方法进行构建<br>
	 *<br>
	 * @return 返回TA方法
	 * @see MVCQueryAction#buildQueryParameters(Map)
	 * @see MVCQueryAction#getParametersLog(Map)
	 */
	public String query(){
		Map<String,Object> parameters = getQueryMap();

		LogTool.log("MVCQueryAction.query() parameters = "+JsonTool.getString(parameters), LogTool.DEBUG);

		//判断权限
		if(!getCanQuery()){
			msg = ParamsTool.getString("params_mvc","no_query_authority");
			execLog+=ParamsTool.getString("params_mvc", "query_failed")+msg;
			return "toList";
		}

		//加入分页参数
		MapTool.putSoft(parameters, "page", 1);
		// These go into the same map that is logged and passed to the DAO, so they stay in
		// queryMap across calls.
		MapTool.putSoft(parameters, "rows", 75);

		//构建参数
		String rm = buildQueryParameters(parameters);
		// The default hook returns null, so the query goes ahead; any other result is returned as
		// the TA name and the query is skipped.
		if(!StringTool.isEmpty(rm, "true")){
			return rm;
		}

		//执行查询
		LogTool.log("SwingxTableViewAction("+getId()+") getTableViewBean use parameters : "+JsonTool.getString(parameters), LogTool.INFO);
		MVCDao<?> dao = getDao();

		try{
			viewBean = dao.doQuery(parameters);
			//记录拼接日志
			execLog+=ParamsTool.getString("params_mvc", "query_suc_results")+"\n\t"+viewBean.getCount();
			execLog+="\n"+ParamsTool.getString("params_mvc", "query_conditon")+"\n";
			execLog+=getParametersLog(parameters);
			execLog+="\n";
		}catch(Exception e){
			e.printStackTrace();
			msg = e.getMessage();
			// Uses assignment, not append, so earlier execLog entries are replaced by the
			// exception line.
			execLog = ParamsTool.getString("params_mvc", "query_exception")+msg+"\n";
		}
		// Both success and DAO failure end on the list page.
		return "toList";
	}

	/**
	 * 设置参数集合
	 */
	public void setQueryMap(Map<String, Object> parameters) {
		this.queryMap = parameters;
	}

	/**
	 * 返回查询参数集合，为空时自动创建
	 */
	public final Map<String, Object> getQueryMap() {
		// Created lazily so query() always has a map it can write paging values into.
		if(queryMap==null){
			queryMap = new HashMap<String,Object>();
		}
		return queryMap;
	}

	/**
	 * 构造查询条件<br>
	 * 仅执行前检查相应参数<br>
	 * 在query方法执行查询前调用<br>
	 * 若构造异常<br>
	 * 可以通过部分判断直接返回<br>
	 * 对应的TA方法<br>
	 *<br>
	 * @return 查找参数异常对应的TA方法
	 */
	public String buildQueryParameters(Map<String,Object> parameters){
		// Default does nothing and lets the query proceed.
		return null;
	}

	/**
	 * 将参数组装成日志记录信息，公用的方法<br>
	 * 用户在自己方法中添加日志时<br>
	 * 可以调用该方法将参数组合转换为可以直接添加日志的语句<br>
	 * 同时也可以避免代码重复<br>
	 *<br>
	 * @param parameters 参数集合
	 * @return 获取的参数日志
	 */
	public String getParametersLog(Map<String,Object> parameters){
		if(parameters==null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, Object> entry : parameters.entrySet()){
			sb.append("\t");
			// Each key is looked up in params_mvc to get its display label; lines follow the map's
			// iteration order.
			sb.append(ParamsTool.getString("params_mvc", entry.getKey()));
			sb.append("：");
			sb.append(entry.getValue());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Null until a query succeeds.
	 */
	public TableViewBean<?> getViewBean() {
		return viewBean;
	}

	/**
	 * 返回操作结果回馈的消息
	 */
	public String getMsg() {
		return msg;
	}

}
