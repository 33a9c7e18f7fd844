/*
 * Holds two head maps, one for sending and one for receiving, each read and replaced through
 * paired accessors.
 */
package org.caldedex.mvc.lang;

import java.util.Map;

public interface HKFHeadClass {
	
	public Map<String,Object> getSendHead();
	public Map<String,Object> getReceiveHead();
	public void setSendHead(Map<String,Object> sendHead);
	public void setReceiveHead(Map<String,Object> receiveHead);
	
}
