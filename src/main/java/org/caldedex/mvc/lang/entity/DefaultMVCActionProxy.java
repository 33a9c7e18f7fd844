/*
 * Captures the namespace, action and method for one request, and resolves the matching MVCConfig
 * from the mvcCore bean when it is constructed. The parameter lookups delegate to that config,
 * keyed by method name.
 */
package org.caldedex.mvc.lang.entity;

import java.util.Map;

import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.lang.MVCActionProxy;
import org.caldedex.mvc.lang.MVCConfig;
import org.caldedex.mvc.lang.MVCCoreBean;
import org.caldedex.tool.StringTool;

public class DefaultMVCActionProxy implements MVCActionProxy {

	private String actionName;
	private String methodName;
	private String namespace;
	private MVCConfig config;
	
	public DefaultMVCActionProxy(String namespace,String actionName,String methodName){
		// An empty namespace falls back to "default", so ("", "user", "save") looks up its config
		// under "default" then "user".
		if(StringTool.isAllEmpty(namespace)){
			namespace = "default";
		}
		this.namespace = namespace;
		this.actionName = actionName;
		this.methodName = methodName;
		
		MVCCoreBean coreBean = (MVCCoreBean)MVCContext.get("mvcCore");
		// May be null when the namespace or action is not registered; getParameterName and
		// getRequestParameters then throw, and so does DefaultMVCActionInvocation.init.
		config = coreBean.getConfig(namespace, actionName);
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}
	
	@Override
	public String getNamespace() {
		return namespace;
	}
	
	@Override
	public MVCConfig getConfig() {
		return config;
	}
	
	@Override
	public String getParameterName() {
		return config.getParameterName(methodName);
	}
	
	@Override
	public Map<String, Object> getRequestParameters() {
		return config.getRequestParameters(methodName);
	}

}
