/*
 * Holds a view result: a value, a method name, a type and optional parameters. These are either
 * given directly or parsed from a configuration entry together with its key.
 */
package org.caldedex.mvc.lang.entity;

import java.util.Map;

import org.caldedex.mvc.lang.MVCResult;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.StringTool;

public class DefaultMVCResult implements MVCResult {

	// 方法名
	private String methodName;
	// 返回字符串
	private String value;
	// 返回类型
	private String type;
	// 参数
	private Map<String, Object> parameters;

	public DefaultMVCResult(String key, Object object) {
		super();
		// The type defaults to "dispatcher", so a null object yields a dispatcher result with
		// every other field null.
		type = "dispatcher";
		if (object == null) {
			return;
		} else if (object instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object;
			parameters = MapTool.getMap(map, "parameters", Object.class);
			value = MapTool.getString(map, "value");
			// For a map, the method falls back to the key and the type to "dispatcher". For
			// example, key "save" with {"value":"/a.jsp"} gives methodName "save", value "/a.jsp"
			// and type "dispatcher".
			methodName = MapTool.getString(map, "method" , key);
			type = MapTool.getString(map, "type", "dispatcher");
		} else {
			// Any non-map object becomes the value through its string form, and the key becomes
			// the method name.
			value = StringTool.getString(object, null);
			methodName = key;
		}
	}
	
	/**
	 * No defaults are applied here, so the type may be null.
	 */
	public DefaultMVCResult(String value,String methodName,String type,Map<String, Object> parameters) {
		super();
		this.value = value;
		this.methodName= methodName;
		this.type = type;
		this.parameters = parameters;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public String getType() {
		return type;
	}

}
