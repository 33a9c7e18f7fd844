/*
 * Response that keeps the header map and output stream given to its constructor, plus a mutable
 * status and message. A redirect is not written to the stream; it is stored in the shared
 * MVCContext under the key "redirect".
 */
package org.caldedex.mvc.lang.entity;

import java.io.OutputStream;
import java.util.Map;

import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.lang.MVCResponse;

/**
 * 默认的响应: 头信息,输出流,状态(默认200)和消息
 */
public class DefaultMVCResponse implements MVCResponse {

	private final Map<String, Object> headMap;
	private final OutputStream os;
	/**
	 * The status stays 200 unless setStatus changes it.
	 */
	private int status = 200;
	private String message;

	public DefaultMVCResponse(Map<String, Object> headMap, OutputStream os) {
		this.headMap = headMap;
		this.os = os;
	}

	/**
	 * 重定向由MVCCore在过滤器链结束后处理
	 */
	@Override
	public void sendRedirect(String uri) {
		// Only the target uri is recorded here; nothing is written to the headers or the stream.
		MVCContext.put("redirect", uri);
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public OutputStream getOutputStream() {
		return os;
	}

	@Override
	public Map<String, Object> getHeadMap() {
		return headMap;
	}
}
