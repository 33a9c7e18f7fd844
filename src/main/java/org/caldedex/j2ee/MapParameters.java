/*
 * A pooled HashMap of request parameters that renders as JSON. Five reserved keys (request,
 * session, cookies and application scope, and header) are kept in fields instead of entries, and
 * put, get and containsKey route them there. getInstance takes a map from a bounded queue or
 * creates one. offer clears a map and queues it again.
 */
package org.caldedex.j2ee;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.caldedex.lang.HKFJson;
import org.caldedex.lang.StringValuable;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.json.JsonTool;

/**
 * {@link HashMap}<br>
 * includes:request_scope,session_scope,application_scope,cookies_scope,header </br>
 * @see ServletRequest
 * @see HttpSession
 * @see ServletContext
 */
public class MapParameters extends HashMap<String, Object> implements HKFJson,StringValuable{
	private static final long serialVersionUID = 1L;
	
	private MapParameters(){};
	
	static private final ArrayBlockingQueue<MapParameters> cacheQueue;
	
	static {
		// The pool capacity is read from the params_j2ee mapCacheSize setting and defaults to 300.
		int length = ParamsTool.getInt("params_j2ee","mapCacheSize",300);
		cacheQueue = new ArrayBlockingQueue<MapParameters>(length);
	}
	
	public static MapParameters getInstance(){
		MapParameters map = cacheQueue.poll();
		if(map==null) {
			map = new MapParameters();
		}
		return map;
	}
	
	/**
	 * The map is cleared even when the queue is full and offer returns false. A caller must not
	 * keep using a map after offering it, because getInstance may hand it to someone else.
	 */
	public static boolean offer(MapParameters obj){
		if(obj==null) {
			return false;
		}
		obj.clear();
		return cacheQueue.offer(obj);
	}

	private Object requestScope;
	
	private Object sessionScope;
	
	private Object cookieScope;
	
	private Object header;
	
	private Object applicationScope;

	/**
	 * putAll goes through this class's put so that reserved keys land in their fields rather than
	 * as plain entries.
	 */
	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		for(Map.Entry<? extends String, ? extends Object> entry:m.entrySet()) {
			put(entry.getKey(),entry.getValue());
		}
	}

	@Override
	public int size() {
		// Counts the header, session, application and cookies scope when they are non-null, but
		// not request scope. For example, two plain entries plus header and session gives 4.
		int size=super.size();
		size+=header==null?0:1;
		size+=sessionScope==null?0:1;
		size+=applicationScope==null?0:1;
		size+=cookieScope==null?0:1;
		return size;
	}
	@Override
	public void clear() {
		applicationScope=null;
		sessionScope=null;
		cookieScope=null;
		requestScope=null;
		header=null;
		super.clear();
	}

	@Override
	public Object put(String key, Object value){
		if("application_scope".equals(key)) {
			Object resultValue=applicationScope;
			applicationScope = value;
			return resultValue;
		} else if("session_scope".equals(key)) {
			Object resultValue=sessionScope;
			sessionScope = value;
			return resultValue;
		} else if("cookies_scope".equals(key)) {
			Object resultValue=cookieScope;
			cookieScope = value;
			return resultValue;
		} else if("header".equals(key)) {
			Object resultValue=header;
			header = value;
			return resultValue;
		} else if("request_scope".equals(key)) {
			Object resultValue=requestScope;
			requestScope= value;
			return resultValue;
		} else {
			return super.put(key, value);
		}
	}

	@Override
	public Object get(Object key){
		if("application_scope".equals(key)) {
			return applicationScope;
		} else if("session_scope".equals(key)) {
			return sessionScope;
		} else if("cookies_scope".equals(key)) {
			return cookieScope;
		} else if("header".equals(key)) {
			return header;
		} else if("request_scope".equals(key)) {
			return requestScope;
		} else {
			return super.get(key);
		}
	}

	/**
	 * A reserved key is present only while its field is non-null.
	 */
	@Override
	public boolean containsKey(Object key) {
		if("application_scope".equals(key)) {
			if(applicationScope!=null) {
				return true;
			}else {
				return false;
			}
		} else if("session_scope".equals(key)) {
			if(sessionScope!=null) {
				return true;
			}else {
				return false;
			}
		} else if("cookies_scope".equals(key)) {
			if(cookieScope!=null) {
				return true;
			}else {
				return false;
			}
		} else if("header".equals(key)) {
			if(header!=null) {
				return true;
			}else {
				return false;
			}
		} else if("request_scope".equals(key)) {
			if(requestScope!=null) {
				return true;
			}else {
				return false;
			}
		} else {
			return super.containsKey(key);
		}
	}

	@Override
	public String getJsonString() {
		return JsonTool.getString((Map<String, Object>) this);
	}

	@Override
	public String toString() {
		return getJsonString();
	}

	@Override
	public String getStringValue() {
		return getJsonString();
	}
	
	
}
