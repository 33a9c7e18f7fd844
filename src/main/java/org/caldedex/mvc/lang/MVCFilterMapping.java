/*
 * Binds one MVCFilter to the URL pattern it is registered for.
 */
package org.caldedex.mvc.lang;

public interface MVCFilterMapping {
	
	public String getUrlPattern();
	
	public MVCFilter getFilter();
	
}
