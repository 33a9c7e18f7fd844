/*
 * Describes one resolved request: its action, method, namespace and parameter details, plus the
 * MVCConfig that governs it.
 */
package org.caldedex.mvc.lang;

import java.util.Map;

public interface MVCActionProxy {
	
	public String getActionName();
	public String getMethodName();
	public String getParameterName();
	public Map<String, Object> getRequestParameters();
	public String getNamespace();
	public MVCConfig getConfig();
}
