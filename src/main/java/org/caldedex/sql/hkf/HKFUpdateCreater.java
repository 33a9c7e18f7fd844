package org.caldedex.sql.hkf;

import java.util.List;
import java.util.Map;

/**
 * Builds SQL for one table from column maps; returnType selects what the returned map holds.
 */
public interface HKFUpdateCreater {
	/**
	 * @param columns
	 * @param tableId     表名
	 * @param returnType  返回类型
	 */
	public Map<String, Object> createSql(List<Map<String, Object>> columns, String tableId, int returnType);
}
