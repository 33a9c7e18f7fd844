/*
 * A HashMap of cookie names to values that also writes changes onto an HTTP response. The
 * constructor copies the request's cookies into both the map and the cookies collection without
 * sending anything back. put either sends a supplied Cookie, or treats five reserved keys as
 * settings used for cookies it builds later, or builds a new cookie from the key and the value's
 * string form. remove sends an expiring cookie and drops the name from the map and the collection.
 * Setting keys only affect cookies created after they are put, so they should be put first.
 */
package org.caldedex.j2ee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.caldedex.tool.NumberTool;
import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.StringTool;

/**
 * Simple {@link HashMap}.
 * use {@link Cookie} to supply the map with value.
 */
public class MapCookie extends HashMap<String, Object>{
	private static final long serialVersionUID = 1L;
	
	private final HttpServletResponse response;
	
	/**
	 * Holds the request's cookies plus each cookie added by put; getCookies hands out this same
	 * collection.
	 */
	protected final Collection<Cookie> cookies=new ArrayList<Cookie>();
	
	public MapCookie(Cookie[] cookies, HttpServletResponse response) {
		super();
		this.response = response;
		initial(cookies);
	}
	

	
	/**
	 * A null array leaves the map empty. super.put is used so these incoming cookies are not sent
	 * back on the response.
	 */
	protected void initial(Cookie[] cookies){
		if(cookies!=null){
			for(Cookie cookie:cookies){
				super.put(cookie.getName(), cookie.getValue());
				this.cookies.add(cookie);
			}
		}
	}

	@Override
	public Object put(String key, Object value) {
		// A supplied Cookie is stored under the given key with its value as the map value; of the
		// settings only domain is applied, path and max age stay as set on the cookie.
		if(value instanceof Cookie){
			Cookie cookie=(Cookie) value;
			if(domain!=null) {
				cookie.setDomain(domain);
			}
			response.addCookie(cookie);
			cookies.add(cookie);
			return super.put(key, cookie.getValue());
		}else {
			// Reserved keys change a setting, add no map entry and return the old setting. For
			// example, put("cookie_maxAge", "3600") sets maxAge to 3600 and returns -1, the
			// default.
			if("cookie_path".equals(key)) {
				return setPath(StringTool.getString(value));
			}else if("cookie_maxAge".equals(key)) {
				return setMaxAge(NumberTool.getInt(value, 0));
			}else if("cookie_domain".equals(key)) {
				return setDomain(StringTool.getString(value));
			}else if("cookie_httpOnly".equals(key)) {
				return setHttpOnly(ObjectTool.getBoolean((value)));
			}else if("cookie_comment".equals(key)) {
				return setComment(StringTool.getString(value));
			}else {
				// New cookies take the current maxAge and path; with the default maxAge of -1 the
				// Servlet API treats the cookie as lasting only for the browser session.
				String strValue = StringTool.getString(value);
				Cookie cookie=new Cookie(key, strValue);
				cookie.setMaxAge(maxAge);
				cookie.setPath(path);
				if(domain!=null) {
					cookie.setDomain(domain);
				}
				if(httpOnly) {
					cookie.setHttpOnly(httpOnly);
				}
				response.addCookie(cookie);
				cookies.add(cookie);
				return super.put(key, strValue);
			}
		}
	}

	/**
	 * Expire cookie specified by it name.
	 * key can be String or Cookie.<br>
	 * if key is Cookie, its value will be clear to reduce transport flow.
	 * */
	@Override
	public Object remove(Object key) {
		Cookie cookie = null;
		if (key instanceof Cookie) {
			cookie = (Cookie) key;
			cookie.setValue(null);
		} else {
			cookie = new Cookie(String.valueOf(key), null);
		}
		// A max age of 0 asks the browser to delete the cookie; path and domain come from the
		// current settings, so they must match the stored cookie.
		cookie.setMaxAge(0);
		cookie.setPath(path);
		if(domain!=null) {
			cookie.setDomain(domain);
		}
		response.addCookie(cookie);

		// a Cookie key is stored in the map under its name
		Object mapKey = key instanceof Cookie ? cookie.getName() : key;
		// Every collected cookie with that name is removed, not just the first one.
		Iterator<Cookie> it = cookies.iterator();
		while (it.hasNext()) {
			Cookie c = it.next();
			if (c.getName().equals(mapKey)) {
				it.remove();
			}
		}

		return super.remove(mapKey);
	}

	public Collection<Cookie> getCookies() {
		return cookies;
	}
	private int maxAge=-1;
	private String comment;
	private String path="/";
	private boolean httpOnly=false;
	private String domain;
	private String version;
	public int setMaxAge(int age) {
		int oldAge = maxAge;
		maxAge=age;
		return oldAge;
	}
	public String setPath(String path) {
		String oldPath = this.path;
		this.path=path;
		return oldPath;
	}
	public boolean setHttpOnly(boolean httpOnly) {
		boolean oldObj = this.httpOnly;
		this.httpOnly=httpOnly;
		return oldObj;
	}
	public String setDomain(String domain) {
		String oldObj = this.domain;
		this.domain=domain;
		return oldObj;
	}
	public String setVersion(String version) {
		String oldObj = this.version;
		this.version=version;
		return oldObj;
	}
	public String setComment(String comment) {
		String oldObj = this.comment;
		this.comment=comment;
		return oldObj;
	}
	
	
	
}
