/*
 * Parses one request at a time from the chunks of bytes passed to setReceiveData: first the
 * request line, then header characters fed to a head parser that fills headMap, then a body of
 * exactly Content-Length bytes. methodFlag, headerFlag and bodyFlag record progress, and bodyFlag
 * also marks a request as finished or failed, with status and message holding the outcome. After a
 * successful request, aliveRebuild makes the next chunk reset the per-request state, so one
 * connection can carry several requests. getRequest, getResponse and getSendData then turn the
 * parsed state into the MVC request, an empty response and the outgoing bytes.
 */
package org.caldedex.util.net.tcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCResponse;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.collection.MapUtil;
import org.caldedex.tool.StringEncrytpTool;
import org.caldedex.tool.json.JsonTool;

public class DefaultTCPExchanger implements TCPExchanger {
	/** 默认的请求URI **/
	private String defaultRequestURI = "/default/DefaultAction!execute";
	private String exceptionRequestURI = "/default/DefaultAction!exception";
	/** 请求URI **/
	private String requestURI;
	/**
	 * 请求协议类型<br>
	 * 如果请求是HKF协议 则为"HKF"
	 */
	private String protocol;
	/** 最大内容长度(默认2K) **/
	private int maxContentLength = 2 * 1024;

	/** 本次请求内容长度 **/
	private int contentLength = 0;

	/** 本次接收的数据 **/
	byte[] readBytes = null;
	/** 请求的内容 **/
	byte[] bodyBytes = null;

	/** 本次请求的报头Map **/
	private Map<String, Object> headMap = new HashMap<String, Object>();

	/** 是否完成请求方式标志 **/
	private boolean methodFlag = false;
	/** 本次请求是否为GET请求 **/
	private boolean getMethodFlag = false;
	/** 是否完成请求头部标志 **/
	private boolean headerFlag = false;
	/** 是否完成请求主体标志 **/
	private boolean bodyFlag = false;

	/** 本次请求的数据流 **/
	private InputStream is;

	/** 本次的报头解析器 **/
	private TCPServerHeadExchanger serverHeadExchanger;

	/** 本次请求的请求方式字符串构造器 **/
	private StringBuilder sbMethod = new StringBuilder();

	/**
	 * Count of body bytes copied into bodyBytes so far, which is also the write offset for the
	 * next chunk's body bytes.
	 */
	private int copyIndex = 0;

	/**
	 * Set only when a request completes with status 200; the next receive clears all per-request
	 * state before parsing.
	 */
	private boolean aliveRebuild = false;

	/**
	 * 0 while parsing, 200 on success, otherwise an error code (400, 411, 413, 500 or the head
	 * parser's own status).
	 */
	private int status = 0;

	private String message;

	/**
	 * Hex text of every chunk received for the current request; it restarts on each keep-alive
	 * reset.
	 */
	private StringBuilder ASCIIReceiveLog = new StringBuilder();

	/**
	 * Milliseconds of construction or of the last accepted chunk.
	 */
	private long lastTime;

	private String remoteAddr;

	/**
	 * 设定最大值
	 * @param maxContentLength
	 */
	@Override
	public void setMaxContentLength(int maxContentLength) {
		this.maxContentLength = maxContentLength;
	}

	@Override
	public void setDefaultRequestURI(String defaultRequestURI) {
		this.defaultRequestURI = defaultRequestURI;
	}

	DefaultTCPExchanger(String remoteAddr) {
		this.remoteAddr = remoteAddr;
		lastTime = new Date().getTime();
	}

	@Override
	public void setReceiveData(byte[] data) {
		// A request ended by an error sets bodyFlag without aliveRebuild, so any later data on
		// that connection is dropped; after a success the data starts the next request.
		if (bodyFlag && !aliveRebuild) {
			return;
		}
		readBytes = data;
		lastTime = new Date().getTime();
		try {
			receive();
		} catch (Exception e) {
			e.printStackTrace();
			this.status = 500;
			this.message = e.getMessage();
			bodyFlag = true;
		}
	}

