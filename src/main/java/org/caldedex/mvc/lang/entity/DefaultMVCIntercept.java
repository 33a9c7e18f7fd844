/*
 * Prepares an action before it runs. It copies the proxy's configured request parameters into
 * request attributes, binds the request's parameter map onto the action object, then continues the
 * invocation. It reads "proxy" and "request" from ActionContext, which DefaultMVCFilter puts there
 * before invoking.
 */
package org.caldedex.mvc.lang.entity;

import java.util.Map;

import org.caldedex.mvc.ActionContext;
import org.caldedex.mvc.lang.MVCActionInvocation;
import org.caldedex.mvc.lang.MVCActionProxy;
import org.caldedex.mvc.lang.MVCIntercept;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.tool.ClassTool;
import org.caldedex.log.LogTool;

public class DefaultMVCIntercept implements MVCIntercept {

	@Override
	public String intercept(MVCActionInvocation ai) {
		// 1.得到ViewAction对象
		Object action = ai.getViewAction();
		if(action != null) {
			// 2.得到ViewActionProxy
			MVCActionProxy proxy = (MVCActionProxy) ActionContext.get("proxy");
			MVCRequest request = (MVCRequest)ActionContext.get("request");
			Map<String,Object> requestParameters = proxy.getRequestParameters();
			if(requestParameters != null) {
				for(Map.Entry<String, Object> entry : requestParameters.entrySet()) {
					request.setAttribute(entry.getKey() , entry.getValue());
				}
			}
			// 3.设置View对象的参数
			String parameterName = proxy.getParameterName();
			Map<String, Object> parameterMap = request.getParameterMap();
			// The boolean from setBeanValue only selects the log level; the invocation continues
			// whether binding succeeded or failed.
			if(ClassTool.setBeanValue(action, parameterName , parameterMap)) {
				LogTool.log("Set parameter success : action = "+action.getClass().getName()+",parameter = "+parameterMap+",parameterName = "+parameterName, LogTool.DEBUG);
			}else {
				LogTool.log("Set parameter failed : action = "+action.getClass().getName()+",parameter = "+parameterMap+",parameterName = "+parameterName, LogTool.EXCEPTION);
			}
		}
		// This runs even when there is no action object, so the invocation's result is returned in
		// every case.
		return ai.invoke();
	}

}
