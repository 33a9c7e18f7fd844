/*
 * Keeps a running sum of the appended values and rescales it after each step.
 */
package org.caldedex.tool.function;

import org.caldedex.tool.NumberTool;

/**
 * 聚合函数：求和方法<br>
 * sum()
 * 
 */
public class Sum extends AbstractAggregateFunction{
	private Number ori;
	private int scale;
	
	public Sum(int scale){
		this.scale = scale;
	}
	
	@Override
	public String getId() {
		return "sum";
	}

	@Override
	public Number getResult() {
		// Each call adds data again, so it must run once per appended value.
		ori = NumberTool.plus(ori, data);
		ori = NumberTool.scale(ori, this.scale);
		return ori;
	}

}
