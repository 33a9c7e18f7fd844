package org.caldedex.tool.function;

import org.caldedex.lang.IdIndex;

/**
 * 聚合函数<br>
 *
 */
public interface AggregateFunction extends IdIndex,Cloneable {
	/**
	 * 返回对象计算结果
	 * @return
	 */
	public Object getResult();
	/**
	 * 复制聚合函数对象
	 * @return
	 */
	public AggregateFunction clone();
	/**
	 * 该聚合函数是否去重<br>
	 * 
	 * @return
	 */
	public boolean isDistinct();
	/**
	 * 设置该聚合函数是否去重<br>
	 * @param distinct 是否去重
	 */
	public void setDistinct(boolean distinct);
	/**
	 * 追加一个数据
	 * @param data
	 */
	public void append(Object data);
}
