/*
 * Performs one HTTP exchange through HttpURLConnection as a procedure step. doReady opens and
 * configures the connection from the parameter map; doRun then sends the body, reads the status,
 * cookies and body, and fills the result map. They must run in that order, because doRun uses the
 * connection and result map that doReady creates. Failures are reported under "msg" in the result
 * map and through the boolean return.
 */
package org.caldedex.net;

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
import org.caldedex.log.LogTool;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.runnable.HKFProcedure;

/**
 * will parameters from setParameters that should be the ${@link Map}<<code>String</code>,<code>Object</code>><br>
 * that should contain<br>
 * <ul>
 * <li>"url" : <code>String</code>,&ensp;the request address</li>
 * <li>"Content-Type" : <code>String</code>,&ensp;the mime type&ensp;defalt ""</li>
 * <li>"Cookie" : <code>String</code>,&ensp;defalt ""</li>
 * <li>"cookie_keep" : <code>Boolean</code>,&ensp;whether use default cookie or not</li>
 * <li>"method" : <code>String</code>,&ensp;the request method ,defalt GET;</li>
 * <li>"charset" : <code>String</code></li>
 * <li>"header" : ${@link Map}<<code>String</code>,<code>Object</code>></li>
 * <li>"value" : <code>Object</code>,&ensp;the request param that will send to server</li>
 * <li>"timeout" : <code>int</code>,&ensp;the request timeout setting ,defalt 3000 miniseconds</li>
 * </ul>
 * after run will return a parameters that that should contain<br>
 * <ul>
 * <li>"response_time" : <code>Long</code>,&ensp;the response time default:null</li>
 * <li>"response_code" : <code>int</code>,&ensp;the response code</li>
 * <li>"msg" : <code>String</code>,&ensp;the response status</li>
 * <li>"Cookie" : <code>String</code>,&ensp;the current server session set in response header defalt:<code>null</code></li>
 * <li>"value" : <code>byte[]</code>,&ensp;the response body value defalt:<code>null</code></li>
 * </ul>
 */
public class HKFHttpRequest extends HKFProcedure implements HKFParameters<java.lang.Object>, StringValuable {
	/**
	 * Request settings keyed as in the class comment, read by both phases and by getStringValue.
	 */
	private Map<String, Object> parameters;
	private HttpURLConnection connection;
	/**
	 * Result map, recreated by each doReady so that no value from an earlier run survives.
	 */
	private DefaultHKFParameters<Object> responseBean;

	public HKFHttpRequest() {
		setParameters(new HashMap<String, Object>());
	}

	@Override
	public boolean doDistory() {
		return true;
	}

