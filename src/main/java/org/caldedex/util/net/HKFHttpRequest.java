/*
 * Performs one HTTP request described by a parameter map and collects the outcome into a response
 * bean. doReady reads "url", "Content-type", "Cookie", "cookie_keep", "method" and "timeout" and
 * opens a configured HttpURLConnection. doRun then writes the optional "value" body, reads
 * headers, status, cookies and body, and disconnects. doRun uses the connection and responseBean
 * that doReady creates, so it must follow a successful doReady. Callers read results through
 * getResponseBean, whose "msg" holds "true" on success or a failure text, or through
 * getStringValue for the decoded body.
 */
package org.caldedex.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.HKFParameters;
import org.caldedex.lang.StringValuable;
import org.caldedex.lang.entity.DefaultHKFParameters;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.LogTool;
import org.caldedex.tool.MapTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.runnable.HKFProcedure;

public class HKFHttpRequest extends HKFProcedure implements HKFParameters<Object>,StringValuable{
	private Map<String,Object> parameters;
	private HttpURLConnection connection;
	/**
	 * Replaced on every doReady; gathers msg, response_code, headerFields, Cookie, value and
	 * response_time.
	 */
	private DefaultHKFParameters<Object> responseBean;
	public HKFHttpRequest() {
		super();
		setParameters(new HashMap<>());
	}

	@Override
	public boolean doDistory(){
		return true;
	}

