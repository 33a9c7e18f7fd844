/*
 * Next step in a filter sequence, given the same request and response.
 */
package org.caldedex.mvc.lang;

public interface MVCFilterChain {
	
	public void doFilter(final MVCRequest r,final MVCResponse h) throws Exception;
	
}
