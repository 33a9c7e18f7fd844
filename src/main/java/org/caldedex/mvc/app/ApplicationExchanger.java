/*
 * Converts between the server's queued data and MVC request and response objects for one request
 * URI. ApplicationServer calls setReceiveData first and checks getStatus. It then builds the
 * request and response from the received head and parameter map, and after processing getSendData
 * turns the response into a HeadData reply. A failed receive records status 400 and a message,
 * which getResponse copies onto each response it creates.
 */
package org.caldedex.mvc.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.HeadData;
import org.caldedex.mvc.lang.MVCExchanger;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultHeadData;
import org.caldedex.mvc.lang.entity.DefaultMVCRequest;
import org.caldedex.mvc.lang.entity.DefaultMVCResponse;
import org.caldedex.log.LogTool;

/**
 * 应用程序用的数据转换器 <BR>
 * 将应用程序提交的数据转换为mvc请求，并将mvc响应转换为返回数据
 */
public class ApplicationExchanger implements MVCExchanger<Object,HeadData<Object>> {
	/** 接收到的数据 */
	private HeadData<Map<String,Object>> receiveData;
	/** 请求地址 */
	private String requestURI;
	/** 状态 */
	private int status=200;
	/** 错误信息 */
	private String message;
	
	/**
	 * 构造应用程序的数据转换器
	 * @param requestURI 请求地址
	 */
	public ApplicationExchanger(String requestURI){
		this.requestURI=requestURI;
	}
	/**
	 * 根据接收到的数据，筛选构建后续的头部信息 
	 * 
	 * @param receiveData
	 *            接受到的数据
	 */
	@Override
	public void setReceiveData(Object receiveData) {
		try{
			// The generic cast is unchecked, so only an object that is not a HeadData fails here;
			// a HeadData of any content type passes, because the type argument is erased.
			this.receiveData=(HeadData<Map<String,Object>>)receiveData;
		}catch(Exception e){
			//接收到的数据无效！
			LogTool.log("ApplicationExchanger receive invalid data.",LogTool.EXCEPTION);
			this.status=400;
			this.message="invalid request data";
		}
	}

	/**
	 * 根据mvc提供的的响应，获取发送的数据
	 * 
	 * @param response
	 * @return HeadData
	 */
	@Override
	public HeadData<Object> getSendData(MVCResponse response) {
		// Any non-200 response, such as 400 from a bad receive or 500 from MVCCore, is answered
		// with result data false and no head.
		if(response.getStatus()!=200){
			//返回错误信息
			HeadData<Object> sendData=new DefaultHeadData<Object>();
			sendData.setResultData(false);
			return sendData;
		}
		
		// The cast holds because getResponse always backs the response with a
		// ByteArrayOutputStream.
		byte[] b=((ByteArrayOutputStream)response.getOutputStream()).toByteArray();
		HeadData<Object> sendData=new DefaultHeadData<Object>();
		sendData.setHead(response.getHeadMap());
		
		//检查是否有数据写出
		if(b==null||b.length<=0){
			return sendData;
		}
		
		try {
			// The output is read back as one Java-serialized object and sent as the result data; a
			// read failure leaves the result data unset, but the head is still returned.
			ObjectInputStream ois=new ObjectInputStream(new ByteArrayInputStream(b));
			sendData.setResultData(ois.readObject());
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendData;
	}

	/**
	 * 获取请求对象
	 * @return MVCRequest
	 */
	@Override
	public MVCRequest getRequest() {
		// Requires a successful setReceiveData, because receiveData stays null when the cast
		// failed.
		MVCRequest request=new DefaultMVCRequest(requestURI,this.receiveData.getHead());
		request.setRequestURI(requestURI);
		request.setParameterMap(this.receiveData.getResultData());
		return request;
	}

	/**
	 * 获取响应对象
	 * @return MVCResponse
	 */
	@Override
	public MVCResponse getResponse() {
		// Each call makes a new response with an empty head and its own buffer, so the caller must
		// keep the instance it hands to MVCCore.
		MVCResponse response=new DefaultMVCResponse(new HashMap<String,Object>(),new ByteArrayOutputStream());
		response.setStatus(status);
		response.setMessage(message);
		return response;
	}

	@Override
	public int getStatus() {
		return this.status;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
