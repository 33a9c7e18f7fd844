package org.caldedex.sql;

import java.util.Map;

import org.caldedex.lang.HKFJson;
import org.caldedex.lang.HKFType;
import org.caldedex.lang.StringValuable;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.util.runnable.DataProcedure;

/**
 * 数据库执行数据处理接口
 */
public interface SqlDataProcedure extends DataProcedure<ExecResult<?>>, StringValuable, HKFJson,HKFType {
	/**
	 * 设置id
	 * @param id
	 */
	void setId(String id);
	
	/**
	 * 额外的参数，用于与 {@link DataProcedure#setParameters(java.util.Map)}的参数做区分
	 * @param param2
	 */
	void setParam2(Map<String, Object> param2);
}
