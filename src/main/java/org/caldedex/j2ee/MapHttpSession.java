package org.caldedex.j2ee;

import java.util.Collections;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * Simple {@link HashMap} of the attributes of a {@link HttpSession}:
 * put and remove write through to it, as {@link MapHttpApplication} does for the context.
 */
public class MapHttpSession extends HashMap<String,Object>{
	private static final long serialVersionUID = 1L;

	protected final HttpSession session;

	public MapHttpSession(HttpSession session) {
		super();
		this.session = session;
		// Copies the attributes present at construction. Later changes made directly on the
		// session are not seen by this map.
		for (String name : Collections.list(session.getAttributeNames())) {
			super.put(name, session.getAttribute(name));
		}
	}

	@Override
	public Object put(String key, Object value) {
		session.setAttribute(key, value);
		return super.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		// The servlet API names attributes by String, so a non-String key is removed under its
		// string form while the map removes the original key.
		session.removeAttribute(String.valueOf(key));
		return super.remove(key);
	}
}
