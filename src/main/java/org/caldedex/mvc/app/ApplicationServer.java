/*
 * Worker that takes submit packets from its queue and runs each through an ApplicationExchanger
 * and MVCCore. It hands the reply back by setting the response data and calling notifyAll on the
 * packet. The constructor starts threadSize workers on the WorkPool, each running run on this same
 * instance. They share one MVCCore and one server-wide cookie ID, which is issued to clients and
 * checked on later requests.
 */
package org.caldedex.mvc.app;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.MVCCore;
import org.caldedex.mvc.lang.HeadData;
import org.caldedex.mvc.lang.MVCExchanger;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.MVCSubmitData;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.StringFormatTool;
import org.caldedex.tool.StringTool;
import org.caldedex.util.runnable.AbstractQueueRunnable;
import org.caldedex.util.runnable.WorkPool;

/**
 * 应用程序服务线程 <BR>
 * 从队列中取出提交数据，交给mvc核心处理，并写回响应数据
 */
public class ApplicationServer extends AbstractQueueRunnable<MVCSubmitData<Object, Object>> {

	/** 用于真正的处理请求 */
	private MVCCore core;
	/** 当前分配用户标识 */
	private final String cookieId = "HKF" + StringFormatTool.getRandomString(10);

	/**
	 * 构造器
	 * @param core
	 *            MVCCore
	 * @param threadSize
	 *            线程数量
	 */
	public ApplicationServer(MVCCore core, int threadSize) {
		super(200);
		this.core = core;
		// A negative count is treated as zero, so no worker is started.
		if(threadSize<=0){
			threadSize=0;
		}
		for (int i = 0; i < threadSize; i++) {
			WorkPool.doExecute(this);
		}
	}

	/**
	 * 构建cookieId标识
	 * @param userAgent
	 * @param reqCookie
	 * @return
	 */
	private boolean buildCookieId(String userAgent, Map<String, String> reqCookie) {
		// Only requests carrying exactly ApplicationClient's User-Agent may hold a Cookie-Id; any
		// other agent has it removed and gets no Set-cookie.
		if (StringTool.isEmpty(userAgent) == false && ApplicationClient.USER_AGENT.equals(userAgent)) {
			// 如果相同的话，则继续
			String reqCookieId = MapTool.getString(reqCookie, "Cookie-Id");
			// A missing Cookie-Id gets this server's ID written in and returns true; a matching ID
			// returns true; a different ID is removed and returns false.
			if (reqCookieId.length() == 0) {
				reqCookie.put("Cookie-Id", cookieId);
			} else if (cookieId.equals(reqCookieId) == false) {
				// 不一致，出错，移除cookieId的正确性
				reqCookie.remove("Cookie-Id");
				// cookieId失效！
				return false;
			}
			// cookieId校验成功
			return true;
		} else {
			LogTool.log("ApplicationServer bulid CookieId fialed,invalid user-agent : " + userAgent, LogTool.EXCEPTION);
			// 出现异常，禁止其设定cookieId
			reqCookie.remove("Cookie-Id");
			return false;
		}
	}

	/**
	 * 核心服务线程
	 */
	@Override
	public void run() {
		while (true) {
			MVCSubmitData<Object, Object> submitData = getFirst();
			// Each packet is handled while holding its monitor, so the notifyAll calls reach the
			// threads waiting on that same packet.
			synchronized (submitData) {
				Object clientObject = submitData.getRequestData();
				MVCExchanger<Object, HeadData<Object>> exchanger = createExchanger(submitData.getRequestURI());
				exchanger.setReceiveData(clientObject);

				// 处理请求状态，非200则直接返回错误响应
				int status = exchanger.getStatus();
				// A bad packet skips MVCCore but is still answered, so the waiting sender is
				// woken.
				if (status != 200) {
					submitData.setResponseData(exchanger.getSendData(exchanger.getResponse()));
					submitData.notifyAll();
					continue;
				}

				// 获取清洗后的请求对象
				MVCRequest request = exchanger.getRequest();
				Map<String, String> reqCookie = request.getCookie();
				String userAgent = request.getHeader("User-Agent");

				// 验证或构建cookieId，以保障请求的完整性
				boolean cookieFlag = this.buildCookieId(userAgent, reqCookie);
				
				// This response is the one later converted by getSendData, since getResponse makes
				// a new object on each call.
				MVCResponse response = exchanger.getResponse();
				core.submit(request, response);
				// 生成cookie通告信息
				if (cookieFlag) {
					Map<String, String> setCookie = new HashMap<String, String>();
					setCookie.put("Cookie-Id", cookieId);
					response.getHeadMap().put("Set-cookie", setCookie);
				}
				// 通过转换器将响应转换成数据包，并通知等待的线程
				submitData.setResponseData(exchanger.getSendData(response));
				submitData.notifyAll();
			}
		}
	}

	/**
	 * 构建转换器
	 * @param args
	 *            参数
	 * @return MVCExchanger
	 */
	public MVCExchanger<Object, HeadData<Object>> createExchanger(String... args) {
		// Only the first argument is used, as the request URI; a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		LogTool.log("ApplicationServer receive data,requestURI = " + args[0], LogTool.DEBUG);
		MVCExchanger<Object, HeadData<Object>> exchanger = new ApplicationExchanger(args[0]);
		return exchanger;
	}
}
