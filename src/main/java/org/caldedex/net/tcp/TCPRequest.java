/*
 * Holds one parsed request: headers and request line filled in by TCPInputStream, socket addresses
 * filled in by the server, and attributes set by handlers. Parameters, the character encoding and
 * the reader are computed on first use and cached in fields, with the body read from the owning
 * TCPInputStream.
 */
package org.caldedex.net.tcp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.caldedex.lang.HKFJson;
import org.caldedex.lang.entity.DefaultHKFJson;
import org.caldedex.net.HttpBodyReader;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonTool;

public class TCPRequest {
	/**
	 * Keys are stored as sent and HashMap lookups are case-sensitive, so lookups here match only
	 * the exact spellings "Content-Type" and "Content-Length".
	 */
	private Map<String, String> header = new HashMap<>();
	private Map<String, Object> attributes = new HashMap<>();
	private Map<String, String[]> parameterMap;
	private String requestURI;
	private String method;
	private String protocol;
	private String remoteHost;
	private String remoteAddr;
	private int remotePort;
	private String localName;
	private String localAddr;
	private int localPort;
	private String serverName;
	private String scheme;
	private String characterEncoding;
	private int serverPort;
	private TCPInputStream inputStream;
	private BufferedReader reader;

	public TCPRequest(TCPInputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void addHeader(String key, String value) {
		getHeader().put(key, value);
	}

	void setScheme(String scheme) {
		this.scheme = scheme;
	}

	void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setMemberByClient(Socket client) {
		InetSocketAddress remote = (InetSocketAddress) client.getRemoteSocketAddress();
		remoteAddr = remote.getAddress().getHostAddress();
		// getHostName may perform a reverse name lookup, so this call can block.
		remoteHost = remote.getHostName();
		remotePort = remote.getPort();
		InetSocketAddress local = (InetSocketAddress) client.getLocalSocketAddress();
		localAddr = local.getAddress().getHostAddress();
		localName = local.getHostName();
		localPort = local.getPort();
	}

	private void initParameters() {
		// Runs once; after the first call parameterMap is never null.
		if (parameterMap != null)
			return;
		String contentType = getContentType();
		// Only form-encoded bodies, or requests with no Content-Type, are parsed; any other type,
		// or a parse failure, leaves an empty map.
		if (contentType.length() == 0 || contentType.startsWith("application/x-www-form-urlencoded")) {
			HttpBodyReader bodyReader = new HttpBodyReader();
			bodyReader.setCharset(getCharacterEncoding());
			try {
				parameterMap = bodyReader.getParameterMap(getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (parameterMap == null)
			parameterMap = new HashMap<String, String[]>();
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	void setMethod(String m) {
		method = m;
	}

	void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	void setRequestURI(String uri) {
		requestURI = uri;
	}

	public TCPInputStream getInputStream() throws IOException {
		return inputStream;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public String getMethod() {
		return method;
	}

	public String getHeader(String key) {
		return MapTool.getString(getHeader(), key);
	}

	public Iterable<String> getHeaderNames() {
		return getHeader().keySet();
	}

	public String getProtocol() {
		return protocol;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public String getLocalAddr() {
		return localAddr;
	}

	public String getLocalName() {
		return localName;
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getParameter(String name) {
		String[] strs = getParameterValues(name);
		// Returns an empty string, not null, when the name is absent or has no values.
		if (strs == null || strs.length == 0)
			return "";
		return strs[0];
	}

	public Map<String, String[]> getParameterMap() {
		initParameters();
		return this.parameterMap;
	}

	public String[] getParameterValues(String name) {
		initParameters();
		return parameterMap.get(name);
	}

	public void setAttribute(String name, Object obj) {
		attributes.put(name, obj);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	public String getCharacterEncoding() {
		if (characterEncoding != null)
			return characterEncoding;
		// ISO8859-1 is used unless the Content-Type names a charset.
		characterEncoding = "ISO8859-1";
		// Spaces are stripped first, so "text/html; charset=UTF-8" becomes
		// "text/html;charset=UTF-8", and skipping the 9 characters of ";charset=" leaves "UTF-8".
		String contentType = MapTool.getString(getHeader(), "Content-Type").replace(" ", "");
		int index = contentType.indexOf(";charset=");
		if (index != -1)
			characterEncoding = contentType.substring(index + 9).trim();
		return characterEncoding;
	}

	public int getContentLength() {
		// -1 is passed as the fallback; TCPInputStream reads it as no length given.
		return MapTool.getInt(getHeader(), "Content-Length", -1);
	}

	public long getContentLengthLong() {
		return MapTool.getLong(getHeader(), "Content-Length", -1L);
	}

	public String getContentType() {
		String contentType = MapTool.getString(getHeader(), "Content-Type");
		// Drops parameters, so "text/html; charset=UTF-8" returns "text/html".
		int index = contentType.indexOf(";");
		if (index != -1)
			return contentType.substring(0, index);
		return contentType;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public BufferedReader getReader() throws IOException {
		if (reader == null) {
			// Built once with the encoding known at that moment; a later setCharacterEncoding does
			// not change it.
			reader = new BufferedReader(new InputStreamReader(getInputStream(), getCharacterEncoding()));
		}
		return reader;
	}

	public String getScheme() {
		return scheme;
	}

	public String getServerName() {
        return serverName;
    }

	public int getServerPort() {
		return serverPort;
	}
	
	public boolean isSecure() {
        return false;
    }

	public void removeAttribute(String key) {
		attributes.remove(key);
	}
	
	public void setCharacterEncoding(String characterEncoding) {
		// Takes precedence over any charset in the Content-Type header, since getCharacterEncoding
		// returns a non-null value unchanged.
		this.characterEncoding = characterEncoding;
	}
	
	public Enumeration<String> getParameterNames() {
        initParameters();
        if (parameterMap == null)
            return null;
        return Collections.enumeration(parameterMap.keySet());
    }

	private Map<String, String> getHeader() {
		return header;
	}
	
	public HKFJson getJsonHeader() {
		// Serializes the current header map to JSON text and wraps it, so later header changes are
		// not reflected.
		return new DefaultHKFJson(JsonTool.getString(getHeader()));
	}
}
