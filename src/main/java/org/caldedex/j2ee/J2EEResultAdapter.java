/*
 * Default result handler: depending on the content type in ParamResultData it writes the result as
 * JSON, forwards or redirects, or writes nothing. Exceptions become a forward to the exceptionPage
 * init parameter for text/html and a JSON error with status -30 for every other type.
 */
package org.caldedex.j2ee;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.tool.json.JsonTool;

public class J2EEResultAdapter implements J2EEResultInvoker {

	@Override
	public void invokeResult(ServletRequest request, ServletResponse response,Object resultObj,ParamResultData<?> paramResultData) throws Exception{
		
		String contentType = paramResultData.getContentType();
		// "null" is a literal string that suppresses output; any value other than
		// application/json, such as text/html, goes to doHttpResult.
		switch (contentType) {
		case "null":
			return;
		case "application/json":
			doJsonResult(request, response, resultObj,paramResultData);
			return;
		}
		doHttpResult(request, response, resultObj,paramResultData);
	}
	
	@Override
	public void invokeException(ServletRequest request, ServletResponse response,Exception e,ParamResultData<?> paramResultData) throws Exception {
		String contentType = paramResultData.getContentType();
		e.printStackTrace();// 输出堆栈信息
		if ("text/html".equals(contentType)) { // 跳转错误页面
			String exceptionPage = request.getServletContext().getInitParameter("exceptionPage");
			// Without an exceptionPage init parameter nothing is written for text/html.
			if (exceptionPage != null) {
				request.setAttribute("status", -30);
				request.setAttribute("msg", e.toString());
				request.getRequestDispatcher(exceptionPage).forward(request, response);
			}
		} else { // 写出错误的 JSON
			String jsonStr = "{\"status\":-30,\"msg\":" + JsonTool.getString(e.toString()) + "}";
			response.setContentType("application/json");
			response.getWriter().write(jsonStr);
		}
	}
	
	protected void doHttpResult(ServletRequest request, ServletResponse response,Object resultObj,ParamResultData<?> paramResultData) throws Exception{
		String toPage;
		// The target is the "url" key of a Map, the text itself for a CharSequence, or the "url"
		// key after MapUtil.castToMap for other objects; a null target writes nothing.
		if(resultObj instanceof Map){
			Map<?,?> result = (Map<?, ?>) resultObj;
			toPage = MapTool.getStringNull(result, "url");
		}else if(resultObj instanceof CharSequence){
			toPage = resultObj == null ? null :resultObj.toString();
		}else{
			Map<?,?> result  = MapUtil.castToMap(resultObj);
			toPage = MapTool.getStringNull(result, "url");
		}
		if (toPage != null) {
			// "redirect:/login.jsp" redirects to "/login.jsp", 9 being the length of "redirect:";
			// a non-HTTP response forwards with the prefix kept.
			if (toPage.startsWith("redirect:") && response instanceof HttpServletResponse) {
				((HttpServletResponse) response).sendRedirect(toPage.substring(9));
			} else {
				// 请求转发
				request.getRequestDispatcher(toPage).forward(request, response);
			}
		}
	}
	
	/**
	 * @param request
	 * @param response
	 * @param resultObj
	 * @param paramResultData
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doJsonResult(ServletRequest request, ServletResponse response,Object resultObj,ParamResultData<?> paramResultData)
			throws ServletException, IOException {
		// The whole result, whatever its type, is serialised by JsonTool.
		String jsonStr = JsonTool.getString(resultObj);
		response.setContentType("application/json");
		response.getWriter().write(jsonStr);
	}

}
