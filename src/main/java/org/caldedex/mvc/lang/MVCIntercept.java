/*
 * Interceptor hook: it receives the invocation and returns a result key, calling invoke() on the
 * invocation to continue the chain.
 */
package org.caldedex.mvc.lang;

/**拦截器，拦截本地的IO调用和Operation的调用<br>
 * 相对于过滤器，他的业务更加细节<br>
 * */
public interface MVCIntercept {
	
	
	String intercept(MVCActionInvocation invocation);
	
}
