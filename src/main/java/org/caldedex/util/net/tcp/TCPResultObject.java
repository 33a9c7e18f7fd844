/*
 * Default result action for the TCP core: writes the request attribute value as the UTF-8 response
 * body, then flushes and closes the stream.
 */
package org.caldedex.util.net.tcp;

import java.io.OutputStream;

import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.log.LogTool;

public class TCPResultObject {
	public void result(){
		TCPRequest request = (TCPRequest)MVCContext.get("request");
		String str = (String) request.getAttribute("value");
		// With no value attribute the client still receives a JSON object whose result_data is
		// null.
		if(str==null)str = "{\"result_data\":null}";
		MVCResponse response = (MVCResponse) MVCContext.get("response");
		OutputStream os = response.getOutputStream();
		try {
			byte[] b = str.getBytes("UTF-8");
			LogTool.log("HKFTCPServer response to client : "+str,LogTool.DEBUG);
			os.write(b);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void exception(){
		
	}
}
