/*
 * Static registry for the interceptors and the ApplicationClient that each ApplicationInvocation
 * reads when it is constructed, so both must be set before invocations are created. getIntercepts
 * hands out a fresh iterator on each call, or null when none are set.
 */
package org.caldedex.mvc.app;

import java.util.Collection;
import java.util.Iterator;

import org.caldedex.mvc.lang.MVCIntercept;

/**
 * 应用程序的上下文
 */
public class ApplicationContext {
	/** 拦截器 */
	private static Collection<MVCIntercept> intercepts;
	/** 后台应用客户端 */
	private static ApplicationClient client;
	
	/**
	 * @return 获取拦截器
	 */
	public static Iterator<MVCIntercept> getIntercepts() {
		if(intercepts==null)
			return null;
		return intercepts.iterator();
	}

	/**
	 * @param intercepts 设置拦截器
	 */
	public static void setIntercepts(Collection<MVCIntercept> intercepts) {
		ApplicationContext.intercepts = intercepts;
	}
	
	/**
	 * 获取远程连接
	 * @return
	 */
	public static ApplicationClient getClient(){
		return client;
	}

	/**
	 * @param client 设定远程连接
	 */
	public static void setClient(ApplicationClient client) {
		ApplicationContext.client = client;
	}
}
