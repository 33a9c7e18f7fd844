/*
 * Holds one request and response exchange in three mutable fields: the request URI, the request
 * payload and the response payload. ApplicationInvocation fills the request side,
 * ApplicationServer sets the response after processing, and toString renders all three as a nested
 * JSON-like string for logging.
 */
package org.caldedex.lang.entity;

import org.caldedex.mvc.lang.MVCSubmitData;
import org.caldedex.tool.json.JsonTool;

/**
 * MVCSubmitData的一个简单实现 <BR>
 * 即承载数据类型为：unknown
 * @param <REQUEST>
 * @param <RESPONSE>
 */
public class DefaultMVCSubmitData<REQUEST, RESPONSE> implements MVCSubmitData<REQUEST, RESPONSE> {

	@Override
	public REQUEST getRequestData() {
		return requestData;
	}

	/** 请求数据 */
	private REQUEST requestData;
	/** 响应数据 */
	private RESPONSE responseData;
	/** 请求地址 */
	private String requestURI;
	
	@Override
	public void setRequestData(REQUEST requestData) {
		this.requestData = requestData;
	}

	@Override
	public RESPONSE getResponseData() {
		return responseData;
	}

	@Override
	public void setResponseData(RESPONSE responseData) {
		this.responseData = responseData;
	}

	@Override
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	@Override
	public String getRequestURI() {
		return this.requestURI;
	}
	
	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder();
		// Each field goes through JsonTool.getString, so the output is valid JSON only as far as
		// that call quotes its argument; the outer keys are written literally.
		sb.append("{\"DefaultMVCSubmitData\":{")
		.append("\"requestURI\":").append(JsonTool.getString(this.requestURI)).append(",")
		.append("\"requestData\":").append(JsonTool.getString(this.requestData)).append(",")
		.append("\"responseData\":").append(JsonTool.getString(this.responseData))
		.append("}}");
		return sb.toString();
	}
}
