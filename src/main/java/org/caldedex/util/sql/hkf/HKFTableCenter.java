/*
 * Single table registry for HKF, created eagerly; getTClass tells the DatabaseBasic base that its
 * beans are HKFTableBean.
 */
package org.caldedex.util.sql.hkf;

import org.caldedex.util.DatabaseBasic;

/**
 * HKF表信息中心，只允许存在一个实例<br>
 */
public class HKFTableCenter extends DatabaseBasic<HKFTableBean>{
	
	private static final HKFTableCenter instance = new HKFTableCenter();
	
	/**
	 * @return 获取实例
	 */
	public static synchronized HKFTableCenter getInstance(){
		return instance;
	}
	
	/**
	 * Private, so getInstance stays the only way to reach the registry.
	 */
	private HKFTableCenter(){
	}
	
	/**
	 * @return DBTableBeanClass实现类
	 */
	@Override
	public Class<HKFTableBean> getTClass(){
		return HKFTableBean.class;
	}
}
