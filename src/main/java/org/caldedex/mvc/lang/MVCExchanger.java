/*
 * Carries one exchange: it accepts received data, builds data to send from a response, and reports
 * the request, response, status and message.
 */
package org.caldedex.mvc.lang;

public interface MVCExchanger <RECEIVE,SEND>{
	
	public void setReceiveData(RECEIVE receiveData);
	
	public SEND getSendData(MVCResponse http);
	
	public MVCRequest getRequest();
	
	public MVCResponse getResponse();
	
	public int getStatus();
	
	public String getMessage();
}
