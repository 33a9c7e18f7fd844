/*
 * Tracks the largest non-null value using ObjectTool.compare; the first value seeds it and nulls
 * leave it unchanged.
 */
package org.caldedex.tool.function;

import org.caldedex.tool.ObjectTool;

/**
 * 聚合函数：最大值方法<br>
 * max()
 * 
 */
public class Max extends AbstractAggregateFunction{
	private Object result = null;
	@Override
	public String getId() {
		return "max";
	}

	@Override
	public Object getResult() {
		if (data == null) {
			return result;
		}

		if (result == null) {
			result = data;
			return result;
		}

		int i = ObjectTool.compare(result, data);

		// On a tie the earlier value is kept.
		if (i >= 0) {
			return result;
		} else {
			result = data;
			return result;
		}

	}
}
