/*
 * Contract for turning column maps into a where-clause result map.
 */
package org.caldedex.util.sql.hkf;

import java.util.List;
import java.util.Map;

public interface HKFWhereCreater {
	public Map<String,Object> createWhereSql(List<Map<String,Object>> list);
}
