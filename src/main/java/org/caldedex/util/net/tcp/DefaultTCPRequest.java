/*
 * Request object handed to the MVC layer: the body is exposed as an in-memory stream, alongside
 * the remote address, method and protocol. The header map is assigned straight to the inherited
 * headerMap field, so it is the caller's map instance.
 */
package org.caldedex.util.net.tcp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.caldedex.mvc.lang.entity.DefaultMVCRequest;

public class DefaultTCPRequest extends DefaultMVCRequest implements TCPRequest{
	private String method;
	private int flag;
	private InputStream is;
	private String remoteAddr;
	private String protocols;
	
	public DefaultTCPRequest(String remoteAddr,byte[] bodyBytes) {
		is = new ByteArrayInputStream(bodyBytes == null ? new byte[0] : bodyBytes);
		this.remoteAddr = remoteAddr;
	}
	@Override
	public void setHeaderMap(Map<String, Object> headerMap) {
		this.headerMap = headerMap;
	}
	@Override
	public String getMethod() {
		return method;
	}
	@Override
	public void setMethod(String method) {
		this.method = method;
	}
	@Override
	public InputStream getInputStream() {
		return is;
	}
	@Override
	public String getRemoteAddr() {
		return remoteAddr;
	}
	@Override
	public void setProtocols(String protocols) {
		// Only the first protocol set on a request is kept; any later calls are ignored.
		if (this.protocols == null) {
			this.protocols = protocols;
		}
	}
	@Override
	public String getProtocols() {
		return protocols;
	}
	@Override
	public String toString() {
		// The stream field prints as its object identity, not as body contents.
		return "DefaultTCPRequest [method=" + method + ", flag=" + flag + ", bodyBytes="
				 + ", is=" + is + ", remoteAddr=" + remoteAddr + ",protocols=" + protocols + ", headerMap=" + headerMap
				+ ", attribute=" + attribute + ", actionCommand=" + actionCommand + "]";
	}
}
