/*
 * Wraps one application request as a submit packet and walks it through the registered
 * interceptors before handing it to the client. Each invoke call takes the next interceptor and
 * lets it decide, and an interceptor that calls invoke on this object again advances the chain.
 * When the iterator is exhausted, the packet goes to the client and 'true' is returned.
 * Interceptors and client are read from ApplicationContext at construction; getRessult asks the
 * client for the response to this same packet.
 */
package org.caldedex.mvc.app;

import java.util.Iterator;
import java.util.Map;

import org.caldedex.lang.entity.DefaultMVCSubmitData;
import org.caldedex.mvc.lang.HeadData;
import org.caldedex.mvc.lang.MVCActionInvocation;
import org.caldedex.mvc.lang.MVCIntercept;
import org.caldedex.mvc.lang.MVCSubmitData;
import org.caldedex.mvc.lang.entity.DefaultHeadData;

/**
 * 应用程序封包 <BR>
 * 应用程序封包，则包装了一个应用程序请求，并且放入拦截器中检查与修饰应用程序请求！
 */
public class ApplicationInvocation implements MVCActionInvocation {
	/** 执行标识 */
	private boolean excute = false;
	/** 封包结果 */
	private String resultCode;
	/** 远程连接客户端 */
	private ApplicationClient client;
	/** 提交数据包 */
	private MVCSubmitData<Object, Object> submitData = new DefaultMVCSubmitData<Object, Object>();
	/** 拦截器，每个封包只取一次 */
	private Iterator<MVCIntercept> intercepts = ApplicationContext.getIntercepts();

	/**
	 * 构造器 <BR>
	 * 构造封包，并且提交给拦截器进行相关处理 <br>
	 * @param requestURI 请求的url <font color="red">原则上requestURI，是不允许空的，否则，相关请求出现异常的可能性太高</font>
	 * @param parameters 传递的参数 
	 */
	public ApplicationInvocation(String requestURI, Map<String, Object> parameters) {
		HeadData<Map<String, Object>> reqData = new DefaultHeadData<Map<String, Object>>();
		reqData.setResultData(parameters);
		this.submitData.setRequestData(reqData);
		this.submitData.setRequestURI(requestURI);
		this.client = ApplicationContext.getClient();
	}

	/**
	 * 是否已经执行
	 * @return
	 */
	public boolean isExecuted() {
		return excute;
	}
	
	/**
	 * 调用下一个拦截器。
	 * @return 若有拦截器，返回其结果；否则提交数据并返回"true"
	 */
	@Override
	public String invoke() {
		if(isExecuted())
			return this.resultCode;
		// A null iterator, meaning no interceptors were registered, sends the packet straight
		// away.
		if(intercepts!=null&&intercepts.hasNext()){
			MVCIntercept intercept = intercepts.next();
			this.resultCode=intercept.intercept(this);
			return this.resultCode;
		}
		// 'true' only means the packet was handed to client.submit, not what the server answered.
		this.client.submit(submitData);
		return "true";
	}

	/**
	 * 另一种返回方式，应用程序返回一个结果对象
	 * @return
	 */
	@Override
	public Object getViewAction() {
		return null;
	}
	
	/**
	 * 获取返回结果
	 * @return
	 */
	public Object getRessult(){
		return client.getResponse(submitData);
	}
}
