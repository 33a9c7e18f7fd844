/*
 * Implements DataQueryApp by turning the cell into a string and testing it against the condition
 * with a comparison chosen by queryType, reporting true as "true" and false as "normal".
 */
package org.caldedex.util.query_app;

import org.caldedex.tool.ObjectTool;
import org.caldedex.tool.SortTool;
import org.caldedex.tool.StringAnalyzeTool;
import org.caldedex.tool.StringTool;

public class DefaultDataQueryApp implements DataQueryApp {

	@Override
	public String queryData(Object queryData, String whereCondition, String filterTypes, String queryType){
		String result = null;
		if(compare(queryData, whereCondition, filterTypes, queryType)) {
			result = "true";
		}else {
			result = "normal";
		}
		
		return result;
	}

	/**
	 * "1" tests equality, "11" a prefix, "12" a suffix, "31" cell ≥ condition and "32" cell ≤
	 * condition in SortTool order. Any other value, null included, falls through to like-matching.
	 */
	public boolean compare(Object queryData, String whereCondition, String filterType, String queryType) {
		String[] s = { StringTool.getString(queryData), whereCondition };
		if ("1".equals(queryType)) {
			return ObjectTool.equals(s[0], s[1]);
		} else if ("11".equals(queryType)) {
			return StringAnalyzeTool.startsWith(s[0], s[1]);
		} else if ("12".equals(queryType)) {
			return StringAnalyzeTool.endsWith(s[0], s[1]);
		} else if ("31".equals(queryType)) {
			if (SortTool.compare((Object) s[0], (Object) s[1]) >= 0) {
				return true;
			}
			return false;
		} else if ("32".equals(queryType)) {
			if (SortTool.compare((Object) s[0], (Object) s[1]) <= 0) {
				return true;
			}
			return false;
		} else {
			return StringAnalyzeTool.like(s[0], s[1]);
		}
	}

	
}
