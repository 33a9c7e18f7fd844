package org.caldedex.util.sql.hkf;

import java.util.List;
import java.util.Map;

/**
 * HKF的解析工具定义<br>
 */
public interface HKFAnalyze {
	
	/**
	 * Splits comma-separated table text into entries, then resolves them like the list overload.
	 */
	List<Map<String,Object>> getTables(String databaseId,String sql);
	
	
	List<Map<String,Object>> getTables(String databaseId,List<?> list);
	
	/**
	 * 解析字段<br>
	 * @param databaseId
	 * @param columns
	 * @param forceType 0 - 正常模式<br>
	 * 					1 - 强制全查模式<br>
	 * 					2 - 智能区分select<br>
	 */
	public void analyzeColumns(String databaseId,List<Map<String,Object>> tables,
			List<Map<String,Object>> columns,int forceType);
}
