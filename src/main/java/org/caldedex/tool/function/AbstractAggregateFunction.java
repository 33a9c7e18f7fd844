/*
 * Base class for aggregate functions: `append` stores the latest value in `data` for a subclass's
 * `getResult` to read. When distinct is on, values already seen are kept in a list and a repeat
 * clears `data` to null. `clone` copies that list so each copy tracks repeats on its own.
 */
package org.caldedex.tool.function;

import java.util.ArrayList;
import java.util.List;

import org.caldedex.tool.ObjectTool;

/**
 * 聚合函数
 *
 */
public abstract class AbstractAggregateFunction implements AggregateFunction{
	/**
	 * 当前追加的数据
	 */
	protected Object data;
	/**
	 * 是否去重
	 */
	protected boolean disinct;
	/**
	 * 已出现的值[如果disinct 为 true]
	 */
	protected List<Object> distinctList;
	
	@Override
	public AggregateFunction clone(){
		try {
			// `super.clone` is shallow; without the new list the clone and the original would
			// share one seen-values list.
			AbstractAggregateFunction f = (AbstractAggregateFunction)super.clone();
			if(f.distinctList != null)
				f.distinctList = new ArrayList<>(f.distinctList);
			return f;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean isDistinct() {
		return disinct;
	}

	@Override
	public void setDistinct(boolean disinct) {
		this.disinct = disinct;
	}

	/**
	 * 如果 distinct == true ，验证是否已经存在和 data 相等的值，已存在则 data 置为 null<br>
	 */
	@Override
	public void append(Object data) {
		if(disinct){
			if(distinctList==null)
				distinctList = new ArrayList<>();
			// A null is stored as `data` but never added to the list, so every null passes
			// through.
			this.data = data;
			// null 不参与去重
			if(data == null)
				return;
			// Linear scan with `ObjectTool.equals`: appending 3, 5, 3 leaves `data` as 3, then 5,
			// then null.
			for(Object o : distinctList){
				if(ObjectTool.equals(o, (data))){
					this.data = null;
					return;
				}
			}
			distinctList.add(data);
			this.data = data;
			return;
		}
		this.data = data;
	}

	@Override
	public String toString() {
		return "AbstractAggregateFunction [data=" + data + ", disinct=" + disinct + ", distinctList=" + distinctList
				+ "]";
	}
	
}
