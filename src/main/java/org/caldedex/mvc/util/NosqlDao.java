/*
 * MVC data access that runs named procedures through MSSqlHKFBeanCenter and MSSqlHKFDataProcedure.
 * Each operation is addressed by databaseId plus id with a ".list", ".insert" or ".update" suffix.
 * Every method first checks that the procedure exists, then runs it with the caller's parameters
 * and reads getResultData. doQuery copies paging, counts, order, titles and rows from the
 * TableResult into a DefaultTableViewBean. doInsert and doUpdate return the ExecResult, or null
 * when the procedure is missing. databaseId and id should be set before any call, because they
 * form the lookup key.
 */
package org.caldedex.mvc.util;

import java.util.List;
import java.util.Map;

import org.caldedex.lang.TableViewBean;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.mvc.lang.MVCDao;
import org.caldedex.mvc.lang.entity.DefaultTableViewBean;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.sql.hkf.mssql.MSSqlHKFBeanCenter;
import org.caldedex.sql.hkf.mssql.MSSqlHKFDataProcedure;

public class NosqlDao implements MVCDao<List<Map<String,Object>>> {

	private String databaseId;

	private String id;

	public String getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(String databaseId) {
		this.databaseId = databaseId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public TableViewBean<List<Map<String,Object>>> doQuery(
			Map<String, Object> parameters) throws Exception {
		MSSqlHKFBeanCenter mnbc = MSSqlHKFBeanCenter.getInstance();
		// The bean is returned even when no procedure is found, carrying only the id and the type
		// names set below.
		DefaultTableViewBean<List<Map<String,Object>>> tableBean = new DefaultTableViewBean<List<Map<String,Object>>>();
		tableBean.setId(id);
		tableBean.setContentType("java.util.Map");
		tableBean.setCollectionType("java.util.List");
		// With id "user", the query procedure is looked up as "user.list" in the given database.
		if(mnbc.isExists(databaseId, id+".list")){
			//获取对应数据库中的数据
			MSSqlHKFDataProcedure dp = new MSSqlHKFDataProcedure();
			dp.setDatabaseId(databaseId);
			dp.setId(id+".list");
			dp.setParameters(parameters);
			dp.run();
			TableResult<?> er = (TableResult<?>)dp.getResultData();
			// The order comes from the result's own parameter map, not from the caller's
			// parameters.
			String order = MapTool.getStringNull(er.getParameters(), "order", null);
			tableBean.setCount(er.getCount());
			tableBean.setPage(er.getPage());
			tableBean.setRows(er.getRows());
			tableBean.setPageCount(er.getPageCount());
			tableBean.setPageDivide(er.getPageDivide());
			tableBean.setOrder(order);
			tableBean.setColumnCount(er.getColumnCount());
			tableBean.setRowCount(er.getRowCount());
			// The unchecked cast matches the content and collection type names set on the bean
			// above.
			tableBean.setTable((List<Map<String,Object>>)er.getTable());
			tableBean.setTableTitles(er.getTableTitles());
		}else{
			LogTool.log("NosqlDao can not find sql,databaseId = "+databaseId+",id = "+id+".list", LogTool.EXCEPTION);
		}
		return tableBean;
	}

	@Override
	public ExecResult<?> doInsert(Map<String, Object> parameters)
			throws Exception {
		MSSqlHKFBeanCenter mnbc = MSSqlHKFBeanCenter.getInstance();
		if(mnbc.isExists(databaseId, id+".insert")){
			//获取对应数据库中的数据
			MSSqlHKFDataProcedure dp = new MSSqlHKFDataProcedure();
			dp.setDatabaseId(databaseId);
			dp.setId(id+".insert");
			dp.setParameters(parameters);
			dp.run();
			ExecResult<?> execResult = (ExecResult<?>)dp.getResultData();
			return execResult;
		}else{
			LogTool.log("can not find nosql bean : databaseId = "+databaseId+",id = "+id+".insert", LogTool.EXCEPTION);
			// A missing insert procedure is logged and reported as null rather than thrown.
			return null;
		}
	}

	@Override
	public ExecResult<?> doUpdate(Map<String, Object> parameters)
			throws Exception {
		MSSqlHKFBeanCenter mnbc = MSSqlHKFBeanCenter.getInstance();
		if(mnbc.isExists(databaseId, id+".update")){
			//获取对应数据库中的数据
			MSSqlHKFDataProcedure dp = new MSSqlHKFDataProcedure();
			dp.setDatabaseId(databaseId);
			dp.setId(id+".update");
			dp.setParameters(parameters);
			dp.run();
			// The result's JSON is also written to standard output before it is returned.
			System.out.println(((ExecResult<?>)dp.getResultData()).getJsonString());
			ExecResult<?> execResult = (ExecResult<?>)dp.getResultData();
			return execResult;
		}else{
			LogTool.log("can not find nosql bean : databaseId = "+databaseId+",id = "+id+".insert", LogTool.EXCEPTION);
			return null;
		}
	}

}
