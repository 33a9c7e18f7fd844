/*
 * Per-action configuration: the action class name, its interceptors, named results, construction
 * parameters and, for each method, a request parameter name and parameter map.
 */
package org.caldedex.mvc.lang;

import java.util.List;
import java.util.Map;

import org.caldedex.mvc.lang.entity.DefaultMVCResult;

public interface MVCConfig{
	
	public List<MVCIntercept> getIntercepts();
	public String getViewActionClass();
	/**
	 * Looks up a result by the code an action method returned.
	 */
	public DefaultMVCResult getResult(String name);
	public String getParameterName(String methodName);
	public Map<String,Object> getRequestParameters(String methodName);
	public Map<String,Object> getParameters();
	
}
