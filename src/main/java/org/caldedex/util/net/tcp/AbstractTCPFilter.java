/*
 * Builds the MVC result a TCP filter hands back. With no exception result set, it is a dispatcher
 * result keyed on the TCPResultObject class name that carries the flag and message. Once
 * setExceptionResult has been called, each call instead returns a new result built from that
 * stored result.
 */
package org.caldedex.util.net.tcp;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.MVCResult;
import org.caldedex.mvc.lang.entity.DefaultMVCFilter;
import org.caldedex.mvc.lang.entity.DefaultMVCResult;
import org.caldedex.tool.collection.MapUtil;

public abstract class AbstractTCPFilter extends DefaultMVCFilter implements TCPFilter {
	private MVCResult exceptionResult;
	
	protected String message;
	protected Integer flag;
	@Override
	public MVCResult getResult(int status) {
		if (exceptionResult == null) {
			String key = TCPResultObject.class.getName();
			Map<String, Object> map = null;
			// Parameters are only filled when both message and flag are set; if either is missing
			// the result carries a null map.
			if (message != null && flag != null) {
				map = new HashMap<String, Object>();
				map.put("flag", flag);
				map.put("msg", message);
			}
			DefaultMVCResult result = new DefaultMVCResult(key, "result", "dispatcher", map);
			return result;
		} else {
			// A fresh result is built on every call, with the stored parameters passed through
			// MapUtil.clone rather than handed over directly.
			return new DefaultMVCResult(exceptionResult.getValue(), exceptionResult.getMethodName(), exceptionResult.getType(), MapUtil.clone(exceptionResult.getParameters()));
		}
	}
	public void setExceptionResult(MVCResult exceptionResult) {
		this.exceptionResult = exceptionResult;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