	private final void receive() throws Exception {
		if (aliveRebuild) {
			copyIndex = 0;
			aliveRebuild = false;
			ASCIIReceiveLog = new StringBuilder();
			// a new request on the kept-alive connection
			methodFlag = headerFlag = bodyFlag = false;
			status = 0;
			headMap = new HashMap<String, Object>();
			serverHeadExchanger = null;
		}
		// The stream wraps only the current chunk, so every stage below reads just the bytes of
		// this call.
		ASCIIReceiveLog.append(StringEncrytpTool.encodeASCIIHex(readBytes));
		is = new ByteArrayInputStream(readBytes);
		if (bodyFlag)
			return;
		// The request line may span several chunks; receiveMethod keeps the partial text in
		// sbMethod until it sees a newline.
		if (!methodFlag)
			receiveMethod();
		// receiveMethod may have rejected the line with 400, in which case nothing more is parsed.
		if (bodyFlag)
			return;
		if (methodFlag && !headerFlag) {
			if (serverHeadExchanger == null) {
				// The HTTP head parser is used for HKF requests as well; because it was built on
				// headMap, the header fields it parses land directly in headMap.
				serverHeadExchanger = getServerHeadExchanger();
				serverHeadExchanger.setProtocol(protocol);
			}
			int value;
			// Each byte becomes one char by its value, so multi-byte header text is not decoded
			// here.
			while ((value = is.read()) != -1) {
				try {
					boolean more = serverHeadExchanger.receiveHead((char) value);
					if (!more) {
						headerFlag = true;
						// compareTo is lexicographic, so "HTTP/1.1" and "HTTP/2.0" pass but
						// "HTTP/1.0" does not; for those versions any Connection value other than
						// close is replaced by keep-alive.
						if (protocol != null && protocol.indexOf("HTTP/") != -1 && protocol.compareTo("HTTP/1.1") >= 0) {
							if (!MapTool.equalsIgnoreCase(headMap, "Connection", "close")) {
								headMap.put("Connection", "keep-alive");
							}
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.status = 500;
					this.message = e.getMessage();
					bodyFlag = true;
				}
			}
			// The header is still incomplete, so the next chunk continues it.
			if (!headerFlag)
				return;

			// A non-200 parser status, such as 412 for a multipart upload, ends the request with
			// that status.
			int headStatus = serverHeadExchanger.getStatus();
			if (200 != headStatus) {
				bodyFlag = true;
				this.status = headStatus;
				this.message = "head analyze exception";
				return;
			}
			contentLength = MapTool.getInt(headMap, "Content-Length");
			// A GET with no or zero Content-Length completes at once with an empty body.
			if (contentLength <= 0 && getMethodFlag) {
				// GET请求无请求主体
				bodyBytes = new byte[0];
				this.status = 200;
				this.message = "true";
				bodyFlag = true;
				aliveRebuild = true;
				return;
			}
			if (contentLength <= 0) {
				LogTool.log("HKFTCPServer recieving is stopped,the Content-Length is null or less than 0.", LogTool.EXCEPTION);
				// 411 Length Required
				this.status = 411;
				this.message = "Length Required";
				bodyFlag = true;
				return;
			}
			// With the default limit of 2048, a Content-Length of 3000 ends the request with 413.
			if (contentLength > maxContentLength) {
				LogTool.log("HKFTCPServer recieving is stopped,the Content-Length is null or less than 0.", LogTool.EXCEPTION);
				// 413 Payload Too Large
				this.status = 413;
				this.message = contentLength + " over than max-length " + maxContentLength;
				bodyFlag = true;
				return;
			}
			LogTool.log("HKFTCPServer receive tcp-head : " + JsonTool.getString(headMap), LogTool.DEBUG);
			bodyBytes = new byte[contentLength];
			// Bytes left in this chunk after the header's blank line are the start of the body,
			// capped at contentLength. Example: header ends 300 bytes into a 512-byte chunk and
			// Content-Length is 100, so 212 is capped to 100 and the request completes in this
			// call.
			int available = is.available();
			if (available > contentLength) {
				available = contentLength;
			}
			if (available > 0) {
				is.read(bodyBytes, 0, available);
				copyIndex += available;
				if (copyIndex >= contentLength) {
					LogTool.log("HKFTCPServer receive tcp-body,length = " + bodyBytes.length, LogTool.INFO);
					LogTool.log("HKFTCPServer receive tcp-body,value = " + new String(bodyBytes), LogTool.DEBUG);
					this.status = 200;
					this.message = "true";
					bodyFlag = true;
					aliveRebuild = true;
				}
			}
			return;
		}
		// Only reached for chunks after the one that finished the header. Each chunk is copied at
		// copyIndex, clamped to the room left. Example: Content-Length 1000, copyIndex 400, a
		// 512-byte chunk gives 912; the next 512-byte chunk is clamped to 88.
		if (headerFlag) {
			int length = readBytes.length;
			if (bodyBytes.length < (length + copyIndex)) {
				length = bodyBytes.length - copyIndex;
			}
			is.read(bodyBytes, copyIndex, length);
			copyIndex += length;
			if (copyIndex >= contentLength) {
				LogTool.log("HKFTCPServer receive tcp-body,length = " + bodyBytes.length, LogTool.INFO);
				LogTool.log("HKFTCPServer receive tcp-body,value = " + new String(bodyBytes), LogTool.DEBUG);
				this.status = 200;
				this.message = "true";
				bodyFlag = true;
				aliveRebuild = true;
			}
			return;
		}
	}

	/**
	 * Collects chars up to '\n' into sbMethod; with no newline yet it returns and waits for more
	 * data. Example: "GET /a/b HTTP/1.1\r" gives protocol "HTTP/1.1" (trim drops the \r) and
	 * requestURI "/a/b".
	 */
	public final void receiveMethod() throws IOException {
		int value = -1;
		char c;
		while ((value = is.read()) != -1) {
			c = (char) value;
			if (c == '\n') {
				methodFlag = true;
				break;
			}
			sbMethod.append(c);
		}
		if (!methodFlag) {
			return;
		}
		boolean isHttp = false;
		String method = null;
		// indexOf(...) == 0 tests that the line starts with the given text.
		if (sbMethod.indexOf("GET /") == 0) {
			isHttp = true;
			method = "GET";
		} else if (sbMethod.indexOf("POST /") == 0) {
			isHttp = true;
			method = "POST";
		} else if (sbMethod.indexOf("HKF") == 0) {
			method = "HKF";
		}
		if (method == null) {
			this.status = 400;
			this.message = "invalid method";
			bodyFlag = true;
			return;
		}
		if (isHttp) {
			if (sbMethod.indexOf("HTTP/") == -1) {
				this.status = 400;
				this.message = "invalid http";
				bodyFlag = true;
				return;
			}
			protocol = sbMethod.substring(sbMethod.lastIndexOf("HTTP/")).trim();
			requestURI = sbMethod.substring(method.length() + 1, sbMethod.indexOf("HTTP/")).trim();
			LogTool.log("HKFTCPServer receive requestURI : " + requestURI, LogTool.DEBUG);
		} else {
			// An HKF line needs a '/' at index 4, for example "HKF /x". It sets no requestURI
			// here, so getRequestURI falls back to the stored value or the default.
			if (sbMethod.length() < 5) {
				this.status = 400;
				this.message = "invalid method";
				bodyFlag = true;
				return;
			}
			if (sbMethod.charAt(4) != '/') {
				this.status = 400;
				this.message = "invalid method";
				bodyFlag = true;
				return;
			}
			method = sbMethod.substring(0, 4).trim();
			protocol = "HKF";
		}
		LogTool.log("HKFTCPServer receive tcp method : " + method, LogTool.DEBUG);
		getMethodFlag = "GET".equals(method);
		methodFlag = true;
		// Clearing the builder lets the next request on the connection start a fresh line.
		sbMethod.delete(0, sbMethod.length());
	}

	public void setServerHeadExchanger(TCPServerHeadExchanger headerAnalyze) {
		serverHeadExchanger = headerAnalyze;
	}

	/**
	 * Creates the parser lazily, bound to headMap. getSendData also uses it to write the response
	 * head, so the protocol captured while parsing appears in the status line.
	 */
	private TCPServerHeadExchanger getServerHeadExchanger() {
		if (serverHeadExchanger == null) {
			serverHeadExchanger = new HTTPServerHeadExchanger(headMap);
		}
		return serverHeadExchanger;
	}

	@Override
	public boolean getKeepAlive() {
		// With no Connection header this also returns true.
		return !MapTool.equalsIgnoreCase(headMap, "Connection", "close");
	}

	@Override
	public String getASCIIRecieveLog() {
		return ASCIIReceiveLog.toString();
	}

	@Override
	public long getLastReceiveTime() {
		return lastTime;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public void setExceptionRequestURI(String exceptionRequestURI) {
		this.exceptionRequestURI = exceptionRequestURI;
	}

	/**
	 * Status 200 with a null, "" or "/" URI maps to the default URI; any other status, including 0
	 * while still parsing, maps to the exception URI.
	 */
	private final String getRequestURI() {
		if (200 == this.status) {
			if (requestURI == null || "/".equals(requestURI) || "".equals(requestURI)) {
				return this.defaultRequestURI;
			}
			return requestURI;
		} else {
			return this.exceptionRequestURI;
		}
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public TCPRequest getRequest() {
		// bodyBytes is still null if the body was never reached; the request substitutes an empty
		// stream. headMap is passed as the same instance, not a copy.
		TCPRequest request = new DefaultTCPRequest(remoteAddr, bodyBytes);
		request.setRequestURI(getRequestURI());
		request.setHeaderMap(headMap);
		request.setAttribute("msg", this.message);
		return request;
	}

	@Override
	public String getExceptionRequestURI() {
		return this.exceptionRequestURI;
	}

	@Override
	public MVCResponse getResponse() {
		// The response starts from MapUtil.clone of the request headers and an empty in-memory
		// stream that the handler writes its body into.
		MVCResponse response = new DefaultMVCResponse(MapUtil.clone(headMap), new ByteArrayOutputStream());
		response.setStatus(this.getStatus());
		response.setMessage(this.message);
		return response;
	}

	@Override
	public ByteBuffer getSendData(MVCResponse response) {
		if (response == null)
			return null;
		byte[] bytes = null;
		try {
			// If the response stream is not a ByteArrayOutputStream, the catch sends a 500 with a
			// fixed body. An empty body returns null, so nothing is sent.
			ByteArrayOutputStream os = ((ByteArrayOutputStream) response.getOutputStream());
			bytes = os.toByteArray();
			if (bytes.length == 0) {
				return null;
			}
		} catch (Exception e) {
			bytes = "Server Other Exception".getBytes();
			response.setStatus(500);
			response.setMessage("Server-Exception");
		}
		// Content-Length must be put in before the head is built, because the head writer reads it
		// from this map; a 12-byte body gives "Content-Length: 12".
		response.getHeadMap().put("Content-Length", bytes.length);
		byte[] headBytes = this.getServerHeadExchanger().getResponseHeadBytes(response);
		ByteBuffer rb = ByteBuffer.allocate(headBytes.length + bytes.length);
		rb.put(headBytes);
		rb.put(bytes);
		return rb;
	}
}
