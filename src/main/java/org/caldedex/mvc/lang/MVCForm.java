/*
 * Form contract combining parameter access, an action command, an id getter and an id index. It
 * adds reset and clear, a validation message, and request URIs, either a default one or one chosen
 * by name.
 */
package org.caldedex.mvc.lang;

import org.caldedex.lang.IdGetter;
import org.caldedex.lang.IdIndex;

/**
 * MVCForm一个要求,会自动生成setter和getter<br>
 * 用于HKFAction这种形式的类。<br>
 * 需要重载一些方法，方便动态请求<br>
 * 动态请求就要能获悉Request的变化<br>
 * 或者在设计上脱离Request直接对参数进行操作，这样就不用重载方法了<br>
 * 还可以保持一个URI独立生成所需表单<br>
 * */
public interface MVCForm<T> extends MVCParameters,ActionCommander,IdGetter<T>,IdIndex {
	
	public void reset();
	
	public void clear();
	
	public String getValidateMsg();
	
	/**Request冗余,但也是因为要区分，不然可以直接设置Scheme和Host等*/
	public String getRequestURI();
	public String getRequestURI(String name);
}
