/*
 * Named result of an action, reporting a method name, a type and a value, plus the parameters it
 * inherits a getter for.
 */
package org.caldedex.mvc.lang;

import org.caldedex.lang.HKFParametersGetter;

public interface MVCResult extends HKFParametersGetter<Object>{

	/**
	 * Type names a result may report from getType.
	 */
	public String RESULT_TYPE_DISPATCHER = "dispatcher";
	public String RESULT_TYPE_CHAIN = "chain";
	public String RESULT_TYPE_REDIRECT = "redirect";
	
	public String getMethodName();
	public String getType();
	public String getValue();
	
}
