/*
 * Request view for TCP: exposes the raw body stream, read by TCPJsonFilter, along with client
 * address, protocol, head map and method.
 */
package org.caldedex.util.net.tcp;

import java.io.InputStream;
import java.util.Map;

import org.caldedex.mvc.lang.MVCRequest;

/**
 * TCP请求接口。可以获得远程客户端IP等
 * @category HkfMVC.TCP
 */
public interface TCPRequest extends MVCRequest {

	InputStream getInputStream();
	String getRemoteAddr();

	void setProtocols(String protocols);
	String getProtocols();

	void setHeaderMap(Map<String, Object> headerMap);

	void setMethod(String method);

	String getMethod();

}
