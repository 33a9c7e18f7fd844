/*
 * Holder for one submission: typed request data, typed response data and the target request URI.
 */
package org.caldedex.mvc.lang;

public interface MVCSubmitData<REQUEST,RESPONSE>{
	
	public void setRequestData(REQUEST data);
	
	public REQUEST getRequestData();
	
	public RESPONSE getResponseData();
	
	public void setResponseData(RESPONSE data);
	
	public void setRequestURI(String requestURI);
	public String getRequestURI();
}
