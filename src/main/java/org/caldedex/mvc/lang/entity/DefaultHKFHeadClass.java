/*
 * Keeps send and receive head maps, creating an empty HashMap on first read so the getters never
 * return null. The setters store the given map as is, including null, which the next get then
 * replaces with a new empty map.
 */
package org.caldedex.mvc.lang.entity;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.HKFHeadClass;

public class DefaultHKFHeadClass implements HKFHeadClass {
	
	protected Map<String,Object> sendHead;
	protected Map<String,Object> receiveHead;
	
	@Override
	public Map<String,Object> getSendHead(){
		if(sendHead==null){
			sendHead = new HashMap<String,Object>();
		}
		return sendHead;
	}
	
	@Override
	public Map<String,Object> getReceiveHead(){
		if(receiveHead==null){
			receiveHead = new HashMap<String,Object>();
		}
		return receiveHead;
	}
	
	@Override
	public void setSendHead(Map<String,Object> sendHead){
		this.sendHead = sendHead;
	}
	
	@Override
	public void setReceiveHead(Map<String,Object> receiveHead){
		this.receiveHead = receiveHead;
	}
	
}
