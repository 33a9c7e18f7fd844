/*
 * Mutable action bean that holds an id and a data-access object. Both start as null and change
 * only through their setters.
 */
package org.caldedex.mvc.lang.entity;

import org.caldedex.mvc.lang.MVCAction;
import org.caldedex.mvc.lang.MVCDao;

/**
 * 默认的Action: 有id和数据访问对象
 */
public class DefaultMVCAction implements MVCAction {

	private String id;
	private MVCDao<?> dao;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public MVCDao<?> getDao() {
		return dao;
	}

	@Override
	public void setDao(MVCDao<?> dao) {
		this.dao = dao;
	}
}
