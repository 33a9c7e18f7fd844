/*
 * Implements the MVCParameters reads on top of the subclass's getParameterMap, and keeps
 * attributes in its own lazily created map. Subclasses supply only the parameter map.
 * getParameterMap must not return null, because getParameterNames and getParameters dereference it
 * directly.
 */
package org.caldedex.mvc.lang.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.caldedex.mvc.lang.MVCParameters;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.array.ArrayUtil;

public abstract class AbstractViewParameters implements MVCParameters {
	
	protected Map<String,Object> attribute;
	protected String actionCommand;
	
	@Override
	public String getParameter(String name) {
		return MapTool.getStringNull(getParameterMap(), name);
	}
	@Override
	public Set<String> getParameterNames() {
		return getParameterMap().keySet();
	}
	@Override
	public String[] getParameters(String name) {
		Map<String,Object> parameter = getParameterMap();
		Object o = parameter.get(name);
		if(o == null){
			return null;
		}
		else if(ArrayUtil.isArray(o)){
			return ArrayUtil.getString(o);
		}
		return new String[]{String.valueOf(o)};
	}
	
	@Override
	public void setAttribute(String key, Object attribute) {
		// The map is created on the first set; until then the attribute field stays null.
		if(this.attribute == null) this.attribute = new HashMap<String,Object>();
		this.attribute.put(key, attribute);
	}
	
	@Override
	public Object getAttribute(String key) {
		return MapTool.getObject(attribute, key);
	}
	
}
