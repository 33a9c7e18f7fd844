package org.caldedex.util.runnable;

import org.caldedex.lang.HKFParameters;
import org.caldedex.lang.IdIndex;
import org.caldedex.lang.ResultData;
import org.caldedex.lang.StringValuable;
import org.caldedex.log.LogResource;

/**
 * 带结果的行程基础
 * 
 * 一般用于调用的服务或行程：
 * 
 * 作用：增加获取返回数据的接口，以及获取简单描述（String类型）
 * 
 * 在异步执行或方法中调用时，调用方获取到的返回值是一个clone的行程新对象，<br/>
 * 通过修改这个新对象的执行结果不会影响数据中心或类中的行程对象。
 *  
 * @param <T> 结果类型
 * 
 * @see HKFParameters 包含参数
 * @see StringValuable 包含简单描述
 * @see Runnable 支持多线程
 * @see Cloneable 支持克隆
 * @see ResultData 包含执行结果
 */
public interface DataProcedure<T> extends IdIndex, HKFParameters<Object>, StringValuable, Runnable, Cloneable, ResultData<T>,
		LogResource {
	/**
	 * Narrowed to public and to this type so a stored procedure can be copied and run without
	 * touching the registered instance.
	 */
	public DataProcedure<T> clone();
}
