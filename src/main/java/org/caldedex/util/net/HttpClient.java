/*
 * Sends requests to a fixed base URL taken from the constructor's map and returns the raw response
 * body. Each submit opens a new connection to the base URL followed by requestURI, posts the data
 * if there is any, copies the response headers into receiveHead, and leaves the outcome in status
 * and msg. initCookie reads receiveHead, so the Cookie sent with a POST comes from the headers of
 * the previous submit on the same instance.
 */
package org.caldedex.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.HKFSubmitter;
import org.caldedex.mvc.lang.entity.DefaultHKFHeadClass;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;

public class HttpClient extends DefaultHKFHeadClass implements HKFSubmitter<byte[], byte[]>{
	private HttpURLConnection connection;
	private final String strURL;
	private final int timeout;
	/**
	 * Read timeout in ms, default 3000, kept apart from the connect timeout.
	 */
	private final int soTimeout;
	private int status;
	private String msg;
	private final boolean keepCookie;
	public HttpClient(Map<String,Object> parameters) {
		super();
		strURL = MapTool.getString(parameters, "url");
		timeout = MapTool.getInt(parameters, "timeout", 3000);
		soTimeout = MapTool.getInt(parameters, "so_timeout", 3000);
		keepCookie = MapTool.getBoolean(parameters, "cookie_keep");
		this.receiveHead = new HashMap<>();
		// The whole parameter map also serves as the send headers; only its "Content-type" entry
		// is applied, and only to POST requests.
		this.sendHead = parameters;
	}

	private boolean connected(String requestURI) {
		try {
			// The base URL is followed directly by requestURI with no separator added;
			// openConnection does not contact the server yet.
			URL url = new URL(new StringBuilder(String.valueOf(strURL)).append(requestURI).toString());
			this.connection = (HttpURLConnection)url.openConnection();
			this.connection.setConnectTimeout(timeout);
			this.connection.setReadTimeout(soTimeout);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LogTool.log(new StringBuilder("HttpClient can not get connection with url : ").append(strURL).toString(),LogTool.EXCEPTION);
		}
		return false;
	}
	
	@Override
	public byte[] submit(String requestURI,byte[] submitData) {
		if(!connected(requestURI)) {
			status = 400;
			msg = "can not connect";
			return null;
		}
		// A null or empty body keeps the connection's default method, GET; any bytes switch it to
		// POST.
		if(submitData!=null && submitData.length>0) {
			try {
				connection.setRequestMethod("POST"); 
				connection.setDoOutput(true);  
				connection.setUseCaches(false); 
				if(keepCookie) {
					String cookieStr = initCookie();
					if(cookieStr!=null && cookieStr.trim().length()>0) {
						connection.addRequestProperty("Cookie", cookieStr);
					}
				}
				String contentType = MapTool.getString(sendHead,"Content-type");
				if(!"".equals(contentType)) {
					connection.setRequestProperty("Content-type", contentType);  
				}
				OutputStream os = connection.getOutputStream();
				os.write(submitData); 
			} catch (Exception e) {
				status = 503;
				msg = "can out output";
				e.printStackTrace();
			}
		}
		try {
			status = 503;// until the server answers with its own status
			connection.connect();  
			MapTool.update(getReceiveHead(), connection.getHeaderFields());
			status = connection.getResponseCode();
			msg= "true";
			// getInputStream throws for error statuses, so status keeps the server's code while
			// msg, already "true", is replaced and null is returned.
			InputStream is = connection.getInputStream();
			byte[] returnBytes = InputStreamTool.getBytes(is);
			return returnBytes;
		} catch (IOException e1) {
			e1.printStackTrace();
			msg = "can out input";
			return null;
		}
	}
	
	/**
	 * Joins the previous response's Set-Cookie values with ";", so "a=1" and "b=2" become
	 * "a=1;b=2"; null when there is no such header.
	 */
	private String initCookie() {  
        List<?> cookies = (List<?>) receiveHead.get("Set-Cookie");
        StringBuilder sbCookies = new StringBuilder();
        if (cookies != null && cookies.size()>=0) {  
	        for(int i = 0;i<cookies.size();i++) {  
	        		if(sbCookies.length()!=0) {
	        			sbCookies.append(";");
	        		}
	            sbCookies.append(cookies.get(i));      
	        }
	        return sbCookies.toString();  
        }
        return null;  
    }

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
	
}
