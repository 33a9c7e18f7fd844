/*
 * Runs one request end to end: J2EEContext.initial fills the thread-local, the ParametersHandler
 * parses the request into a ParamResultData, invokeService calls the named method on the service,
 * and the result passes through the invokeResult hook and then the result handler,
 * J2EEResultAdapter by default. Exceptions take the same two-step route through invokeException.
 * The finally blocks hand MapParameters data to MapParameters.offer and the service result to
 * MapUtil.offerHashMap. Implementers supply getService and getParametersHandler and may override
 * the hooks.
 */
package org.caldedex.j2ee;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapUtil;

public interface HKFController extends HKFServiceInvoker{
	
	/**
	 * One instance serves every thread because its state lives in a static ThreadLocal.
	 */
	public static final J2EEContext DEFAULT_CONTEXT = new J2EEContext();
	public static final J2EEResultAdapter DEFAULT_RESULT_INVOKER = new J2EEResultAdapter();
	
	default public void doAction(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		// createParamResultData also initialises the context; it returns null without a handler,
		// and invokeService then throws.
		doAction(request,response,getService(),createParamResultData(request, response));
	}
	
	/**
	 * @param request
	 * @param response
	 * @param service 服务实例
	 * @param paramResultData	请求参数结果（包含解析出的方法名等）
	 * @throws ServletException
	 * @throws IOException
	 */
	default public void doAction(ServletRequest request, ServletResponse response,Object service,ParamResultData<?> paramResultData)
			throws ServletException, IOException {
		Object result = null;
		try {
			if (paramResultData != null) {
				// Makes the parsed data available through J2EEContext.getParameters during the
				// service call.
				J2EEContext.setParameters(paramResultData.getResultData());
			}
			result = invokeService(service,paramResultData);

			// 处理结果
			if(invokeResult(request, response, result,paramResultData)) {
				// 获取结果处理模块
				J2EEResultInvoker resultHandler = getResultHandler();
				// Reached only when the invokeResult hook returns true; a false return skips the
				// handler.
				if (resultHandler == null) {
					resultHandler = DEFAULT_RESULT_INVOKER;
				}
				resultHandler.invokeResult(request, response, result,paramResultData);
			}

		} catch (Exception e) {
			try {
				if(invokeException(request, response, e,paramResultData)) {
					// 获取异常处理模块
					J2EEResultInvoker resultHandler = getResultHandler();
					if (resultHandler == null) {
						resultHandler = new J2EEResultAdapter();
					}
					resultHandler.invokeException(request, response, e,paramResultData);
				}
			} catch (Exception e2) {
				// If exception handling itself fails, the original exception is rethrown unchanged
				// when it is a ServletException or IOException and wrapped otherwise; e2 is
				// dropped.
				if (e instanceof ServletException) {
					throw (ServletException) e;
				} else if (e instanceof IOException) {
					throw (IOException) e;
				}
				throw new ServletException(e);
			}
		} finally {
			Object resultData = paramResultData == null ? null : paramResultData.getResultData();
			// The exact-class check leaves subclasses of MapParameters out.
			if (resultData != null && resultData.getClass() == MapParameters.class) {
				MapParameters.offer((MapParameters) resultData);
			}
			MapUtil.offerHashMap(result);
		}
	}
	
	/**
	 * For callers that already know method and parameters: skips the ParametersHandler and fixes
	 * status 200 and msg "true".
	 */
	default public void doAction(ServletRequest request, ServletResponse response,Object service,String method,Object parameters,String contentType)
			throws ServletException, IOException {
		getJ2EEContext().initial(request, response);
		ParamResultData<Object> paramResultData = ParamResultData.newInstance(parameters,method,contentType,request,response,200,"true");
		J2EEContext.setParameters(parameters);
		Object result = null;
		try {
			result = invokeService(service,paramResultData);
			
			// 处理结果
			if(invokeResult(request, response, result,paramResultData)) {
				// 获取结果处理模块
				J2EEResultInvoker resultHandler = getResultHandler();
				if (resultHandler == null) {
					resultHandler = DEFAULT_RESULT_INVOKER;
				}
				resultHandler.invokeResult(request, response, result,paramResultData);
			}
		} catch (Exception e) {
			try {
				if(invokeException(request, response, e,paramResultData)) {
					// 获取异常处理模块
					J2EEResultInvoker resultHandler = getResultHandler();
					if (resultHandler == null) {
						resultHandler = new J2EEResultAdapter();
					}
					resultHandler.invokeException(request, response, e,paramResultData);
				}
			} catch (Exception e2) {
				if (e instanceof ServletException) {
					throw (ServletException) e;
				} else if (e instanceof IOException) {
					throw (IOException) e;
				}
				throw new ServletException(e);
			}
		} finally {
			// paramResultData is built above and cannot be null here.
			Object resultData = paramResultData.getResultData();
			if (resultData != null && resultData.getClass() == MapParameters.class) {
				MapParameters.offer((MapParameters) resultData);
			}
			MapUtil.offerHashMap(result);
		}
	}
	
	default public ParamResultData<?> createParamResultData(ServletRequest request,ServletResponse response) {
		getJ2EEContext().initial(request, response);
		ParametersHandler<Object> paramResultHandler = getParametersHandler();
		if (paramResultHandler == null) {
			LogTool.log("Can not get request parameters,because the ParametersHandler is null.", 2);
			return null;
		}
		return paramResultHandler.initial(request, response);
	}
	
	public Object getService();
	
	public <T> ParametersHandler<T> getParametersHandler();
	
	default public J2EEContext getJ2EEContext() {
		return DEFAULT_CONTEXT;
	}

	default public J2EEResultInvoker getResultHandler() {
		return null;
	}
	
	/**
	 * @return 是否继续
	 */
	default public boolean invokeException(ServletRequest request, ServletResponse response,Exception e,ParamResultData<?> paramResultData) throws Exception {
		// Logs and returns true, so the result handler still writes the error response.
		e.printStackTrace();
		LogTool.log("Exception message : " + e.getLocalizedMessage(), 2);
		return true;
	}
	
	/**
	 * @return 是否继续
	 */
	default public boolean invokeResult(ServletRequest request, ServletResponse res,Object result,ParamResultData<?> paramResultData) throws Exception {
		// Returning true lets the result handler render the result.
		return true;
	}

}
