package org.caldedex.sql.hkf;

import java.util.List;
import java.util.Map;

/**
 * Declares one call that maps a list of column maps to a single result map.
 */
public interface HKFWhereCreater {
	public Map<String, Object> createWhereSql(List<Map<String, Object>> columns);
}
