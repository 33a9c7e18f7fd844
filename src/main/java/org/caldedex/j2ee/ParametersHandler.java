package org.caldedex.j2ee;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * get parameters from {@link HttpServletRequest},{@link HttpServletResponse},{@link ParamResultData},{@link PathRegisterage}
 * and others as <code>String</code>
 * <hr>
 * @see DefaultPathRegisterage
 * @see AbstractParametersHandler
 * @see ParamResultData
 * @see DefaultParamResultData
 * @param <T> conbine the parameters to
 */
public interface ParametersHandler<T> {

	/**
	 * get parameters from {@link ServletRequest},{@link ServletResponse},{@link ParamResultData},{@link PathRegisterage},
	 *  and others as <code>String</code>
	 * <hr>
	 * @param request
	 * @param response
	 * @return
	 */
	ParamResultData<T> initial(ServletRequest request,ServletResponse response);
}
