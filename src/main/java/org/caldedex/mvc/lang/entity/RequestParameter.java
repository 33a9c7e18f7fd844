/*
 * Holds a request-parameter setting that comes either as a bare name or as a map carrying a name
 * and further entries.
 */
package org.caldedex.mvc.lang.entity;

import java.util.Map;

import org.caldedex.lang.HKFJson;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonTool;

public class RequestParameter implements HKFJson{

	// 参数名
	private String parameterName;
	// 请求参数
	private Map<String,Object> requestParameters;
	
	/**
	 * A string becomes the name. A map supplies the name from "name" and is kept whole, so
	 * {"name":"user","role":"admin"} yields parameterName "user" and requestParameters with both
	 * entries. Any other type leaves both fields null.
	 */
	RequestParameter(Object value){
		if(value instanceof String) {
			parameterName = (String) value;
		}else if(value instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>) value;
			parameterName = MapTool.getStringNull(map, "name");
			requestParameters = map;
		} 
	}

	/**
	 * @return the parameterName
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * @return the requestParameters
	 */
	public Map<String,Object> getRequestParameters() {
		return requestParameters;
	}
	
	@Override
	public String getJsonString() {
		return "{\"RequestParameter\":{\"parameterName\":\""+getParameterName()+"\",\"requestParameters\":"+JsonTool.getString(requestParameters)+"}}";
	}
	
}
