package org.caldedex.lang;

/**
 * 依赖日志的对象
 * 可进行日志注入
 */
public interface HKFLoger {
	/**
	 * 注入日志对象
	 * @param log
	 */
	void setHKFLog(HKFLog log);
	/**
	 * 取得日志对象
	 * @return
	 */
	HKFLog getHKFLog();
}
