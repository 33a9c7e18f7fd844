/*
 * Builds the response head: a status line from the protocol captured while parsing, then a Server
 * line, then the shared tail taken from the response's head map. The receive map is bound at
 * construction so parsed headers go straight into it.
 */
package org.caldedex.util.net.tcp;

import java.util.Map;

import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.tool.StringTool;

public class HTTPServerHeadExchanger extends HTTPHeadExchanger implements TCPServerHeadExchanger {
	public HTTPServerHeadExchanger(Map<String, Object> receiveHeadMap) {
		this.setReceiveHead(receiveHeadMap);
	}

	@Override
	public synchronized byte[] getResponseHeadBytes(MVCResponse response) {
		StringBuilder sb = new StringBuilder();
		int status = response.getStatus();
		String message = "OK";
		// Non-200 responses use the response message, or "Other-Exception" if it is empty; status
		// 200 with protocol HTTP/1.1 gives "HTTP/1.1 200 OK".
		if (status != 200) {
			message = response.getMessage();
			if (StringTool.isEmpty(message)) {
				message = "Other-Exception";
			}
		}
		sb.append(this.protocol + " " + status + " " + message + "\r\n");
		sb.append("Server: JAVA-Socket-TCP\r\n");

		this.setSendHead(response.getHeadMap());
		return super.getSendHeadBytes(sb.toString().getBytes());
	}

}
