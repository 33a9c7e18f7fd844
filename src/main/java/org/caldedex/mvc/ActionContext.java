/*
 * Static per-thread key/value store. put and get act on the calling thread's own map, and clear
 * discards that map, so the next call starts with an empty one.
 */
package org.caldedex.mvc;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次请求的Action上下文(request, response, proxy),每个线程一份
 */
public class ActionContext {
	private static final ThreadLocal<Map<String, Object>> tlMap = ThreadLocal.withInitial(HashMap::new);

	public static void put(String key, Object value) {
		tlMap.get().put(key, value);
	}

	public static Object get(String key) {
		return tlMap.get().get(key);
	}

	/**
	 * 请求结束时清空
	 */
	public static void clear() {
		tlMap.remove();
	}
}
