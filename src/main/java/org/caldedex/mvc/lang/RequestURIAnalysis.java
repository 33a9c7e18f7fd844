/*
 * Turns a request URI into an action proxy naming the action to run.
 */
package org.caldedex.mvc.lang;

public interface RequestURIAnalysis {
	public MVCActionProxy getMVCActionProxy(final String requestURI);
}
