package org.caldedex.lang;

import java.util.Map;

/**
 * 根据对象名称，即可获得对象的工厂 <BR>
 * 可依赖于其他因子的工厂
 * @param <T>
 */
public interface HKFObjectFactory<T> {
	/**
	 * 通过给出的参数，返回后续的对象
	 * @param objectName
	 * @param parameters
	 * @return
	 */
	T createObject(String objectName, Map<String,Object> parameters);
}
