package org.caldedex.mvc.lang.entity;

import org.caldedex.lang.ViewBean;

/**
 * Holds one data table of any type. Subclasses add metadata around it.
 */
public class DefaultViewBean<T extends Object> implements ViewBean<T> {

	// 数据表
	private T table;

	/**
	 * @return the table
	 */
	@Override
	public T getTable() {
		return table;
	}

	/**
	 * @param table
	 *            the table to set
	 */
	public void setTable(T table) {
		this.table = table;
	}

}
