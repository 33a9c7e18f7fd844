/*
 * Turns a servlet request into a parameter map, derives a method name from the URI and a response
 * content type, and passes all of them to the subclass's createResultData to build the typed data.
 * The map is read from a multipart body, form parameters or a JSON body depending on the request's
 * content type. The current thread's J2EEContext scopes are then added under fixed keys, so
 * J2EEContext.initial must run on the same thread first. initial then reads status and msg from
 * the map and passes the map to MapUtil.offerHashMap.
 */
package org.caldedex.j2ee;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.caldedex.log.LogTool;
import org.caldedex.net.MultReader;
import org.caldedex.net.MultReaderParam;
import org.caldedex.tool.InputStreamTool;
import org.caldedex.tool.StringAnalyzeTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.tool.json.JsonReader;

public abstract class AbstractParametersHandler<T> implements ParametersHandler<T> {
	
	/**
	 * Method name used when the URI yields an empty name.
	 */
	protected String defaultMethod = "queryList";
	/**
	 * Fallback response type when neither the Response-ContentType header nor a contentType
	 * parameter is given.
	 */
	protected String contentType = "application/json";
	
	/**
	 * Supplies per-request multipart settings; getFileUpload reloads it through its getter, so an
	 * overriding getter wins over the setter.
	 */
	protected J2EEMultReaderParamHandler paramHandler;
	private MultReader multReader;

	@SuppressWarnings("unchecked")
	@Override
	public ParamResultData<T> initial(ServletRequest request, ServletResponse response) {
		Map<String, Object> parameters = createParameterMap(request, response);
		String requestURI = getRequestURI(request);
		String method = getMethod(requestURI);
		String contentType = getContentType(parameters, request);
		T resultData = createResultData(parameters, requestURI, method, contentType);
		
		// Defaults are 200 and "true" unless the parameters carry status or msg keys.
		int status = MapTool.getInt(parameters,"status",200);
		String msg = MapTool.getString(parameters,"msg","true");
		MapUtil.offerHashMap(parameters);
		return ParamResultData.newInstance(resultData, method, contentType, request, response, status, msg);
	}

	protected Map<String, Object> createParameterMap(ServletRequest request, ServletResponse response) {
		String contentType = request.getContentType();
		// Null becomes "" so the boundary lookup and startsWith never see null.
		if (contentType == null)
			contentType = "";
		String boundary = MultReader.getBoundaryFormContentType(contentType);
		Map<String, Object> result;
		if (boundary != null) {
			result = getFileUpload(request, boundary);
		} else if(!contentType.startsWith("application/json")){
			@SuppressWarnings("unchecked")
			Map<String, String[]> parameterMaps = request.getParameterMap();
			result = MapUtil.popHashMap();
			
			for (Map.Entry<String, String[]> entry : parameterMaps.entrySet()) {
				String[] values = entry.getValue();
				// Repeated names keep the whole array, a single value is kept only when non-blank,
				// and empty arrays are dropped; "?a=1&a=2&b= " gives a -> ["1","2"] and no b.
				if (values.length > 1) {
					result.put(entry.getKey(), values);
				} else if (values.length == 1 && values[0] != null && !"".equals(values[0].trim()))
					result.put(entry.getKey(), values[0]);
			}
		}else{ //  如果是 json 格式
			Object resultObj = null;
			try {
				// An IOException leaves resultObj null, which the check below treats as invalid
				// input.
				resultObj = JsonReader.get(request.getInputStream(),request.getCharacterEncoding());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A JSON array or scalar body is rejected the same way as unreadable input.
			if(resultObj == null || !(resultObj instanceof Map)){
				LogTool.log("Can not read as json-map. ",2);
				result = MapUtil.popHashMap(-1,"invalid parameter");
			}else{
				result = (Map<String, Object>)resultObj;
			}
		}
		 
		// These keys overwrite any request parameters with the same names.
		result.put("application_scope", J2EEContext.getApplicationScope());
		result.put("session_scope", J2EEContext.getSessionScope());
		result.put("cookies_scope", J2EEContext.getCookieScope());
		result.put("header", J2EEContext.getHeader());
		return result;
	}

	protected abstract T createResultData(Map<String, Object> parameters, String requestURI, String method,
			String contentType);

	public String getMethod(String requestURI) {
		String method = StringAnalyzeTool.getLastBetween(requestURI, "/", ".");
		// The fallback applies when nothing lies between the last "/" and ".".
		return (method.length() == 0 ? defaultMethod : method);
	}

	protected String getRequestURI(ServletRequest request) {
		if (request instanceof HttpServletRequest) {
			return ((HttpServletRequest) request).getRequestURI();
		}
		// Non-HTTP requests get an empty URI and so the default method.
		return "";
	}

	/**
	 * Order of precedence: the Response-ContentType header, then the contentType parameter, then
	 * the configured field.
	 */
	protected String getContentType(Map<String, Object> parameters, ServletRequest request) {
		String api = null;
		if (request instanceof HttpServletRequest) {
			api = ((HttpServletRequest) request).getHeader("Response-ContentType");
			if (api != null)
				return api;
		}
		api = MapTool.getString(parameters, "contentType");
		if(api.length() == 0)
			return contentType;
		return api;
	}

	protected Map<String, Object> getFileUpload(ServletRequest request, String boundary) {
		MultReader mr = getMultReader();
		// The cast requires an HttpServletRequest on both the MultReader path and the Part path.
		HttpServletRequest req = (HttpServletRequest) request;
		// With a MultReader the body goes through it; a failure yields an empty map, to which the
		// scope entries are still added afterwards.
		if (mr != null) {
			try {
				paramHandler = getMultReaderParamHandler();
				MultReaderParam multReaderParam = paramHandler == null ? null : paramHandler.getMultReaderParam(request);
				return mr.getParameterMap(request.getInputStream(), boundary, multReaderParam);
			} catch (Exception e) {
				e.printStackTrace();
				LogTool.log("Can not build request-Map with multipart/form-data;invalid input data or other exception.",
						2);
				return new HashMap<String, Object>();
			}
		}
		
		Map<String, Object> result = new HashMap<String, Object>();
		String encoding = req.getCharacterEncoding();
		// Text parts decode as UTF-8 when the request declares no encoding.
		if (encoding == null) encoding = "UTF-8";
		try {
			// 使用Part接口读取上传的文件内容
			Collection<Part> parts = req.getParts(); // 获取所有的Part
			for (Part part : parts) {
				String contentType = part.getContentType(); // 有ContentType的按字节保存，否则按字符串保存
				if (contentType != null) {
					byte[] b = InputStreamTool.getBytes(part.getInputStream());
					MapTool.put2(result, part.getName(), b);
				} else {
					byte[] b = InputStreamTool.getBytes(part.getInputStream());
					MapTool.put2(result, part.getName(), new String(b, encoding));
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected MultReader getMultReader() {
		return multReader;
	}

	public J2EEMultReaderParamHandler getMultReaderParamHandler() {
		return paramHandler;
	}
	public void setMultReaderParamHandler(J2EEMultReaderParamHandler handler) {
		this.paramHandler = handler;
	}
	
	public void setMultReader(MultReader multReader) {
		this.multReader = multReader;
	}

	public void setDefaultMethod(String defaultMethod) {
		this.defaultMethod = defaultMethod;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
}
