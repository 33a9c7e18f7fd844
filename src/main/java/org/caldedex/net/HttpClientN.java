/*
 * Implements a small HTTP/1.1 client over a plain or TLS socket. setRequestURL uses regexes to
 * split the URL into host, port, path and scheme, and it opens the socket right away, so it must
 * run before request. The socket and the inherited header map stay the same across calls, which
 * lets a keep-alive connection be reused. request sends GET when the content is null and POST
 * otherwise. It then reads the reply one byte at a time, puts the status line and headers into a
 * ClientResponse, and reads the body either by Content-Length or by chunked decoding.
 */
package org.caldedex.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.caldedex.log.LogTool;
import org.caldedex.tool.NumberTool;
import org.caldedex.tool.collection.MapTool;

/**
 * # 此客户端不支持304 Not Modified
 * 
 */
public class HttpClientN extends AbstractHttpClient {
	/**
	 * PATTERN_HOST matches from "://" to the first ':' or '/'. PATTERN_HOST2 is the fallback when
	 * neither follows and takes everything after "://". PATTERN_PORT matches digits between a ':'
	 * and a '/'.
	 */
	private static final Pattern PATTERN_PORT = Pattern.compile(":\\d+?/"),
			PATTERN_HOST = Pattern.compile("://.+?[:/]"), PATTERN_HOST2 = Pattern.compile("://.+?\\z");

	/**
	 * setRequestURL opens this socket, and every later request reuses it until a request whose
	 * Connection header is close closes it.
	 */
	private Socket clientSocket;
	private String host, requestURI, scheme, protocol;
	/**
	 * Starts at 80. If a later URL has no port and is not HTTPS, the port from the previous URL is
	 * kept.
	 */
	private int port = 80;

	public HttpClientN() {
		super();
		// Because of keep-alive, request leaves the socket open after each exchange.
		header.put("Connection", "keep-alive");
		header.put("User-Agent", "HKF-HttpClientN");
		header.put("Content-Type", "application/x-www-form-urlencoded");
		header.put("Accept", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
	}

	/**
	 * 设置请求服务器URL
	 * 
	 * @param requestURL 请求服务器URL ,例如http://127.0.0.1:8080/sql/query
	 */
	@Override
	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
		Matcher matcher = PATTERN_HOST.matcher(getRequestURL());
		int end = 0;
		if (matcher.find()) {
			String group = matcher.group();
			host = group.substring(3, group.length() - 1);
			end = matcher.end();
		}
		if (host == null) {
			matcher = PATTERN_HOST2.matcher(getRequestURL());
			while (matcher.find()) {
				String group = matcher.group();
				host = group.substring(3);
				end = matcher.end();
			}
		}
		// The last match wins. In the example, ":8080/" gives port 8080 and moves end past the
		// '/', so requestURI becomes "/sql/query".
		matcher = PATTERN_PORT.matcher(getRequestURL());
		boolean hasPort = false;
		while (matcher.find()) {
			hasPort = true;
			String str = matcher.group();
			port = NumberTool.getInt(str.substring(1, str.length() - 1), 0);
			end = matcher.end();
		}
		requestURI = "/" + getRequestURL().substring(end);

		// The scheme is the text before the first ':'. A URL with no ':' makes substring throw
		// StringIndexOutOfBoundsException.
		final int index = requestURL.indexOf(":");
		scheme = requestURL.substring(0, index);
		if (scheme.equalsIgnoreCase("HTTP") || scheme.equalsIgnoreCase("HTTPS"))
			protocol = "HTTP/1.1";
		else
			protocol = scheme.toLowerCase();

		if (!hasPort && scheme.equalsIgnoreCase("HTTPS"))
			port = 443;
		try {
			if (scheme.equalsIgnoreCase("HTTPS")) {
				// The default factory connects at once. With the HTTPS endpoint identification
				// algorithm, the TLS handshake also checks the server's host name.
				SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
				SSLParameters sslParameters = sslSocket.getSSLParameters();
				sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(sslParameters);
				clientSocket = sslSocket;
			} else
				clientSocket = new Socket(host, port);
			// The read timeout makes a stalled read throw an IOException, which request reports as
			// status -30.
			clientSocket.setSoTimeout(getSoTimeout());
			header.put("Host", host.substring(host.indexOf(":") + 1));
			LogTool.log("Bind to server socket success : [" + host + ":" + port + "]", 5);
		} catch (Exception e) {
			// On failure clientSocket keeps its earlier value. If that is null, request returns
			// -30 "connect failed".
			LogTool.log("Bind to server socket failed : [" + host + ":" + port + "],msg = " + e.getMessage(), 2);
			e.printStackTrace();
		}
	}

