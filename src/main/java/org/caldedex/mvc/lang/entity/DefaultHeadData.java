/*
 * Stores a result value and a head map, creating the head only when it is first read.
 */
package org.caldedex.mvc.lang.entity;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.HeadData;

public class DefaultHeadData<T> implements HeadData<T> {
	
	private T resultData;
	private Map<String,Object> head;
	
	@Override
	public T getResultData() {
		return resultData;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setResultData(Object o) {
		// The cast is unchecked, so a value of the wrong type fails only where a caller uses the
		// result as T.
		this.resultData = (T)o;
	}
	
	/**获取Head头<br>
	 * 如果Data没有Head头。会自动生成一个Map*/
	@Override
	public Map<String,Object> getHead(){
		if(head==null) head = new HashMap<String,Object>();
		return head;
	}
	
	@Override
	public void setHead(Map<String,Object> head){if(head!=null) this.head = head;}

}
