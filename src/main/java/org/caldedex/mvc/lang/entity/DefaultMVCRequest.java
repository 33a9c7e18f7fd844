/*
 * Represents one request, built from a URI and a header map. Header names, values and the cookie
 * map are all read from that header map, and the cookie map comes from its "Cookie" entry. The
 * session id is looked up in ApplicationContext from the cookie's "Cookie-Id" value and then
 * cached, and getSession uses that id to fetch the session map. Attributes come from the inherited
 * attribute field.
 */
package org.caldedex.mvc.lang.entity;

import java.util.Map;
import java.util.Set;

import org.caldedex.mvc.ApplicationContext;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonTool;

public class DefaultMVCRequest extends AbstractViewParameters implements MVCRequest {

	// 参数
	private Map<String, Object> parameterMap;
	// 头信息
	protected Map<String, Object> headerMap;
	// sessionId
	private String sessionId;
	// 请求URI
	private String requestURI;

	/**
	 * The parameter map is not set here and stays null until setParameterMap is called.
	 */
	public DefaultMVCRequest(String requestURI , Map<String, Object> headerMap) {
		super();
		this.headerMap = headerMap;
		this.requestURI = requestURI;
	}
	
	protected DefaultMVCRequest() {
		super();
	}

	/**
	 * 设置requestURI
	 * 
	 * @see MVCRequest#setRequestURI(java.lang.String)
	 */
	@Override
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	/**
	 * 得到该头信息对应的值
	 * 
	 * @see MVCRequest#getHeader(java.lang.String)
	 */
	@Override
	public String getHeader(String name) {
		return MapTool.getString(headerMap, name);
	}

	/**
	 * 得到所有头信息名
	 * 
	 * @see MVCRequest#getHeaderNames()
	 */
	@Override
	public String[] getHeaderNames() {
		if (headerMap == null) {
			// Returns null rather than an empty array when there is no header map.
			return null;
		} else {
			// 1.得到所有key
			Set<String> keySet = headerMap.keySet();
			// 2.将其变成字符串组
			return keySet.toArray(new String[keySet.size()]);
		}
	}

	/**
	 * 得到参数Map
	 * 
	 * @see MVCRequest#getParameterMap()
	 */
	@Override
	public Map<String, Object> getParameterMap() {
		return parameterMap;
	}

	@Override
	public void setParameterMap(Map<String, Object> parameterMap) {
		this.parameterMap = parameterMap;
	}

	@Override
	public Map<String, Object> getAttributes() {
		return attribute;
	}

	/**
	 * 得到Session
	 * 
	 * @see MVCRequest#getSession()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getSession() {
		String sessionId = getSessionId();
		// Without a session id, null is returned and ApplicationContext is not consulted.
		if (sessionId == null) {
			return null;
		} else {
			return ApplicationContext.getSession(sessionId);
		}
	}

	/**
	 * 得到SessionId
	 * 
	 * @see MVCRequest#getSessionId()
	 */
	@Override
	public String getSessionId() {
		// After the first non-null lookup the id is reused; a null lookup is repeated on every
		// call.
		if (sessionId == null) {
			sessionId = ApplicationContext.getSessionId((String) getCookie().get("Cookie-Id"));
		}
		return sessionId;
	}

	@Override
	public Map<String, String> getCookie() {
		return MapTool.getMap(headerMap, "Cookie", String.class);
	}

	@Override
	public String toString() {
		return "\"DefaultViewRequest\":{\"requestURI\":" + requestURI + ",\"parameterMap\":"
				+ JsonTool.getString(parameterMap) + "}";
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

}
