/*
 * Request filter that also resolves URIs to action proxies, passing control onward through an
 * MVCFilterChain.
 */
package org.caldedex.mvc.lang;

public interface MVCFilter extends RequestURIAnalysis {
	
	public void doFilter(final MVCRequest r, final MVCResponse h, final MVCFilterChain chain) throws Exception;
	
	/**可以提供一个URI分析<br>需要来自外部提供*/
	public void setRequestURIAnalysis(RequestURIAnalysis analysis);
}
