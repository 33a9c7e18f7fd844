/*
 * Adds the HTTP method, the request and the response to content-typed result data. newInstance
 * returns an anonymous implementation that captures its arguments and returns them unchanged. The
 * exceptions are that a null content type is reported as an empty string and getId always returns
 * null.
 */
package org.caldedex.j2ee;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.caldedex.lang.ContentTypeResultData;

/**
 * {@link ContentTypeResultData} to add {@link HttpServletRequest} and {@link HttpServletResponse}
 * by {@link ParametersHandler} or others dealing in doService of {@link HttpServlet}.
 *
 * @see ContentTypeResultData
 * @see ParametersHandler
 */
public interface ParamResultData<T> extends ContentTypeResultData<T>{

	String getMethod();
	
	ServletRequest getRequest();
	
	ServletResponse getResponse();

	static <T> ParamResultData<T> newInstance(T resultData, String method, String contentType,ServletRequest request,ServletResponse response,int status,String msg) {
		ParamResultData<T> pResultData = new ParamResultData<T>() {
			
			@Override
			public String getMessage() {
				return msg;
			}

			@Override
			public int getStatus() {
				return status;
			}

			@Override
			public T getResultData() {
				return resultData;
			}

			@Override
			public String getContentType() {
				return contentType==null?"":contentType;
			}

			@Override
			public String getMethod() {
				return method;
			}

			@Override
			public String getId() {
				return null;
			}

			@Override
			public ServletRequest getRequest() {
				return request;
			}

			@Override
			public ServletResponse getResponse() {
				return response;
			}
		};
		return pResultData;
	}
}
