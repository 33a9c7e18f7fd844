/*
 * Dispatches one request by selecting the filters whose URL pattern matches the request URI,
 * running them as a chain, then acting on the result the filters left in MVCContext. A
 * 'dispatcher' result builds an object from the result factory and calls a named method on it, and
 * a 'chain' result rewrites the URI and submits again recursively. The thread's MVCContext carries
 * request, response, result and redirect between the chain and this class, so filters signal their
 * outcome by putting values there.
 */
package org.caldedex.mvc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.caldedex.mvc.lang.MVCCoreBean;
import org.caldedex.mvc.lang.MVCFilter;
import org.caldedex.mvc.lang.MVCFilterChain;
import org.caldedex.mvc.lang.MVCFilterMapping;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.MVCResult;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterChain;
import org.caldedex.tool.ClassTool;
import org.caldedex.log.LogTool;
import org.caldedex.tool.StringTool;

/**
 * HKFMVC框架的核心应用
 */
public class MVCCore {
	/**
	 * Supplies the filter mappings, the default result and the result factory.
	 */
	private MVCCoreBean coreBean;
	
	public MVCCore(MVCCoreBean bean){
		this.coreBean=bean;
	}
	
	/**
	 * 提交数据
	 * @param request
	 * @param response
	 */
	public void submit(MVCRequest request,MVCResponse response){
		LogTool.log("submit : request = "+request,LogTool.DEBUG);
		List<MVCFilter> filters=this.getFilters(request.getRequestURI());
		this.invoke(request, response, filters);
	}
	
	/**
	 * 调用过滤器链并处理结果
	 * @param request
	 * @param response
	 * @param filters
	 */
	private void invoke(MVCRequest request,MVCResponse response,List<MVCFilter> filters){
		// These keys are reset on every call because the map belongs to the thread and outlives a
		// request; without the reset, a result or redirect left by an earlier request on this
		// thread would be acted on again.
		MVCContext.put("request", request);
		MVCContext.put("response", response);
		MVCContext.put("result", null);
		MVCContext.put("redirect", null);
		MVCContext.put("mvcCore", this.coreBean);
		
		MVCFilterChain chain=null;
		try {
			MVCResult defaultResult=this.coreBean.getDefaultResult();

			// With no matching filter the status becomes 404, but the default result is still
			// rendered.
			if(filters.size()==0){
				response.setStatus(404);
				MVCContext.put("result", defaultResult);
				this.invokeResult(defaultResult);
				return;
			}
			
			chain=new DefaultMVCFilterChain(filters);
			chain.doFilter(request, response);
			
			// A non-empty redirect set by a filter means no result is invoked here.
			String redirect=StringTool.getString(MVCContext.get("redirect"));
			if(redirect.length()==0){
				MVCResult result=(MVCResult)MVCContext.get("result");
				// Falls back to the default result when the filters chose none; defaultResult
				// itself may be null, hence the second check.
				if(result==null){
					result=defaultResult;
				}
				
				if(result!=null){
					this.invokeResult(result);
				}
			}
		} catch (Exception e) {
			// Any exception from the chain or from result invocation ends as status 500 after the
			// stack trace is printed.
			e.printStackTrace();
			response.setStatus(500);
		}
	}
	
	/**
	 * 调用结果
	 * @param result
	 * @throws Exception
	 */
	private void invokeResult(MVCResult result)throws Exception{
		if(result == null){
			return;
		}
		
		String resultType=result.getType();
		if("dispatcher".equals(resultType)){
			Object resultObject=coreBean.getResultFactory().createObject(result.getValue(), result.getParameters());
			if(resultObject==null){
				LogTool.log("MVCCore can not invokeResult the resultObject is null : "+result.getValue(),LogTool.EXCEPTION);
				return;
			}
			
			String methodName=result.getMethodName();
			
			//通过给定的方法名称来调用result对象的方法
			ClassTool.invoke(resultObject, methodName);
		}else if("chain".equals(resultType)){
			//跳转到其他控制器中
			MVCRequest request=(MVCRequest)MVCContext.get("request");
			MVCResponse response=(MVCResponse)MVCContext.get("response");
			
			String value=result.getValue();
			// A URI without '!' gets '!' plus the method name, with 'init' as the default; for
			// example, value 'user' with no method becomes 'user!init'.
			if(value.indexOf("!")==-1){
				value+="!"+StringTool.getString(result.getMethodName(), "init");
			}
			request.setRequestURI(value);
			// The nested submit resets this thread's MVCContext keys, so values from the first
			// pass are gone once it returns.
			this.submit(request, response);
		}else{
			//其他结果类型（包括redirect）不做处理
		}
	}
	
	/**
	 * 获取过滤器
	 * @param requestURI
	 * @return
	 */
	private List<MVCFilter> getFilters(String requestURI){
		List<MVCFilter> list=new ArrayList<MVCFilter>();
		Iterator<MVCFilterMapping> it=this.coreBean.getFilterMappings();
		while(it.hasNext()){
			MVCFilterMapping mapping=it.next();
			String urlPattern=mapping.getUrlPattern();
			urlPattern=urlPattern.replace("*", ".*?");
			try {
				if(requestURI.matches(urlPattern)){
					// Filters are collected in the iteration order of the mappings, which becomes
					// the chain order.
					list.add(mapping.getFilter());
				}
			} catch (Exception e) {
				// A pattern that is not a valid regex only drops this mapping; the remaining
				// mappings are still checked.
				e.printStackTrace();
			}
		}
		
		if(list.size()==0){
			LogTool.log("MVCCore getFilters return 0 size-list,with requestURI : "+requestURI,LogTool.INFO);
		}
		return list;
	}
}
