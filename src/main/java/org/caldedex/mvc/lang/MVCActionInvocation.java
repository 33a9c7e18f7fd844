/*
 * Runs a configured action and returns its result key, exposing the action instance.
 */
package org.caldedex.mvc.lang;

/**这里链接全局命名的operation和本地action<br>
 * 返回resultKey
 * */
public interface MVCActionInvocation {
	
	String invoke();
	
	Object getViewAction();
	
}
