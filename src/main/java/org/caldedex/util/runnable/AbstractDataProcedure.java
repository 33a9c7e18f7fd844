/*
 * Base for procedures that carry parameters (from DefaultHKFParameters), a result value, a string
 * tag and a log resource name; subclasses provide run() and store their output through
 * setResultData.
 */
package org.caldedex.util.runnable;

import org.caldedex.lang.entity.DefaultHKFParameters;

/**
 * 该抽象类所代表的是一个基础的行程，主要包括
 *  - 基本参数
 *  - 返回数据
 *  - 字符串标志
 *  
 * @param <T> 返回数据类型
 */
public abstract class AbstractDataProcedure<T> extends DefaultHKFParameters<Object> implements DataProcedure<T> {
	private String resource;
	protected T resultData;
	private String stringValue;

	/**
	 * {@inheritDoc}
	 */
	public T getResultData() {
		return resultData;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setResultData(Object t) {
		// The cast is unchecked and erased at runtime, so a value of the wrong type is stored
		// without error and only fails where a caller reads it as T.
		this.resultData = (T) t;
	}

	/**
	 * 获得字符串标志
	 * 
	 * @return 字符串标志
	 */
	public final String getStringValue() {
		return stringValue;
	}

	/**
	 * 设置该行程的标志
	 * 
	 * @param stringValue [字符串标志]
	 */
	protected final void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	/**
	 * 克隆，非深克隆
	 * 
	 * @return 该对象的浅克隆对象
	 */
	public AbstractDataProcedure<T> clone() {
		try {
			// Shallow copy: the clone shares the same resultData object and any other referenced
			// fields with the original.
			return (AbstractDataProcedure<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getResource() {
		return resource;
	}

	@Override
	public void setResource(String resource) {
		this.resource=resource;
	}
}
