package org.caldedex.sql.hkf;

import java.util.List;
import java.util.Map;

/**
 * Implemented per database: resolves table lists or comma-separated table text into table maps,
 * then sets column types from those tables.
 */
public interface HKFAnalyze {
	/**
	 * 根据tableCode和tableRefCode获取对应的table
	 * 
	 * @param databaseId
	 * @param tables
	 * @return List,值是Map集合,存放的是table的相关信息
	 */
	public List<Map<String, Object>> getTables(String databaseId, List<?> tables);

	/**
	 * 获取文本中包含的table信息
	 * 
	 * @param databaseId
	 * @param tableText
	 * @return List,值是Map集合,存放的是table的相关信息
	 */
	public List<Map<String, Object>> getTables(String databaseId, String tableText);

	/**
	 * 根据SQL中使用的字段设置column的type
	 * 
	 * @param databaseId
	 * @param tables
	 * @param columns
	 * @param forceType
	 *            =0--已有type或名称为表达式的字段跳过; =2--action为select的字段跳过
	 */
	public void analyzeColumns(String databaseId, List<Map<String, Object>> tables, List<Map<String, Object>> columns,
			int forceType);

}
