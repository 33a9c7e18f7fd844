/*
 * Splits a request URI into namespace, action name and command, then builds an action proxy from
 * them. It returns null when the name is empty or the proxy has no configuration, and in the
 * second case it also stores a fallback result in MVCContext.
 */
package org.caldedex.mvc.lang.entity;

import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.lang.MVCActionProxy;
import org.caldedex.mvc.lang.RequestURIAnalysis;
import org.caldedex.log.LogTool;
import org.caldedex.tool.StringTool;

public class DefaultRequestURIAnalysis implements RequestURIAnalysis {

	@Override
	public MVCActionProxy getMVCActionProxy(String requestURI) {
		String namespace = null;
		String actionName = null;
		String actionCommand = null;
		// For "/user/admin/list!save", '!' gives the command "save", the last '/' before it gives
		// the name "list", and the namespace is "user/admin" (from index 1, skipping the leading
		// slash). For "/home", index2 is 0, giving name "home", command "execute" and namespace
		// "default".
		int index = requestURI.indexOf("!");
		int index2;
		// 1.简单解析requestUri
		if (index != -1) {
			// A trailing '!' leaves the command null.
			if (index < requestURI.length() - 1) {
				actionCommand = requestURI.substring(index + 1);
			}
			index2 = requestURI.lastIndexOf("/", index);
			actionName = requestURI.substring(index2 + 1, index);
		} else {
			index2 = requestURI.lastIndexOf("/");
			actionName = requestURI.substring(index2 + 1);
			actionCommand = "execute";
		}
		// 2.命名空间解析
		if (index2 <= 0) {
			namespace = "default";
		} else {
			namespace = requestURI.substring(1, index2);
			// An empty namespace arises with a URI such as "//list", where index2 is 1 and
			// substring(1, 1) is empty.
			if (namespace.length() == 0) {
				namespace = "default";
			}
		}
		// A URI ending in '/' gives an empty name and returns null without storing any result.
		if (StringTool.hasEmpty(actionName)) {
			return null;
		} else {
			MVCActionProxy proxy = new DefaultMVCActionProxy(namespace, actionName, actionCommand);
			// For an unconfigured action, a dispatcher result is stored with the action name as
			// its value and the command as its method name.
			if(proxy.getConfig() == null) {
				LogTool.log("createViewActionProxy failed : namespace = "+namespace+",actionName = "+actionName+",actionCommand = "+actionCommand, LogTool.EXCEPTION);
				DefaultMVCResult result = new DefaultMVCResult(actionName, actionCommand, "dispatcher", null);
				MVCContext.put("result",result);
				return null;
			}
			LogTool.log("createViewActionProxy success : namespace = "+namespace+",actionName = "+actionName+",actionCommand = "+actionCommand, LogTool.DEBUG);
			return proxy;
		}
	}

}
