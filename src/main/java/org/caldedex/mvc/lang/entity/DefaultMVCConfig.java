/*
 * Builds one action's configuration from a parsed map. It reads the class name from "class",
 * construction parameters from "parameters", per-method request settings from "request" and
 * results from "result", with these results laid over the global results. Lookups are plain map
 * reads, and missing method entries fall back to the method name or null.
 */
package org.caldedex.mvc.lang.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.mvc.lang.MVCConfig;
import org.caldedex.mvc.lang.MVCIntercept;
import org.caldedex.tool.collection.MapTool;

public class DefaultMVCConfig implements MVCConfig {

	private String actionString;
	private Map<String, Object> parameters; // 参数
	/**
	 * Keyed by the result code that an action method returns.
	 */
	private Map<String,DefaultMVCResult> resultMap = new HashMap<>();
	/**
	 * Keyed by method name.
	 */
	private Map<String,RequestParameter> requestParameters;
	
	@SuppressWarnings("unchecked")
	public DefaultMVCConfig(Map<String,Object> globalResults,Map<String,Object> actionMap){
		actionString = MapTool.getString(actionMap, "class");
		parameters = MapTool.getMap(actionMap, "parameters", Object.class);
		Map<String,Object> parameterNames = MapTool.getMap(actionMap, "request", Object.class);
		requestParameters = new HashMap<>();
		for(Map.Entry<String,Object> entry : parameterNames.entrySet()){
			// Each value is parsed by RequestParameter, which supplies that method's parameter
			// name and parameter map.
			RequestParameter rp = new RequestParameter(entry.getValue());
			requestParameters.put(entry.getKey(), rp);
		}
		// Global results go in first and action results second, so global {"error"} plus action
		// {"error","ok"} keeps the action's "error" and "ok".
		for(Map.Entry<String,Object> entry : globalResults.entrySet()){
			DefaultMVCResult result = new DefaultMVCResult(entry.getKey(), entry.getValue());
			resultMap.put(entry.getKey(), result);
		}
		Map<String,Object> results = MapTool.getMap(actionMap, "result", Object.class);
		for(Map.Entry<String,Object> entry : results.entrySet()){
			DefaultMVCResult result = new DefaultMVCResult(entry.getKey(), entry.getValue());
			resultMap.put(entry.getKey(), result);
		}
	}
	
	@Override
	public List<MVCIntercept> getIntercepts(){
		List<MVCIntercept> list = new ArrayList<MVCIntercept>();
		list.add(new DefaultMVCIntercept());
		return list;
	}

	@Override
	public String getViewActionClass() {
		return actionString;
	}

	@Override
	public DefaultMVCResult getResult(String resultCode) {
		return resultMap.get(resultCode);
	}
	
	@Override
	public String getParameterName(String methodName) {
		RequestParameter rp = requestParameters.get(methodName);
		if(rp==null) return methodName;
		String str = rp.getParameterName();
		if(str==null) return methodName;
		return str;
	}
	
	@Override
	public Map<String, Object> getRequestParameters(String methodName) {
		// Returns null when the method has no request entry.
		RequestParameter rp = requestParameters.get(methodName);
		if(rp==null) return null;
		return rp.getRequestParameters();
	}
	
	@Override
	public Map<String, Object> getParameters() {
		// Returns the stored map itself.
		return parameters;
	}

}
