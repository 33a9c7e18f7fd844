/*
 * Client side of the head writer: builds a POST request line for requestURI and a form-urlencoded
 * Content-Type, then appends the shared Date/Content-Length/Content-Type tail.
 */
package org.caldedex.util.net.tcp;

import java.util.Map;

public class HttpClientHeadExchanger extends HTTPHeadExchanger implements TCPClientHeadExchanger {
	protected String requestURI;

	public HttpClientHeadExchanger(Map<String, Object> receiveHeadMap) {
		this.setReceiveHead(receiveHeadMap);
	}

	@Override
	public byte[] getSendHeadBytes() {
		StringBuilder sb = new StringBuilder();
		String requestURI = this.requestURI;
		// With no URI set, the line becomes "POST / HTTP/1.1".
		if (requestURI == null) {
			requestURI = "/";
		}
		sb.append("POST " + requestURI + " HTTP/1.1\r\n");
		sb.append("Content-Type: application/x-www-form-urlencoded\r\n");
		return getSendHeadBytes(sb.toString().getBytes());
	}

	@Override
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}
}
