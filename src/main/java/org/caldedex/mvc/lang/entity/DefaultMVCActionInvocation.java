/*
 * Runs one request's action behind the config's interceptors, then calls the configured method on
 * the action object by reflection and turns its return value into a result code. init must come
 * first. It fixes the proxy, takes an iterator over the interceptors, and builds the action from
 * the config's class, using the mvcCore factory or plain reflection, then fills its bean values
 * from request attributes. Each invoke call consumes the next interceptor; once none remain, the
 * action runs once and later calls return the stored code. When that code names a configured
 * result, the result's parameters and the action's bean values are copied into request attributes,
 * and the result is put in MVCContext.
 */
package org.caldedex.mvc.lang.entity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.HKFObjectFactory;
import org.caldedex.mvc.ActionContext;
import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.lang.MVCActionInvocation;
import org.caldedex.mvc.lang.MVCActionProxy;
import org.caldedex.mvc.lang.MVCConfig;
import org.caldedex.mvc.lang.MVCCoreBean;
import org.caldedex.mvc.lang.MVCIntercept;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.tool.ClassTool;
import org.caldedex.log.LogTool;
import org.caldedex.tool.StringTool;
import org.caldedex.util.JsonFileObjectFactory;

public class DefaultMVCActionInvocation implements MVCActionInvocation {

	/**
	 * Set only when the action itself runs, not when an interceptor runs; after that, invoke just
	 * returns resultCode.
	 */
	private boolean excute = false;

	private String resultCode; // 结果码

	/**
	 * Built in init; null if no class is configured or creation failed.
	 */
	private Object viewAction;

	/**
	 * Shared cursor: each invoke, including a nested call from an interceptor, advances it by one.
	 */
	private Iterator<MVCIntercept> intercepts;

	private MVCActionProxy proxy;

	/**
	 * Must be called before invoke; proxy.getConfig() must be non-null here, otherwise this
	 * throws.
	 */
	public void init(final MVCActionProxy proxy) {
		this.proxy = proxy;
		List<MVCIntercept> intercept = proxy.getConfig().getIntercepts();
		intercepts = intercept.iterator();
		viewAction = createViewAction();
	}

	@Override
	public String invoke() {
		if (isExecuted()) {
			return resultCode; // 这个return有可能在invoke之前
		} else {
			// With DefaultMVCConfig's single interceptor, the first invoke hands this object to
			// it; if the interceptor calls invoke again, the iterator is exhausted and the action
			// runs.
			if (intercepts.hasNext()) {
				MVCIntercept intercept = intercepts.next();
				// The interceptor's return value becomes the result code, overwriting any code the
				// nested invoke stored.
				resultCode = intercept.intercept(this);
			} else {
				// Set before the action runs, so later invoke calls return the stored code and
				// never run the action twice.
				excute = true;
				resultCode = invokeActionOnly();
			}
			return resultCode;
		}
	}

	/**
	 * After logging, returns null when no class is configured or when reflection cannot load or
	 * instantiate the class.
	 */
	private Object createViewAction() {
		String str = proxy.getConfig().getViewActionClass();
		if (str == null) {
			LogTool.log("Can not find a object : namespace = " + proxy.getNamespace() + ",actionName = "
					+ proxy.getActionName(), LogTool.EXCEPTION);
			return null;
		}
		Object action = null;
		Map<String, Object> members = proxy.getConfig().getParameters();
		// MVCContext must hold an MVCCoreBean under "mvcCore", otherwise the cast or the call
		// fails.
		HKFObjectFactory<Object> oo = ((MVCCoreBean) MVCContext.get("mvcCore")).getActionFactory();
		// Without a factory, the class is loaded and built by reflection with the configured
		// parameters; with one, the factory builds it from the class string and the same
		// parameters.
		if (oo == null) {
			Class<?> c = ClassTool.getClass(str, null);
			if (c == null) {
				LogTool.log("Can not create ViewAction,can not found class with class-str : " + str, LogTool.ERROR);
				return null;
			}
			action = ClassTool.newInstance(c, members, false);
			if (action == null) {
				LogTool.log("Can not create ViewAction,can not create new instance with class-str : " + str,
						LogTool.ERROR);
				return null;
			}
		} else {
			action = oo.createObject(str, members);
		}
		// Request attributes are copied onto matching bean properties of the action; ActionContext
		// must hold a request under "request".
		MVCRequest request = (MVCRequest) ActionContext.get("request");
		ClassTool.setBeanValues(action, request.getAttributes());
		return action;
	}

	/**
	 * Calls the configured method, if there is one, and maps its return value to a result code.
	 */
	private String invokeActionOnly() {
		String methodName = proxy.getMethodName();
		Object viewAction = getViewAction();
		// A null action yields a null code.
		if (viewAction == null) {
			LogTool.log("Action is null!", LogTool.EXCEPTION);
			return null;
		}
		MVCConfig config = proxy.getConfig();
		// 执行方法
		if (methodName != null) {
			// With no method name the call is skipped, and resultCode keeps its current value,
			// which is null on the first pass.
			Object value = null;
			try {
				value = ClassTool.invoke(viewAction, methodName);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (value == null) {
				resultCode = null; // 这里为了避免相同的方法，如果是void，应保证返回null;
			} else {
				resultCode = StringTool.getString(value);
			}
		}
		if (resultCode != null) {
			// Action results replace global results of the same code in DefaultMVCConfig; if
			// nothing matches, the request is left untouched.
			DefaultMVCResult result = config.getResult(resultCode);
			if (result != null) {
				Map<String, Object> actionMembers = ClassTool.getBeanValues(viewAction);
				MVCRequest request = (MVCRequest) ActionContext.get("request");
				// Result parameters are written first and action bean values second, so for a
				// shared name the bean value is the last one set.
				putResultAttrebute(request, result.getParameters());
				putAttribute(request, actionMembers);
				// Publishes the matched result in MVCContext under "result".
				MVCContext.put("result", result);
			}
		}
		LogTool.log("invokeActionOnly result : actionName = " + proxy.getActionName() + ",method = "
				+ proxy.getMethodName() + ",resultCode = " + resultCode, LogTool.INFO);
		return resultCode;
	}

	@Override
	public Object getViewAction() {
		return viewAction;
	}

	private boolean isExecuted() {
		return excute;
	}

	private final void putResultAttrebute(MVCRequest request, Map<String, Object> map) {
		// A null map or request writes nothing.
		if (map == null || request == null)
			return;
		for (Map.Entry<String, Object> enter : map.entrySet()) {
			// Each value is passed through JsonFileObjectFactory.getMemberMapValue; null results
			// are skipped rather than stored.
			Object value = JsonFileObjectFactory.getMemberMapValue(enter.getValue());
			if (value != null) {
				request.setAttribute(enter.getKey(), value);
			}
		}
	}

	private final void putAttribute(MVCRequest request, Map<String, Object> map) {
		if (map == null || request == null)
			return;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Only non-null bean values reach setAttribute.
			if (value != null) {
				request.setAttribute(entry.getKey(), value);
			}
		}
	}

}
