/*
 * Queries an external service over HttpClient, sending the parameters as UTF-8 JSON to
 * "/default/<id>!query" at the configured url. Only doQuery contacts the service, while doInsert
 * and doUpdate return null.
 */
package org.caldedex.mvc.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.TableViewBean;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.mvc.lang.MVCDao;
import org.caldedex.mvc.lang.entity.DefaultTableViewBean;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.net.HttpClient;

/**
 * 通过HTTP访问外部API获取数据的MVC Dao实现<br>
 * 业务数据由外部API获取<br>
 */
public class TCPDataDao implements MVCDao<List<Map<String,Object>>> {

	//MVC中的URL地址
	private String url;
	//MVC命令名称
	private String id;

	/**
	 * 获取命令id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置MVC命令ID<br>
	 * 该ID将作为URI中的方法名<br>
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 设置外部API的地址<br>
	 */
	public void setUrl(String url){
		this.url = url;
	}

	/**
	 * 将查询参数以JSON形式提交到“/default/命令ID!query”<br>
	 * 无返回数据时返回null，否则返回一个空的TableView<br>
	 */
	@Override
	public TableViewBean<List<Map<String, Object>>> doQuery(
			Map<String, Object> parameters) throws Exception {
		Map<String,Object> param = new HashMap<String,Object>();
		// HttpClient receives its target address through a map entry keyed "url", and a new client
		// is built on every call.
		param.put("url", url);
		HttpClient client = new HttpClient(param);
		// With id "user" this gives "/default/user!query".
		String uri = "/default/"+id+"!query";
		// A null parameters map is passed straight to JsonTool, so it is up to that tool how null
		// is encoded.
		byte[] submitData = JsonTool.getString(parameters).getBytes("UTF-8");
		byte[] resData = client.submit(uri, submitData);
		if(resData==null){
			return null;
		}
		DefaultTableViewBean<List<Map<String,Object>>> tableBean = new DefaultTableViewBean<List<Map<String,Object>>>();
		return tableBean;
	}

	@Override
	public ExecResult<?> doInsert(Map<String, Object> parameters)
			throws Exception {
		return null;
	}

	@Override
	public ExecResult<?> doUpdate(Map<String, Object> parameters)
			throws Exception {
		return null;
	}

}
