/*
 * Keeps process-wide session storage in two static maps: cookie IDs map to generated session IDs,
 * and session IDs map to per-session attribute maps. getSessionId creates a session lazily the
 * first time it sees a cookie ID, and getSession only looks one up. Both maps are guarded by the
 * lock on sessionIds.
 */
package org.caldedex.mvc;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.StringFormatTool;
import org.caldedex.tool.StringTool;

/**
 * 应用上下文
 */
public class ApplicationContext{
	/** session映射 */
	private static Map<String,Map<String,Object>> sessions=new HashMap<String,Map<String,Object>>();
	/** cookieId与sessionId的映射 */
	private static Map<String,String> sessionIds=new HashMap<String,String>();
	
	/**
	 * 获取sessionId
	 * @param cookieId
	 * @return
	 */
	public static String getSessionId(String cookieId){
		// An empty cookie ID gets no session, and nothing is stored.
		if(StringTool.isEmpty(cookieId)){
			return null;
		}
		
		synchronized(sessionIds){
			String sessionId=sessionIds.get(cookieId);
			if(sessionId==null){
				// The ID is three random digits followed by CalendarTool's long value for the
				// current time.
				sessionId=StringFormatTool.getRandomIntString(3)+CalendarTool.getLong(new Date());
				sessionIds.put(cookieId, sessionId);
				sessions.put(sessionId, new HashMap<String,Object>());
			}
			
			return sessionId;
		}
	}
	
	/**
	 * 获得session对象
	 * @param sessionId
	 * @return
	 */
	public static Map<String,Object> getSession(String sessionId){
		synchronized(sessionIds){
			// Returns null for an unknown sessionId; the shared lock keeps a lookup from running
			// between the two puts in getSessionId.
			return sessions.get(sessionId);
		}
	}
}
