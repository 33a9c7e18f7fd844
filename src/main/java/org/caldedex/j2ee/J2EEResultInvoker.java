package org.caldedex.j2ee;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Pluggable rendering. HKFController falls back to J2EEResultAdapter when getResultHandler returns
 * null. If invokeException throws, doAction rethrows the original exception.
 */
public interface J2EEResultInvoker {
	
	/**
	 * 处理结果， default 相应地为请求转发 servletRequest.getRequestDispatcher(toPage).forward(servletRequest, servletResponse);
	 * response.sendRedirect(toPage.substring(9));
	 */
	void invokeResult(ServletRequest request, ServletResponse response,Object resultObj,ParamResultData<?> paramResultData) throws Exception;		

	/**
	 * 处理异常
	 * default 在 text/html 时跳转至配置好的错误页面 exceptionPage 并传入 status=-30,msg=Exception.toString()，否则写出错误的 JSON
	 */
	void invokeException(ServletRequest request, ServletResponse response,Exception Exception,ParamResultData<?> paramResultData) throws Exception;

}
