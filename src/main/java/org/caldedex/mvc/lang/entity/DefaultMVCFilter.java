/*
 * Resolves the request URI to an action proxy and either runs that action or records a 404 with
 * the core bean's default result, then passes control to the next filter in the chain. The request
 * and response are put into ActionContext before the lookup, and the proxy is added only when one
 * is found. ActionContext is cleared before chain.doFilter, so the following filters run after
 * these entries have been cleared.
 */
package org.caldedex.mvc.lang.entity;

import org.caldedex.mvc.ActionContext;
import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.lang.MVCActionInvocation;
import org.caldedex.mvc.lang.MVCActionProxy;
import org.caldedex.mvc.lang.MVCCoreBean;
import org.caldedex.mvc.lang.MVCFilter;
import org.caldedex.mvc.lang.MVCFilterChain;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.MVCResult;
import org.caldedex.mvc.lang.RequestURIAnalysis;
import org.caldedex.log.LogTool;

public class DefaultMVCFilter implements MVCFilter {

	// 默认URI解析器
	private RequestURIAnalysis requestURIAnalysis;

	{
		// The default URI analysis is DefaultRequestURIAnalysis; setRequestURIAnalysis can replace
		// it before requests arrive.
		requestURIAnalysis = new DefaultRequestURIAnalysis();
	}

	@Override
	public void doFilter(MVCRequest request, MVCResponse response, MVCFilterChain chain) throws Exception {
		LogTool.log("DefaultMVCFilter doFilter : request = " + request, LogTool.DEBUG);
		// 0.存放属性
		ActionContext.put("request", request);
		ActionContext.put("response", response);
		// 1.得到Action代理对象
		MVCActionProxy proxy = getMVCActionProxy(request.getRequestURI());
		if (proxy != null) {
			MVCActionInvocation ai = createViewActionInvocation(proxy);
			// 2.存放属性
			ActionContext.put("proxy", proxy);
			// 3.执行Action
			ai.invoke();
		} else {
			// 4.得到MVC核心Bean
			MVCCoreBean coreBean = (MVCCoreBean) MVCContext.get("mvcCore");
			// 5.得到默认的View结果
			MVCResult result = coreBean.getDefaultResult();
			LogTool.log("DefaultMVCFilter can not find proxy,put result as default Result : " + result, LogTool.DEBUG);
			response.setStatus(404);
			response.setMessage(request.getRequestURI() + " can not find proxy");
			MVCContext.put("result", result);
		}
		// 6.清除属性
		ActionContext.clear();
		// 7.filter链接
		chain.doFilter(request, response);
	}

	@Override
	public MVCActionProxy getMVCActionProxy(String requestURI) {
		return requestURIAnalysis.getMVCActionProxy(requestURI);
	}

	@Override
	public void setRequestURIAnalysis(RequestURIAnalysis requestURIAnalysis) {
		this.requestURIAnalysis = requestURIAnalysis;
	}

	/**
	 * Each call builds a new invocation, initialised from the given proxy.
	 */
	public MVCActionInvocation createViewActionInvocation(MVCActionProxy proxy) {
		DefaultMVCActionInvocation ai = new DefaultMVCActionInvocation();
		ai.init(proxy);
		return ai;
	}

}
