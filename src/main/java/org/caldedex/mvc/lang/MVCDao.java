/*
 * Data-access contract for actions. Each operation takes a parameter map; a query returns a table
 * view, and an insert or update returns an execution result.
 */
package org.caldedex.mvc.lang;

import java.util.Map;

import org.caldedex.lang.TableViewBean;
import org.caldedex.lang.entity.ExecResult;

/**
 * Action使用的数据访问接口: 查询,新增,修改
 */
public interface MVCDao<T> {

	TableViewBean<T> doQuery(Map<String, Object> parameters) throws Exception;

	ExecResult<?> doInsert(Map<String, Object> parameters) throws Exception;

	ExecResult<?> doUpdate(Map<String, Object> parameters) throws Exception;
}
