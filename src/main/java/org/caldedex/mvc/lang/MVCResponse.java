/*
 * Response side: a redirect target, a status and a message for communication errors, an output
 * stream that clients read from, and a head map.
 */
package org.caldedex.mvc.lang;

import java.io.OutputStream;
import java.util.Map;

public interface MVCResponse {
	
	public final static String TABLE_VIEW = "java/tableView";
	public final static String REDIRECT = "java/redirect";
	
	/**重定向到指定的URI*/
	public void sendRedirect(String uri);
	
	/**设置状态 只对通信有用*/
	public void setStatus(int status);
	
	public int getStatus();
	
	/**
	 * 设置Message,通信期间如果出错返回
	 * */
	public void setMessage(String message);
	
	public String getMessage();
	
	/**获取输出流，方便通信客户端把获得的输出从IO流读入*/
	public OutputStream getOutputStream();
	
	public Map<String,Object> getHeadMap();
}
