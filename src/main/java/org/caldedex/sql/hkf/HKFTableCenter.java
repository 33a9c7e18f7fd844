/*
 * A single shared registry of HKFTableBean entries, keyed by database id and table id, from which
 * MSSqlHKFAnalyze reads table column lists.
 */
package org.caldedex.sql.hkf;

import org.caldedex.util.context.DatabaseBasic;

/**
 * 按数据库存放表的信息
 * 
 *
 */
public class HKFTableCenter extends DatabaseBasic<HKFTableBean> {
	/**
	 * 实例
	 */
	private final static HKFTableCenter instance = new HKFTableCenter();

	public synchronized static HKFTableCenter getInstance() {
		return instance;
	}

	private HKFTableCenter() {

	}

	@Override
	public Class<HKFTableBean> getTClass() {
		return HKFTableBean.class;
	}

}
