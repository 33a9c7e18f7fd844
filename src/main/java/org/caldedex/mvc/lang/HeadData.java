/*
 * Pairs a result value with a head map; setResultData takes any Object, so the implementer decides
 * how it becomes T.
 */
package org.caldedex.mvc.lang;

import java.util.Map;

import org.caldedex.lang.ResultData;

/**保存head和resultData的类型<br>*/
public interface HeadData<T> extends ResultData<T> {
	
	public Map<String,Object> getHead();
	
	public void setHead(Map<String,Object> map);
	
	public void setResultData(Object o);
	
}
