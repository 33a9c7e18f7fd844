/*
 * Sends one request body over a plain TCP socket and reads back a framed response. The outgoing
 * head is built by the head exchanger, then the body follows. The response head is parsed one
 * character at a time until its Content-Length is known, and then exactly that many body bytes are
 * read. The socket, the head exchanger and the received-head map are created once and reused by
 * every submit. On any failure submit returns null and records an HTTP-style status code and
 * message, which callers read afterwards through getStatus and getMessage.
 */
package org.caldedex.util.net.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.lang.HKFSubmitter;
import org.caldedex.mvc.lang.entity.DefaultHKFHeadClass;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;

public class TCPClient extends DefaultHKFHeadClass implements HKFSubmitter<byte[], byte[]> {
	/**
	 * Last failure code, using HTTP status numbers (400, 404, 411, 500); a successful submit
	 * leaves it unchanged, so it may still hold an earlier failure.
	 */
	private int status;
	private String message;
	private final String protocol;
	private final int timeout;
	private final String ip;
	private final int port;
	private final boolean keepAlive;
	
	public TCPClient(Map<String, Object> parameters){
		receiveHead = new HashMap<String, Object>();
		this.protocol = MapTool.getString(parameters, "protocol");
		this.ip = MapTool.getString(parameters, "ip");
		this.port = MapTool.getInt(parameters, "port");
		this.timeout = MapTool.getInt(parameters, "timeout", 3000);
		// Keep-alive unless MapTool reports the Connection entry as close, in which case submit
		// sends Connection: close.
		this.keepAlive = !MapTool.equals(parameters, "Connection", "close");
		// The caller's map itself becomes the send head, so submit writes its Content-Length and
		// Connection entries into that map, and every other parameter is handed to the head
		// exchanger as well.
		this.sendHead = parameters;
		socket = new Socket();
		try {
			// so_timeout (default 3000 ms) bounds each blocking read in submit; a read that waits
			// longer throws and is reported as status 500.
			socket.setSoTimeout(MapTool.getInt(parameters, "so_timeout", 3000));
			socket.setKeepAlive(keepAlive);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 尝试连接服务端方法。
	 * @return 是否已经连接到服务端
	 */
	private boolean connected(){
		// Connects only a socket that is not yet connected, using timeout (default 3000 ms) as the
		// connect limit; a connect failure is logged and reported as false.
		if(!socket.isConnected()){
			InetSocketAddress address = new InetSocketAddress(ip, port);
			try {
				socket.connect(address, timeout);
			} catch (IOException e) {
				e.printStackTrace();
				LogTool.log("HKFTCPClient can not connect to Server,with some exception",LogTool.EXCEPTION);
				return false; 
			}
		}
		return true;
	}
	
	@Override
	public byte[] submit(String requestURI, byte[] submitData) {
		// An empty or null body is rejected before any network work.
		if(submitData == null||submitData.length == 0){
			status = HttpURLConnection.HTTP_BAD_REQUEST;
			message = "null request body";
			return null;
		}
		if(!connected()){
			status = HttpURLConnection.HTTP_NOT_FOUND;
			message = "can not connect";
			return null;
		}
		if(socket.isClosed()){
			LogTool.log("HKFTCPClient socket is closed,try to connect again.",LogTool.IMPORTANT);
			if(connected()==false){
				status = HttpURLConnection.HTTP_NOT_FOUND;
				message = "can not connect";
				return null;
			}
		}
		// The same exchanger instance serves every submit, so protocol, URI and head are set again
		// on each call.
		TCPClientHeadExchanger headExchanger = getTCPClientHeadExchanger();
		headExchanger.setProtocol(protocol);
		headExchanger.setRequestURI(requestURI);
		// Content-Length is the body size in bytes, e.g. a 120-byte submitData puts 120.
		sendHead.put("Content-Length", submitData.length);
		String connection = keepAlive?"keep-alive":"close";
		sendHead.put("Connection", connection);
		headExchanger.setSendHead(sendHead);
		byte[] headBytes = headExchanger.getSendHeadBytes();
		if(headBytes == null){
			LogTool.log("TCPClient with no head,send failed.",LogTool.EXCEPTION);
			status = HttpURLConnection.HTTP_BAD_REQUEST;
			message = "no request head";
			return null;
		}
		try {
			OutputStream outputStream = socket.getOutputStream();
			outputStream.write(headBytes);
			outputStream.write(submitData);
			InputStream inputStream = socket.getInputStream();
			// Reset to 0 because receiveHead is shared across submits; otherwise a previous
			// response's length could frame this one.
			receiveHead.put("Content-Length", 0);
			headExchanger.setReceiveHead(receiveHead);
			int value;
			int contentLength = -1;
			// Characters go to the exchanger while it returns true; the first false ends the head,
			// and Content-Length must then be positive.
			while((value = inputStream.read()) != -1){
				char ch = (char)value;
				if(headExchanger.receiveHead(ch)){
					continue;
				}
				contentLength = MapTool.getInt(receiveHead, "Content-Length");
				if(contentLength <= 0){
					LogTool.log("TCPClient receive falied , the response Content-Length is null.",LogTool.EXCEPTION);
					message = "invalid Content-Length";
					status = HttpURLConnection.HTTP_LENGTH_REQUIRED;
					return null;
				}
				break;
			}
			// If the stream ends during the head, contentLength is still -1, this allocation
			// throws, and the catch reports status 500.
			byte[] responseBody = new byte[contentLength];
			//读取完整的响应体,直到读满或流结束
			int readCount = 0;
			while(readCount < responseBody.length){
				// read may return fewer bytes than asked, so readCount advances by n: a 1000-byte
				// body arriving as 600 then 400 fills after two passes.
				int n = inputStream.read(responseBody, readCount, responseBody.length - readCount);
				if(n == -1){
					LogTool.log("TCPClient receive failed , the response body is incomplete.",LogTool.EXCEPTION);
					status = HttpURLConnection.HTTP_INTERNAL_ERROR;
					message = "incomplete response body";
					return null;
				}
				readCount += n;
			}
			return responseBody;
		} catch (Exception e) {
			e.printStackTrace();
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			message = "other exception";
			return null;
		}
	}

	/**
	 * Closes the shared socket; errors are only printed.
	 */
	public void closed() {
		try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TCPClientHeadExchanger clientHeadExchanger = new HttpClientHeadExchanger(null);
	
	public TCPClientHeadExchanger getTCPClientHeadExchanger(){
		return clientHeadExchanger;
	}

	private final Socket socket;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
