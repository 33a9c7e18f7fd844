package org.caldedex.j2ee;

import java.util.Collections;
import java.util.HashMap;

import javax.servlet.ServletRequest;

/**
 * Simple {@link HashMap} of the attributes of a {@link ServletRequest}:
 * put and remove write through to it, as {@link MapHttpApplication} does for the context.
 */
public class MapHttpRequest extends HashMap<String,Object>{
	private static final long serialVersionUID = 1L;

	protected final ServletRequest request;

	public MapHttpRequest(ServletRequest request) {
		super();
		this.request = request;
		// Copies the attributes present at construction. Later changes made directly on the
		// request are not seen by this map.
		for (String name : Collections.list(request.getAttributeNames())) {
			super.put(name, request.getAttribute(name));
		}
	}

	@Override
	public Object put(String key, Object value) {
		request.setAttribute(key, value);
		return super.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		// The servlet API names attributes by String, so a non-String key is removed under its
		// string form while the map removes the original key.
		request.removeAttribute(String.valueOf(key));
		return super.remove(key);
	}
}
