/*
 * Holds per-thread request state: initial stores the request, the response and map views of
 * request, cookies, application, session and headers in a static ThreadLocal map, and the static
 * getters read them back on the same thread. Entries exist only after initial has run on the
 * current thread and stay until the next initial replaces the map. setParameters adds the parsed
 * parameters under "parameters".
 */
package org.caldedex.j2ee;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.caldedex.tool.collection.MapTool;

public class J2EEContext {
	
	protected static final ThreadLocal<Map<String, Object>> threadLocal = new ThreadLocal<>();
	
	protected void initial(ServletRequest request, ServletResponse response) {
		// A fresh map for each call, so nothing from an earlier request on the same thread
		// survives.
		Map<String, Object> map = new HashMap<>();
		map.put("request", request);
		map.put("response", response);
		map.put("request_scope",new MapHttpRequest(request));
		// For non-HTTP objects the cast fails, the exception is printed and only request, response
		// and request_scope are stored.
		try {
			HttpServletRequest req = (HttpServletRequest) request;
			HttpServletResponse res = (HttpServletResponse) response;
			map.put("cookies_scope", new MapCookie(req.getCookies(), res));
			map.put("application_scope", new MapHttpApplication(req.getServletContext()));
			// getSession() creates a session when none exists, so each request that runs initial
			// has a session.
			map.put("session_scope", new MapHttpSession(req.getSession()));
			map.put("header", new MapRequestHeader(req, res));
		} catch (Exception e) {
			e.printStackTrace();
		}
		threadLocal.set(map);
	}
	
	public static void setParameters(Object parameters) {
		MapTool.put(threadLocal.get(), "parameters",parameters);
	}
	
	@SuppressWarnings("unchecked")
	public static<T extends ServletRequest> T getRequest() {
		return (T)MapTool.get(threadLocal.get(), "request");
	}
	
	@SuppressWarnings("unchecked")
	public static<T extends ServletResponse> T getResponse() {
		return (T)MapTool.get(threadLocal.get(), "response");
	}
	
	public static HttpSession getSession() {
		HttpServletRequest request = (HttpServletRequest)getRequest();
		return request.getSession();
	}
	
	@SuppressWarnings("unchecked")
	public static<T> T getAttribute(String key) {
		HttpServletRequest request = (HttpServletRequest)getRequest();
		// The lookup goes request, then session, then application, and the first non-null value
		// wins.
		Object obj = request.getAttribute(key);
		if(obj != null)
			return (T)obj;
		obj = request.getSession().getAttribute(key);
		if(obj != null)
			return (T)obj;
		obj = request.getServletContext().getAttribute(key);
		return (T)obj;
	}
	
	public static ServletContext getApplication() {
		HttpServletRequest request = (HttpServletRequest)getRequest();
		return request.getServletContext();
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getParameters(){
		return (T)MapTool.get(threadLocal.get(), "parameters");
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getSessionScope(){
		return (Map<String, Object>)MapTool.get(threadLocal.get(), "session_scope");
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getApplicationScope(){
		return (Map<String, Object>)MapTool.get(threadLocal.get(), "application_scope");
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getCookieScope(){
		return (Map<String, Object>)MapTool.get(threadLocal.get(), "cookies_scope");
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, String> getHeader(){
		return (Map<String, String>)MapTool.get(threadLocal.get(), "header");
	}
	
	public static void setAttrOnSessionWithURI(String key,Object value) {
		HttpServletRequest request = (HttpServletRequest)getRequest();
		Map<String, Object> session = getSessionScope();
		// Prefixing with the URI keeps the key per page, e.g. "page" on "/app/list.do" becomes
		// "/app/list.do_page"; a null value removes the entry.
		key = request.getRequestURI() + "_" +key;
		if(value != null)
			session.put(key,value);	
		else
			session.remove(key);	
	}
	
	public static Object getAttrOnSessionWithURI(String key) {
		HttpServletRequest request = (HttpServletRequest)getRequest();
		key = request.getRequestURI() + "_" +key;
		// Builds the same URI-prefixed key as the setter, but reads straight from the HttpSession.
		return request.getSession().getAttribute(key);	
	}
	
}
