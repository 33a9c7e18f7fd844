/*
 * Sends a GET or POST through HttpURLConnection and returns a ClientResponse. setRequestURL opens
 * and configures the connection; request then writes the inherited headers and the body, and for a
 * 200 reads the body and headers. Once a status is read, the connection is disconnected and
 * cleared, so the next request reopens it from the stored URL. Failures come back as status -30
 * with a short message rather than as exceptions.
 */
package org.caldedex.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.caldedex.log.LogTool;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.StringTool;

public class HttpClient extends AbstractHttpClient {
	private HttpURLConnection connection;
	/**
	 * Connect timeout in milliseconds, read only when setRequestURL opens a connection, so it must
	 * be set before that call. The default of 0 means no limit.
	 */
	private int timeout;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	final public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
		try {
			URL url = new URL(getRequestURL());
			// The connection is opened here, before any request. On failure the field keeps
			// whatever it already held.
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(getTimeout());
			int readTimeout = getSoTimeout();
			connection.setReadTimeout(readTimeout);
			LogTool.log("Open a new URL connection success,url : " + getRequestURL(), 5);
		} catch (Exception e) {
			LogTool.log("The url : " + getRequestURL() + " can not open a connection.", 2);
			e.printStackTrace();
		}
	}

	@Override
	public ClientResponse request(String content) {
		ClientResponse response = new ClientResponse();
		// After an earlier request has cleared the connection, it is reopened from the stored URL;
		// if that fails, the result is -30 with "connect failed".
		if (connection == null) {
			if (getRequestURL() != null)
				setRequestURL(getRequestURL());

			if (connection == null) {
				response.setStatus(-30);
				response.setMessage("connect failed");
				return response;
			}
		}

		String sessionId = getSessionId();
		if (sessionId != null)
			response.setId(sessionId);

		// All stored headers, the Cookie entry included, go onto the connection before it
		// connects.
		for (Map.Entry<String, String> entry : header.entrySet()) {
			connection.addRequestProperty(entry.getKey(), StringTool.getString(entry.getValue()));
		}

		try {
			// Null content means a GET, empty content a POST with no body, and anything else a
			// POST whose body is encoded with requestEncoding, which is ISO8859-1 unless changed.
			if (content == null) {
				connection.setRequestMethod("GET");
				connection.connect();
			} else {
				connection.setRequestMethod("POST");
				if (content.length() == 0) {
					connection.connect();
				} else {
					connection.setDoOutput(true);
					OutputStream os = connection.getOutputStream();
					os.write(content.getBytes(requestEncoding));
					os.flush();
				}
			}
		} catch (SocketTimeoutException e) {
			response.setStatus(-30);
			response.setMessage("timeout");
			LogTool.log("Connect to server (" + getRequestURL() + ") failed timeout : " + getTimeout() + " ms.", 2);
			connection.disconnect();
			// Clearing the field makes the next request open a fresh connection.
			connection = null;
			return response;
		} catch (IOException e) {
			response.setStatus(-30);
			response.setMessage("request IOException");
			LogTool.log("The server (" + getRequestURL() + ") send content with IOException. ", 2);
			e.printStackTrace();
			connection.disconnect();
			connection = null;
			return response;
		} catch (Exception e) {
			response.setStatus(-30);
			response.setMessage("request other exception");
			LogTool.log("The server (" + getRequestURL() + ") send content with other exception. ", 2);
			e.printStackTrace();
			return response;
		}

		try {
			try {
				int responseCode = connection.getResponseCode();
				// Only 200 reads the body and headers; any other code becomes the status, with no
				// body.
				if (responseCode == 200) {
					response.setResultData(InputStreamTool.getBytes(connection.getInputStream(), false));
					response.setStatus(200);
					dualContentHeader(response);
				} else {
					LogTool.log("Get server response-content faild the response-code is : " + responseCode, 3);
					response.setStatus(responseCode);
					response.setMessage("invalid responseCode");
				}
			} catch (IOException e) {
				LogTool.log("The server (" + getRequestURL() + ") get response content with IOException. ", 2);
				response.setStatus(-30);
				response.setMessage("response IOException");
				e.printStackTrace();
			}
		} finally {
			// Runs after either outcome, so the connection serves a single exchange.
			connection.disconnect();
			connection = null;
		}
		return response;
	}

	private void dualContentHeader(ClientResponse response) {
		// Keeps only the first value of each header. Set-Cookie updates the session id but is not
		// copied to the response, while Content-Type adds a separate charset entry and is stored
		// as well.
		Map<String, List<String>> map = connection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
				dualResponseSetCookie(response, entry.getValue().get(0));
			} else if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
				dualResponseContentType(response, entry.getValue().get(0));
				response.addHeader(entry.getKey(), entry.getValue().get(0));
			} else
				response.addHeader(entry.getKey(), entry.getValue().get(0));
		}
	}

}