	/**
	 * 设置请求的URI
	 * 
	 * @param requestURI 例如:/update.html
	 */
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	/**
	 * @return 返回套接字连接的Host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return 返回套接字连接的Port, 默认为80
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @param sendContent 消息的内容, GET可以为null
	 */
	@Override
	public ClientResponse request(String sendContent) {
		ClientResponse response = new ClientResponse();
		// Covers a URL that was never set or a connection that failed to open.
		if (clientSocket == null) {
			response.setStatus(-30);
			response.setMessage("connect failed");
			return response;
		}

		String sessionId = getSessionId();
		if (sessionId != null)
			response.setId(sessionId);

		String method = null;
		if (sendContent != null) {
			method = "POST";
			// The length counts bytes in requestEncoding, not characters. For example, "a=é" in
			// UTF-8 is 4 bytes.
			header.put("Content-Length", String.valueOf(sendContent.getBytes(java.nio.charset.Charset.forName(requestEncoding)).length));
		} else {
			method = "GET";
			// Removes the length left over from an earlier POST, because the header map is shared
			// between calls.
			header.remove("Content-Length");
		}

		StringBuilder sb = new StringBuilder();
		sb.append(method + " " + requestURI + " " + protocol);
		sb.append("\r\n");
		for (Map.Entry<String, String> entry : header.entrySet()) {
			sb.append(entry.getKey() + ": " + entry.getValue());
			// The charset suffix is added every time the header is written, so the stored
			// Content-Type value stays unchanged.
			if ("Content-Type".equals(entry.getKey()))
				sb.append("; charset=" + requestEncoding);
			sb.append("\r\n");
		}
		sb.append("\r\n");

		OutputStream os = null;
		try {
			os = clientSocket.getOutputStream();
			// The request line and headers are encoded with the platform default charset. Only the
			// body uses requestEncoding.
			os.write(sb.toString().getBytes());
			if (sendContent != null && sendContent.length() > 0)
				os.write(sendContent.getBytes(requestEncoding));
		} catch (IOException e) {
			response.setStatus(-30);
			response.setMessage("request IOException");
			LogTool.log("The server (" + getRequestURL() + ") send content with IOException. ", 2);
			e.printStackTrace();
			return response;
		}

		InputStream is = null;
		try {
			is = clientSocket.getInputStream();
			String line = null;
			char c;
			boolean isFirst = true;
			sb.setLength(0);
			FOR: while (true) {
				// Each byte becomes one char, so header text is read byte by byte, as Latin-1
				// would read it.
				c = readChar(is);
				if (c == '\r') {
					c = readChar(is);
					if (c == '\n') {
						line = sb.toString();
						sb.setLength(0);
					} else {
						sb.append('\r');
						sb.append(c);
					}
					// An empty line ends the headers, and the body comes next.
					if (line.length() == 0) {
						// Returns -1 when the header is absent, and the code then checks for
						// chunked encoding.
						int contentLength = MapTool.getInt(response.getHeaderMap(), "Content-Length", -1);
						boolean endFlag = false;
						if (contentLength > -1) {
							byte[] resultData = new byte[contentLength];
							// readFully blocks until exactly contentLength bytes arrive, or throws
							// EOFException.
							new DataInputStream(is).readFully(resultData);
							response.setResultData(resultData);
						} else if (MapTool.equals(response.getHeaderMap(), "Transfer-Encoding", "chunked")) {
							// chunked: a hex length line, then the chunk bytes; a zero length followed by an empty line ends the body
							ByteBuffer bb = null;
							byte[] b2;
							WORK: while (true) {
								// Example: "5\r\nhello\r\n0\r\n\r\n". Line "5" reads 5 bytes,
								// "hello". The CRLF after it forms an empty line while endFlag is
								// false and is ignored. Line "0" sets endFlag, and the final empty
								// line then ends the loop.
								c = (char) is.read();
								if (c == '\r') {
									c = (char) is.read();
									if (c == '\n') {
										line = sb.toString();
										sb.setLength(0);
										if (line.length() == 0) {
											// An empty line ends the body only when it directly
											// follows the zero-length chunk.
											if (endFlag)
												break WORK;
										} else {
											// The chunk size line is parsed as hexadecimal; for
											// example, "1a" is 26 bytes.
											int length = NumberTool.getIntRadix(line, 16, -1);
											if (length == 0) {
												endFlag = true;
												continue;
											}
											b2 = new byte[length];
											new DataInputStream(is).readFully(b2);
											if (bb == null) {
												bb = ByteBuffer.allocate(length);
												bb.put(b2);
											} else {
												int position = bb.position();
												// Grows the buffer to exactly the bytes held so far
												// plus the new chunk, then restores the write
												// position so the new bytes are appended.
												bb = ByteBuffer.wrap(Arrays.copyOf(bb.array(), bb.position() + length));
												bb.position(position);
												bb.put(b2);
											}
										}
									} else {
										if (endFlag)
											endFlag = false;
										sb.append('\r');
										sb.append(c);
									}
								} else {
									if (endFlag)
										endFlag = false;
									sb.append(c);
								}
							}

							if (bb == null)
								bb = ByteBuffer.allocate(0);
							// Adds the decoded length as a Content-Length header, so callers see
							// the body size even for chunked replies.
							response.addHeader("Content-Length", String.valueOf(bb.position()));
							b2 = new byte[bb.position()];
							bb.position(0);
							bb.get(b2);

							response.setResultData(b2);
						} else {
							// A reply with neither header returns 417 here. Cookie and
							// Content-Type handling are skipped, and the socket stays open.
							response.setStatus(417);
							response.setMessage("invalid Content-Length");
							LogTool.log("Can not get response content,the Content-Length is invalid.", 2);
							return response;
						}
						// Reading stops right after the body, so the next response on a kept-alive
						// socket is left unread.
						break FOR;
					}

					if (isFirst) {
						// "HTTP/1.1 200 OK" gives status 200 and message "OK". The whole line is
						// stored under the header key "null".
						String[] lines = line.split(" ", 3);
						response.addHeader("null", line);

						if (lines.length >= 2) {
							response.setStatus(NumberTool.getInt(lines[1], 0));
						}
						if (lines.length >= 3) {
							response.setMessage(lines[2]);
						}

						isFirst = false;
					} else {
						// Splits at the first colon only. "Content-Type: text/html; a=b" gives the
						// key "Content-Type" and the value "text/html; a=b".
						String[] lines = line.split(":", 2);
						response.addHeader(lines[0], lines[1].trim());
					}
				} else {
					sb.append(c);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogTool.log("The server (" + getRequestURL() + ") get response content with IOException. ", 2);
			response.setStatus(-30);
			response.setMessage("response IOException");
		}
		// Passes the received Set-Cookie and Content-Type headers to the inherited handlers.
		dualResponseSetCookie(response, response.getHeader("Set-Cookie"));
		dualResponseContentType(response, response.getHeader("Content-Type"));

		// Checks the request's own Connection header, not the server's reply.
		if (MapTool.equals(header, "Connection", "close")) {
			try {
				is.close();
				os.close();
				clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * @return 返回协议, 例如:HTTP/1.1
	 */
	public String getProtocol() {
		return protocol;
	}

	public String getScheme() {
		return scheme;
	}

	private static char readChar(InputStream is) throws IOException {
		// Throwing at end of stream ends the header loop instead of looping forever on -1.
		int b = is.read();
		if (b == -1)
			throw new IOException("end of stream");
		return (char) b;
	}
}
