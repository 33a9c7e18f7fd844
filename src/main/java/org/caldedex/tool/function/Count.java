/*
 * Counts non-null values: each getResult adds 1 for a non-null value and 0 for null, so it must
 * run once per value.
 */
package org.caldedex.tool.function;

import org.caldedex.tool.NumberTool;

/**
 * 聚合函数：统计方法<br>
 * count()
 *
 */
public class Count extends AbstractAggregateFunction{
	private Number ori;
	
	@Override
	public String getId() {
		return "count";
	}

	@Override
	public Number getResult() {
		int i = 1;
		if(data == null) {
			i = 0;
		}
		ori = NumberTool.plus(ori, i);
		return ori;
	}

}