	@Override
	public boolean doReady() {
		LogTool.log("open a new URL connection.", 4);
		LogTool.log("Connection params = " + JsonTool.getString(parameters), 6);
		responseBean = new DefaultHKFParameters<Object>();

		URL url = null;
		String strURL = null;
		try {
			strURL = MapTool.getString(parameters, "url");
			url = new URL(strURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogTool.log("Open a new URL connection failed,the url " + strURL + " is not vlidate.", 2);
			responseBean.put("msg", "invalid_url");
			return false;
		}

		try {
			connection = (HttpURLConnection) url.openConnection();

			String contentType = MapTool.getString(parameters, "Content-Type");
			// The content type and the incoming cookie are set only when non-empty, and the cookie
			// also needs "cookie_keep" to be true.
			if (!"".equals(contentType))
				connection.setRequestProperty("Content-type", contentType);

			String lastCookie = MapTool.getString(parameters, "Cookie");
			boolean keepCookie = MapTool.getBoolean(parameters, "cookie_keep");
			if (!"".equals(lastCookie) && keepCookie) {
				connection.addRequestProperty("Cookie", lastCookie);
			}

			String method = MapTool.getString(parameters, "method", "GET");
			// Only an exact uppercase "POST" turns caching off; the method string itself is passed
			// on unchanged below.
			if ("POST".equals(method))
				connection.setUseCaches(false);

			Map<String, Object> headers = MapTool.getMap(parameters, "header");
			for (Map.Entry<String, Object> entry : headers.entrySet()) {
				connection.setRequestProperty(entry.getKey(), StringTool.getString(entry.getValue()));
			}

			// This timeout applies to reads only; no connect timeout is set.
			int timeout = MapTool.getInt(parameters, "timeout", 3000);
			connection.setRequestMethod(method);
			connection.setReadTimeout(timeout);

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			LogTool.log("Open a new URL connection failed,timeout or connection is refused.", 2);
			responseBean.put("msg", "timeout");
		}
		return false;

	}

	@Override
	public boolean doRun() {
		Charset charset = MapTool.getCharset(parameters, "charset");
		Object paramO = MapTool.getObject(parameters, "value");
		String param = null;
		byte[] paramB = null;
		// A byte array is sent as is. Any other non-null value is turned into text and encoded
		// with "charset", or with the platform default when no charset is obtained.
		if (paramO instanceof byte[]) {
			paramB = (byte[]) paramO;
		} else if (paramO != null) {
			param = String.valueOf(paramO);
			if (charset == null) {
				paramB = param.getBytes();
				LogTool.log("HKFHttpRequest will write param = " + new String(paramB), 5);
			} else {
				paramB = param.getBytes(charset);
				LogTool.log("HKFHttpRequest will write param = " + new String(paramB, charset), 5);
			}
		}
		// Taken before the body is written, so response_time covers the upload, the wait and the
		// download.
		long time = (new Date()).getTime();
		if (paramB != null) {
			try {
				connection.setDoOutput(true);
				OutputStream os = connection.getOutputStream();
				os.write(paramB, 0, paramB.length);
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int responseCode = 0;
		try {
			connection.connect();
			// Reading the header fields makes the request happen if it has not already; both the
			// headers and the code go into the result map.
			Map<String, List<String>> headerFileds = connection.getHeaderFields();
			responseBean.put("headerFields", headerFileds);
			LogTool.log("response http-head : " + JsonTool.getString(headerFileds), 5);
			responseCode = connection.getResponseCode();
			responseBean.put("response_code", responseCode);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			LogTool.log("Connect failed : timeout", 2);
			responseBean.put("msg", "连接超时");
			return false;
		} catch (IOException e1) {
			LogTool.log("Connect can not get response code.", 2);
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.log("Connect failed : other exception", 2);
			responseBean.put("msg", "连接被拒绝");
			return false;
		}

		String cookieString = initCookie(connection);
		responseBean.put("Cookie", cookieString);
		// Only 200 reads the body. Any other code, such as 204 or 0, records "invalid response
		// code" but still returns true.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			try {
				InputStream is = connection.getInputStream();
				byte[] b = InputStreamTool.getBytes(is);
				responseBean.put("value", b);
			} catch (IOException e) {
				e.printStackTrace();
				LogTool.log("Connect failed : get result failed.", 2);
				responseBean.put("msg", "获取回执消息出错。");
				return false;
			}
			responseBean.put("msg", "true");
			responseBean.put("response_time", (new Date()).getTime() - time);
		} else {
			LogTool.log("Get response message failed : invalid response code." + "responseCode = " + responseCode, 2);
			responseBean.put("msg", "invalid response code");
		}
		connection.disconnect();

		return true;
	}

	private String initCookie(HttpURLConnection connection) {
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		// All Set-Cookie values are joined with nothing between them, so ["a=1", "b=2"] gives
		// "a=1b=2". The result is null when the header is absent.
		List<String> cookies = headerFields.get("Set-Cookie");
		StringBuilder sbCookies = new StringBuilder();
		if (cookies != null && cookies.size() >= 0) {
			for (int i = 0; i < cookies.size(); i++) {
				sbCookies.append(cookies.get(i));
			}
			return sbCookies.toString();
		}
		return null;
	}

	@Override
	public void setParameters(Map<String, Object> parameters) {
		// The map is replaced only when canSetParameter allows it; otherwise the call is silently
		// ignored.
		if (super.canSetParameter())
			this.parameters = parameters;
	}

	@Override
	public Map<String, Object> getParameters() {
		return this.parameters;
	}

	public DefaultHKFParameters<Object> getResponseBean() {
		return responseBean;
	}

	@Override
	public String getStringValue() {
		if (responseBean != null) {
			// responseBean is null before doReady, and "value" is null when no body was read. The
			// charset parameter may be absent, in which case StringTool decides the decoding.
			byte[] b = (byte[]) responseBean.get("value");
			if (b != null) {
				String charset = MapTool.getStringNull(parameters, "charset");
				return StringTool.getString(b, charset);
			}
		}
		return null;
	}

}