	@Override
	public boolean doReady() {
		LogTool.log("open a new URL connection.",LogTool.MESSAGE);
		LogTool.log(new StringBuilder("Connection params = ").append(JsonTool.getString(parameters)).toString(),LogTool.DEBUG);
		// Created before any check so that even a malformed URL leaves a "msg" entry for the
		// caller.
		responseBean = new DefaultHKFParameters<>();
		URL url = null; 
		String strURL = null;
		try { 
			strURL = MapTool.getString(parameters,"url");
			url = new URL(strURL); 
		} catch (MalformedURLException e) { 
			e.printStackTrace(); 
			LogTool.log(new StringBuilder("Open a new URL connection failed,the url ").append(strURL).append(" is not vlidate.").toString(),LogTool.EXCEPTION);
			responseBean.put("msg", "invalid_url");
			return false;
		}
		try { //打开URL连接，并且设置超时时间。
			connection = (HttpURLConnection) url.openConnection();
			String contentType = MapTool.getString(parameters,"Content-type");
			if(!"".equals(contentType)) {
				connection.setRequestProperty("Content-type", contentType);  
			}
			String lastCookie = MapTool.getString(parameters,"Cookie");
			boolean keepCookie = MapTool.getBoolean(parameters,"cookie_keep");
			if(!"".equals(lastCookie)&&keepCookie) {
				connection.addRequestProperty("Cookie", lastCookie);
			}
			String method = MapTool.getString(parameters,"method","GET");
			if("POST".equals(method)) {//如果是提交的内容，则设置缓存为false.
				connection.setUseCaches(false); 
			}
			// One value, default 3000 ms, bounds both connecting and each read.
			int timeout = MapTool.getInt(parameters, "timeout",3000); 
			connection.setRequestMethod(method);//在这里设置，提交方式，
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);//设置超时时间。
		} catch (IOException e) {
			e.printStackTrace(); 
			LogTool.log("Open a new URL connection failed,timeout or connection is refused.",LogTool.EXCEPTION);
			responseBean.put("msg", "timeout");
			return false;
		} 
		return true;
	}

	@Override
	public boolean doRun() {
		Charset charset = MapTool.getCharset(parameters,"charset");
		Object paramO = MapTool.getObject(parameters,"value");
		String param = null;
		byte[] paramB = null;
		// A byte array is written as it is; any other non-null object is turned into text and
		// encoded with "charset", or with the platform default when none is given.
		if(paramO instanceof byte[]) {
			paramB = (byte[]) paramO;
		}else if(paramO!=null) {
			param = String.valueOf(paramO);
			if(charset==null) {
				paramB= param.getBytes();
				LogTool.log(new StringBuilder("HKFHttpRequest will write param = ").append(new String(paramB)).toString(),LogTool.INFO);
			}else {
				paramB= param.getBytes(charset);
				LogTool.log(new StringBuilder("HKFHttpRequest will write param = ").append(new String(paramB,charset)).toString(),LogTool.INFO);
			}
		}
		long time = new  Date().getTime();
		if(paramB!=null) {
			try {
				// getOutputStream opens the connection itself, so the later connect() has no
				// further effect; a write failure is only printed and the response is still read.
				connection.setDoOutput(true); 
				OutputStream os = connection.getOutputStream();
				os.write(paramB,0,paramB.length);
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int responseCode = 0;
		try {
			connection.connect();  
			Map<String, List<String>> headerFileds = connection.getHeaderFields();
			responseBean.put("headerFields", headerFileds);
			LogTool.log(new StringBuilder("response http-head : ").append(JsonTool.getString(headerFileds)).toString(),LogTool.INFO);
			responseCode = connection.getResponseCode();
			responseBean.put("response_code", responseCode);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			LogTool.log("Connect failed : timeout",LogTool.EXCEPTION);
			responseBean.put("msg", "连接超时");
			return false;
		} catch (IOException e1) {
			LogTool.log("Connect can not get response code.",LogTool.EXCEPTION);
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			LogTool.log("Connect failed : other exception",LogTool.EXCEPTION);
			responseBean.put("msg", "连接被拒绝");
			return false;
		}
		// Cookies are collected for every response that gets this far, not only for status 200.
		String cookieString = initCookie(connection);
		responseBean.put("Cookie", cookieString);
		// Only status 200 reads the body; any other code still returns true with "msg" set to the
		// failure text, so callers must check "msg" or "response_code".
		if(responseCode==200) { //如果是200
			try {
				InputStream is = connection.getInputStream();
				byte[] b = InputStreamTool.getBytes(is);
				responseBean.put("value", b);
			} catch (IOException e) {
				e.printStackTrace();
				LogTool.log("Connect failed : get result failed.",LogTool.EXCEPTION);
				responseBean.put("msg", "获取回执消息出错。");
				return false;
			}
			responseBean.put("msg", "true");
			// Elapsed milliseconds from just before the body write to the end of the body read.
			responseBean.put("response_time",new Date().getTime()-time);
		}else {
			LogTool.log(new StringBuilder("Get response message failed : invalid response code.responseCode = ").append(responseCode).toString(),LogTool.EXCEPTION);
			responseBean.put("msg", "invalid response code");
		}
		connection.disconnect();
		return true;
	}
	
	
	/**
	 * Joins every Set-Cookie value with no separator between them; returns null when the response
	 * has no such header.
	 */
	private String initCookie(HttpURLConnection con) {  
        Map<String, List<String>> headerFields = con.getHeaderFields();  
        List<String> cookies = headerFields.get("Set-Cookie");
        StringBuilder sbCookies = new StringBuilder();
        if (cookies != null && cookies.size()>=0) {  
	        for(int i = 0;i<cookies.size();i++) {  
	            sbCookies.append(cookies.get(i));      
	        }
	        return sbCookies.toString();  
        }
        return null;  
    }

	@Override
	public void setParameters(Map<String, Object> parameters) {
		// Calls made while the base procedure forbids setting are ignored, which keeps the
		// previous map.
		if(super.canSetParameter()) {
			this.parameters = parameters;
		}
	}

	@Override
	public Map<String, Object> getParameters() {
		return parameters;
	}

	public DefaultHKFParameters<Object> getResponseBean() {
		return responseBean;
	}

	@Override
	public String getStringValue() {
		// Decodes the body of a 200 response with the "charset" parameter; null before a run or
		// when no body was read.
		if(responseBean!=null) {
			byte[] b = (byte[])responseBean.get("value");
			if(b!=null) {
				String charset = MapTool.getStringNull(parameters,"charset");
				return StringTool.getString(b,charset);
			}
		}
		return null;
	}
}
