/*
 * Contract for building an update statement from column maps, with the result returned as a map.
 */
package org.caldedex.util.sql.hkf;

import java.util.List;
import java.util.Map;

public interface HKFUpdateCreater {
	/**
	 * 创建更新语句<br>
	 */
	public Map<String,Object> createSql(List<Map<String,Object>> list,String type,int valueParam);
}
