/*
 * A HashMap of request header names to values, plus the derived entries real_path, ip, uri and
 * url. Loading uses super.put so nothing is written back. Any later put also adds that header to
 * the response.
 */
package org.caldedex.j2ee;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple {@link HashMap}.
 * use {@link HttpServletRequest} to supply the map with value.
 */
public class MapRequestHeader extends HashMap<String,String>{
	private static final long serialVersionUID = 1L;

	private HttpServletResponse response;
	
	public MapRequestHeader(HttpServletRequest request, HttpServletResponse response) {
		super();
		this.response = response;
		initial(request);
	}
	
	protected void initial(HttpServletRequest request) {
		Enumeration<String> headerNames = request.getHeaderNames();
		while(headerNames.hasMoreElements()) {
			String header=headerNames.nextElement();
			// getHeader gives only the first value of a header that has several.
			super.put(header, request.getHeader(header));
		}
		// These are written after the headers, so a header with the same name is replaced.
		super.put("real_path", request.getServletContext().getRealPath("/"));
		super.put("ip", request.getRemoteAddr());
		super.put("uri", request.getRequestURI());
		super.put("url", request.getRequestURL().toString());
	}

	@Override
	public String put(String key, String value) {
		response.addHeader(key, value);
		return super.put(key, value);
	}
	
	
}
