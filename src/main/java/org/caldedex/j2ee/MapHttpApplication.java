/*
 * A HashMap that mirrors the ServletContext attributes. The constructor copies every attribute
 * present at that moment. put and remove write to the context first and then to the map.
 * Attributes changed directly on the context later are not seen here.
 */
package org.caldedex.j2ee;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Simple {@link HashMap}.
 * use {@link ServletContext} to supply the map with value.
 */
public class MapHttpApplication extends HashMap<String,Object>{
	private static final long serialVersionUID = 1L;
	
	protected final javax.servlet.ServletContext application;
	
	
	public MapHttpApplication(ServletContext application) {
		super();
		this.application = application;
		initial(application);
	}

	
	protected void initial(ServletContext application){
		Enumeration<String> names=application.getAttributeNames();
		while(names.hasMoreElements()){
			String name=names.nextElement();
			Object value=application.getAttribute(name);
			super.put(name, value);
		}
	}


	@Override
	public Object put(String key, Object value) {
		application.setAttribute(key, value);
		return super.put(key, value);
	}


	@Override
	public Object remove(Object key) {
		// String.valueOf turns any key into an attribute name, so a null key becomes "null".
		application.removeAttribute(String.valueOf(key));
		return super.remove(key);
	}
	
	
}
