/*
 * A queue-based client whose send head carries a fixed User-Agent and a Cookie map, which
 * ApplicationServer checks. It starts with only a clientId cookie. The first response whose
 * Set-cookie carries a Cookie-Id has that ID copied into the cookie map, and rebuildRequestHead
 * merges the map into later request heads.
 */
package org.caldedex.mvc.app;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.entity.QueueMVCClient;
import org.caldedex.tool.collection.MapTool;

/**
 * 标准的应用程序用的远程连接 <BR>
 * <font color="red">注意，此Client只能连接于ApplicationServer，否则出错。</font>
 */
public class ApplicationClient extends QueueMVCClient {

	/** 协议名称 */
	public final static String USER_AGENT = "org.caldedex.mvc.app.ApplicationClient";

	/** 构造器 */
	public ApplicationClient() {
		this.sendHead = new HashMap<String, Object>();
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("clientId", "CaldeDex");
		this.sendHead.put("Cookie", cookieMap);
		this.sendHead.put("User-Agent", USER_AGENT);
	}

	/**
	 * @param key
	 * @return 获取当前cookie中key对应的值
	 */
	private String getCookie(String key) {
		// Reads and writes of the cookie map lock on sendHead so they do not interleave.
		synchronized (this.sendHead) {
			Map<String, String> tempMap = MapTool.getMap(sendHead, "Cookie", String.class);
			return MapTool.getString(tempMap, key);
		}
	}

	/**
	 * 设置当前cookie中key对应的值
	 * @param key
	 * @param value
	 */
	private void setCookie(String key, String value) {
		synchronized (this.sendHead) {
			Map<String, String> tempMap = MapTool.getMap(sendHead, "Cookie", String.class);
			MapTool.put(tempMap, key, value);
		}
	}

	/**
	 * @param resHead response head 根据响应头部信息更新cookie
	 */
	@Override
	protected void rebuildResponseHead(Map<String, Object> resHead) {
		String id = this.getCookie("Cookie-Id");
		// Only the first Cookie-Id is kept; once one is stored, later Set-cookie headers are not
		// consulted.
		if (id.length() == 0) {
			Map<String, Object> setCookie = MapTool.getMap(resHead, "Set-cookie", Object.class);
			id = MapTool.getString(setCookie, "Cookie-Id");
			if (id.length() > 0) {
				this.setCookie("Cookie-Id", id);
			}
		}
	}

	/**
	 * @param resHead 重建请求发送头部信息
	 */
	@Override
	protected void rebuildRequestHead(Map<String, Object> resHead) {
		// Copies the stored headers, including the Cookie map and User-Agent, into the outgoing
		// head.
		MapTool.update(resHead, this.sendHead);
	}

}
