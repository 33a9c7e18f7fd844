/*
 * Holds view objects registered by id through add and returns that same instance from
 * createObject, ignoring memberMap. An unknown id is logged and gives null.
 */
package org.caldedex.mvc.util;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.HKFObjectFactory;
import org.caldedex.log.LogTool;

public class MVCResultFactory implements HKFObjectFactory<Object> {

	private Map<String,Object> views = new HashMap<String,Object>();

	@Override
	public Object createObject(String id, Map<String, Object> memberMap) {
		Object result = views.get(id);
		if(result==null){
			LogTool.log("Can not find a views-object : "+id, LogTool.EXCEPTION);
		}
		return result;
	}

	public void add(String id,Object view){
		// Adding again with the same id replaces the earlier view.
		views.put(id, view);
	}

}
