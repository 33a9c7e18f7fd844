package org.caldedex.util.sql;

import java.util.Map;

import org.caldedex.lang.HKFJson;
import org.caldedex.lang.HKFType;
import org.caldedex.lang.StringValuable;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.util.runnable.DataProcedure;

/**
 * 数据库操作过程的接口，实现可运行接口，实现可字符化接口
 * 实现id，param2属性并开放设置器
 * 
 */
public interface SqlDataProcedure extends DataProcedure<ExecResult<?>>,StringValuable,HKFJson,HKFType{
	/**
	 * 设置id
	 * @param id id
	 */
	void setId(String id);
	/**
	 * 设置参数2
	 * @param param2 参数2
	 */
	void setParam2(Map<String,Object> param2);
	
}
