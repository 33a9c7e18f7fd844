/*
 * Keeps a running average of the non-null values seen so far and rounds it to the given scale
 * after each value.
 */
package org.caldedex.tool.function;

import org.caldedex.tool.NumberTool;

/**
 * 聚合函数：平均值方法<br>
 * averge()
 * 
 */
public class Averge extends AbstractAggregateFunction {
	private int count = 0;
	private double sum = 0;
	private int scale = 0;

	public Averge(int scale) {
		this.scale = scale;
	}

	@Override
	public String getId() {
		return "averge";
	}

	@Override
	public Double getResult() {
		// A null value is not counted; with no values yet 0.0/0 is NaN and is returned unrounded.
		if (data == null) {
			double d = sum / count;// 获取平均值

			return count == 0 ? d : NumberTool.scale(d, this.scale).doubleValue();
		}
		sum = (Double) NumberTool.plus(sum, data);
		count++;
		// Values 1 and 2 give sum 3, count 2, average 1.5.
		double averge = sum / count;
		averge = NumberTool.scale(averge, this.scale).doubleValue();
		return (Double) averge;
	}
}
