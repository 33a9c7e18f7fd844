/*
 * Read access to named parameters, single or multi-valued, plus a separate attribute store with
 * get and set.
 */
package org.caldedex.mvc.lang;

import java.util.Map;
import java.util.Set;

/**参数类型，用来定义Request或者Response中表示参数的方法*/
public interface MVCParameters {
	
	public String getParameter(String name);
	
	public Map<String, Object> getParameterMap();
	
	public Set<String> getParameterNames();
	
	/**
	 * Returns every value under a name, for parameters that repeat.
	 */
	public String[] getParameters(String name);
	
	public void setAttribute(String name, Object attribute);
	
	public Object getAttribute(String name);
	
}
