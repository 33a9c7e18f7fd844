/*
 * Parses each TCP request body as UTF-8 JSON into the request's parameter map and dispatches it to
 * the action registered for its request URI.
 */
package org.caldedex.util.net.tcp;

import java.io.InputStream;
import java.util.Map;

import org.caldedex.mvc.ActionContext;
import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.lang.MVCActionInvocation;
import org.caldedex.mvc.lang.MVCActionProxy;
import org.caldedex.mvc.lang.MVCFilterChain;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.log.LogTool;
import org.caldedex.tool.json.JsonReader;

/**
 * TCP中的Json过滤器。
 * @category HkfTCP
 */
public class TCPJsonFilter extends AbstractTCPFilter{

	@Override
	public void doFilter(MVCRequest request, MVCResponse response,MVCFilterChain fc) throws Exception {
		//必须调用过滤器链上的doFilter()方法，
		//这样才能确保下一步的执行
		//这步操作很重要，如果不调用过滤器链的doFilter()方法，
		//整个过滤器链就停止了，而且任何的过滤器后面添加的过滤器都会失效
		InputStream is = ((TCPRequest)request).getInputStream();
		// A null map marks unparsable input; that branch and the unknown-URI branch store a result
		// in MVCContext and do not continue the chain.
		Map<String,Object> map = JsonReader.get(is, "UTF-8");
		if(map == null){
			if(response.getStatus() == 200){//a request that failed before keeps its status
				response.setStatus(400);
				response.setMessage("无效的Jsons格式");
			}
			MVCContext.put("result", getResult(response.getStatus()));
		}else{
			LogTool.log("DefaultMVCFilter doFilter : request = " + request, LogTool.DEBUG);
			ActionContext.put("request", request);//Context上下文处理
			ActionContext.put("response", response);
			// The proxy is looked up before the parameters are set, but the invocation runs only
			// after both, with request, response and proxy already in ActionContext.
			MVCActionProxy proxy = getMVCActionProxy(request.getRequestURI());
			request.setParameterMap(map);
			if(proxy != null){
				MVCActionInvocation invocation = super.createViewActionInvocation(proxy);//获取ActionInvocation
				ActionContext.put("proxy", proxy);//Context上下文处理
				invocation.invoke();
				// The chain proceeds only after invoke returns; an exception from invoke
				// propagates out of doFilter.
				fc.doFilter(request, response);
			}else{
				response.setStatus(404);
				response.setMessage("无效的requestURI:" + request.getRequestURI());
				MVCContext.put("result", getResult(404));
			}
		}
	}
}
