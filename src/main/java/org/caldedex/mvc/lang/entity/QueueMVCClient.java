/*
 * Base client that queues submissions and blocks until their responses arrive. Submit checks the
 * data, lets subclasses rewrite the request head, and appends to submitQueue; nothing is queued
 * until setSubmitQueue has been called. GetResponse waits on the submit data's own monitor for up
 * to timeout milliseconds, then lets subclasses rewrite the response head. Whatever supplies the
 * response can wake the waiter early only by calling notify on that same object.
 */
package org.caldedex.mvc.lang.entity;

import java.util.Map;

import org.caldedex.lang.HKFQueue;
import org.caldedex.mvc.lang.HeadData;
import org.caldedex.mvc.lang.MVCClient;
import org.caldedex.mvc.lang.MVCSubmitData;
import org.caldedex.log.LogTool;
import org.caldedex.tool.StringTool;

public abstract class QueueMVCClient extends DefaultHKFHeadClass implements MVCClient {

	// 最大等待时间
	protected int timeout;
	// 提交队列
	protected HKFQueue<MVCSubmitData<Object, Object>> submitQueue;

	{
		// Milliseconds, as passed to Object.wait.
		timeout = 3000; // 默认延时
	}

	protected QueueMVCClient() {
		super();
	}

	@Override
	public final void submit(MVCSubmitData<Object, Object> submitData) {
		// Without a queue, the submission is dropped silently.
		if (submitData == null || submitQueue == null) {
			return;
		}
		String requestURI = submitData.getRequestURI();
		if (StringTool.hasEmpty(requestURI)) {
			LogTool.log("Client can not add submitData to queue,because the requestURI is null.",
					LogTool.EXCEPTION);
			return;
		}
		Object requestData = submitData.getRequestData();
		// The head is rebuilt before appending, so consumers of the queue see the rewritten head.
		if (requestData instanceof HeadData) {
			Map<String, Object> requestHead = ((HeadData) requestData).getHead();
			if (requestHead != null) {
				rebuildRequestHead(requestHead);
			}
		}
		// A false result from append is not logged.
		if (submitQueue.append(submitData)) {
			LogTool.log("Client append a new submitData success : " + submitData, LogTool.DEBUG);
		}
	}

	/**
	 * 重构请求头信息
	 * 
	 * @param requestHead
	 */
	protected void rebuildRequestHead(Map<String, Object> requestHead) {
	}

	/**
	 * 重构回复头信息
	 * 
	 * @param requestHead
	 */
	protected void rebuildResponseHead(Map<String, Object> requestHead) {
	}

	@Override
	public void setTimeout(int timeout) {
		// A timeout of 0 makes wait block until notified, and a negative value makes wait throw
		// IllegalArgumentException.
		this.timeout = timeout;
	}

	/**
	 * @param submitQueue
	 *            the submitQueue to set
	 */
	public void setSubmitQueue(HKFQueue<MVCSubmitData<Object, Object>> submitQueue) {
		this.submitQueue = submitQueue;
	}

	/**
	 * 得到返回对象
	 */
	@Override
	public <T> T getResponse(MVCSubmitData<?, T> requestData) {
		if (requestData == null) {
			return null;
		}
		T responseData = requestData.getResponseData();
		if (responseData == null) {
			// Checking again under the lock avoids waiting out the full timeout when the response
			// was set before the lock was taken.
			synchronized (requestData) {
				try {
					if (requestData.getResponseData() == null)
						requestData.wait(timeout);
				} catch (InterruptedException e) {
					// After an interrupt the response is still read once more, and null is
					// returned if it is absent.
					e.printStackTrace();
				}
				responseData = requestData.getResponseData();
				if (responseData == null) {
					return null;
				}
			}
		}
		if (responseData instanceof HeadData) {
			Map<String, Object> requestHead = ((HeadData) responseData).getHead();
			if (requestHead != null) {
				rebuildResponseHead(requestHead);
			}
		}
		return responseData;
	}
}
