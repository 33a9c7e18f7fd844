/*
 * Request view used by filters and actions: headers, a settable request URI, a parameter map that
 * direct Java calls can replace, and access to attributes, session, cookies and session id.
 */
package org.caldedex.mvc.lang;

import java.util.Map;

public interface MVCRequest extends MVCParameters{
	
	public String getHeader(String name);
	
	public String[] getHeaderNames();
	
	public String getRequestURI();
	public void setRequestURI(String uri);
	
	/**设置参数Map，用于Java方法调用*/
	public void setParameterMap(Map<String, Object> map);
	
	/**获取Attribute Map，用于Java方法调用*/
	public Map<String, Object> getAttributes();
	
	/**获取远程会话信息*/
	public Map<String, Object> getSession();
	
	/**获取Cookie信息*/
	public Map<String,String> getCookie();
	
	/**获取SessionID,用于登录验证等*/
	public String getSessionId();
	
}
