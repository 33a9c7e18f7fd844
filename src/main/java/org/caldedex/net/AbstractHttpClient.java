/*
 * Holds the request state shared by HTTP client subclasses (headers, socket timeout and request
 * encoding) and leaves the URL and the request itself abstract. Cookies build up in one "Cookie"
 * header entry. While a subclass reads a response, the protected helpers pull JSESSIONID out of
 * that entry, swap in a new session id and copy the Content-Type charset onto the response.
 */
package org.caldedex.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.tool.collection.MapTool;

public abstract class AbstractHttpClient implements NetClient {
	private int soTimeout = 0;
	protected String requestEncoding = "ISO8859-1";

	protected Map<String, String> header = new HashMap<String, String>();

	protected String requestURL;

	public String getRequestURL() {
		return requestURL;
	}

	@Override
	public abstract void setRequestURL(String requestURL);

	@Override
	public abstract ClientResponse request(String content);

	@Override
	public void addHeader(String key, String value) {
		header.put(key, value);
	}

	@Override
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public void addCookie(String key, String value) {
		String cookie = MapTool.getString(header, "Cookie");
		try {
			// Appends "; key=value" after any existing cookies and URL-encodes only the value, so
			// addCookie("a", "x y") after "b=1" gives "b=1; a=x+y".
			if (cookie.length() != 0)
				cookie += "; ";
			cookie += key + "=" + URLEncoder.encode(value, "UTF-8");
			header.put("Cookie", cookie);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRequestEncoding(String charset) {
		requestEncoding = charset;
	}

	protected final String getSessionId() {
		return getSessionId(MapTool.getString(header, "Cookie"));
	}

	/**
	 * Returns the text after the first "JSESSIONID=" up to the next ";" or the end of the string,
	 * so "a=1; JSESSIONID=abc; b=2" gives "abc". Returns null when the input is null or has no
	 * such name.
	 */
	protected final String getSessionId(final String setCookie) {
		if (setCookie == null)
			return null;
		int index = setCookie.indexOf("JSESSIONID=");
		if (index == -1)
			return null;

		int index2 = setCookie.indexOf(";", index + 1);
		if (-1 == index2)
			return setCookie.substring(index + "JSESSIONID=".length());
		return setCookie.substring(index + "JSESSIONID=".length(), index2);
	}

	protected final void dualResponseSetCookie(ClientResponse response, String setCookie) {
		String sessionId = getSessionId(setCookie);
		if (sessionId != null) {
			String oldSessionId = getSessionId();
			if (oldSessionId == null)
				addCookie("JSESSIONID", sessionId);
			else {
				try {
					// Replaces the old id in place with the URL-encoded new one and keeps the
					// other cookies and their order. The response id gets the raw, unencoded
					// value.
					header.put("Cookie", MapTool.getString(header, "Cookie").replace("JSESSIONID=" + oldSessionId,
							"JSESSIONID=" + URLEncoder.encode(sessionId, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			response.setId(sessionId);
		}

	}

	protected final void dualResponseContentType(ClientResponse response, String contentType) {
		// Takes the value of the first parameter after the media type, whatever its name, so
		// "text/html; charset=UTF-8" adds a "charset" header of "UTF-8".
		String[] strs = contentType.split(";");
		if (strs.length >= 2) {
			strs = strs[1].split("=");
			if (strs.length >= 2) {
				response.addHeader("charset", strs[1]);
			}
		}
	}

}
