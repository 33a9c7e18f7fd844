/*
 * Gives each thread its own key-value map through a ThreadLocal, created on the first put; MVCCore
 * uses it to pass request, response and result between filters and itself.
 */
package org.caldedex.mvc;

import java.util.HashMap;
import java.util.Map;

/**
 * MVC上下文对象
 */
public class MVCContext {
	/** context对象 */
	private static ThreadLocal<Map<String, Object>> tlMap = new ThreadLocal<Map<String, Object>>();

	/**
	 * 向地图中推入键值映射
	 * @param key
	 * @param value
	 */
	public static void put(String key, Object value) {
		Map<String,Object> map=tlMap.get();
		if(map==null){
			map=new HashMap<String,Object>();
			tlMap.set(map);
		}
		
		map.put(key, value);
	}

	/**
	 * 获取值
	 * @param key
	 * @return
	 */
	public static Object get(String key) {
		Map<String,Object> map=tlMap.get();
		if(map==null){
			// No put has happened on this thread yet, so every key reads as null.
			return null;
		}
		
		return map.get(key);
	}
}
