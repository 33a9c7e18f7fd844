package org.caldedex.util.query_app;

/**
 * 数据查询函数
 * @return 结果为"true" 符合过滤条件
 * @return 结果为"normal" 不符合过滤条件
 */
public interface DataQueryApp {

	/**
	 * 数据查询执行方法
	 * @param queryData 被查询数据
	 * @param whereCondition 过滤条件
	 * @param filterTypes 过滤对象的筛选规则类型
	 * @param queryType 查询类型
	 * @return 结果为"true" 符合过滤条件
	 * @return 结果为"normal" 不符合过滤条件
	 */
	public String queryData(Object queryData, String whereCondition, String filterTypes, String queryType);
}
