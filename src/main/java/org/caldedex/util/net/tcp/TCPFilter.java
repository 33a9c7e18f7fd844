package org.caldedex.util.net.tcp;

import org.caldedex.mvc.lang.MVCFilter;
import org.caldedex.mvc.lang.MVCResult;

/**
 * TCP中的MVC过滤器。
 * @category HkfMVC
 */
public interface TCPFilter extends MVCFilter {
	
	/**通过状态码构造MVCResult*/
	MVCResult getResult(int status);
}
