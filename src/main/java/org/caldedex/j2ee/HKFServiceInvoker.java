/*
 * Calls the method named in a ParamResultData on the service through ClassTool.invoke, passing the
 * result data as the argument. A null service, a null ParamResultData or a negative status raises
 * RuntimeException before the call, and any exception from the call itself is wrapped in a
 * RuntimeException.
 */
package org.caldedex.j2ee;

import org.caldedex.log.LogTool;
import org.caldedex.tool.ClassTool;

public interface HKFServiceInvoker {
	
	/**
	 * 实际上是完成这个调用 ---- service.method(paramResultData.getResultData());
	 * @param service	服务实例
	 * @param paramResultData	参数结果集
	 * @return 服务方法的返回值
	 */
	default public Object invokeService(Object service,ParamResultData<?> paramResultData) {
		if (service == null) {
			LogTool.log(getClass().getName() + ".doAction with Exception,the service is null!", 2);
			throw new RuntimeException("The service is null.");
		}
		if (paramResultData == null) {
			throw new RuntimeException("The parametersHandler is null.");
		}
		// A negative status stops the call, with the message taken from the ParamResultData.
		if (paramResultData.getStatus() < 0)
			throw new RuntimeException("Invalid parameter status : " + paramResultData.getMessage());
		Object result;
		LogTool.log(getClass().getName() + ".doAction.parameters = " + paramResultData.getResultData(), 6);
		try {
			result = ClassTool.invoke(service, paramResultData.getMethod(), paramResultData.getResultData());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result;
	}	

}
