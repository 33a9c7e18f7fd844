/*
 * Evaluates an OGNL expression against a row map, used as both root and context, and returns null
 * on null input or failed evaluation.
 */
package org.caldedex.tool.function;

import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

/**
 * 保险代码，当ognl项目不存在时使用
 * 
 *
 */
public class OgnlTool {
	public static Object getValue(Map<?, ?> map, String expression) {
		if(map == null || expression == null) {
			return null;
		}
		try {
			return Ognl.getValue(expression, map, map);
		} catch (OgnlException e) {
			e.printStackTrace();
		} catch(NoClassDefFoundError ncde) {
			return null;
		}
		return (Object)null;
		
	}
}
