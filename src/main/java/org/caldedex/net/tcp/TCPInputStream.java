/*
 * Parses a request head byte by byte from a client stream into a TCPRequest, then serves as the
 * body stream, limited to Content-Length bytes. A server calls readHeader until the head is
 * complete and reads the status and request. It lets the handler read the body through read(), and
 * calls refresh before the next request on the same connection.
 */
package org.caldedex.net.tcp;

import java.io.IOException;
import java.io.InputStream;

import org.caldedex.log.LogTool;

public class TCPInputStream extends InputStream {
	protected TCPRequest request;
	private int status = 0;
	protected boolean finish;
	protected boolean methodFlag = false;
	private final StringBuilder sb = new StringBuilder();
	private InputStream clientInputStream;
	protected int contentLength = 0;
	protected int contentIndex = 0;
	protected boolean ready = false;

	public TCPInputStream() {
		this.request = new TCPRequest(this);
	}

	final void setClientInputStream(InputStream inputStream) {
		clientInputStream = inputStream;
	}

	public void setBufferSize(int bufferSize) {
	}

	@Override
	public int read() throws IOException {
		// A GET with no Content-Length leaves contentLength at -1, so the body reads as empty at
		// once.
		if (contentIndex >= contentLength) {
			return -1;
		}
		int value = clientInputStream.read();
		if (value == -1) {
			// The client ended the stream before the declared body length was reached.
			setStatus(400);
			return -1;
		} else {
			contentIndex++;
			return value;
		}
	}

	protected int readHeader() throws IOException {
		// Returns -1 only when the stream ends before the head is complete; a rejected head also
		// counts as ready.
		while (!ready) {
			int value = clientInputStream.read();
			if (-1 == value) {
				return -1;
			}
			ready = buildHeader((byte) value);
		}
		return 1;
	}

	/**
	 * Feeds one byte of the request head; returns true once the head is complete
	 * or the request has been rejected.
	 */
	protected boolean buildHeader(byte b) throws IOException {
		if (ready)
			return true;
		// Each byte becomes one char with no charset decoding; a '\r' before the newline stays in
		// sb until trim removes it.
		char c = (char) b;
		if (c == '\n') {
			String strLine = sb.toString().trim();
			sb.setLength(0);
			if (!methodFlag) {
				methodFlag = true;
				// For "GET /a HTTP/1.1" this gives method GET, URI /a, protocol HTTP/1.1 and
				// scheme "http".
				String[] strs = strLine.split(" ");
				request.setMethod(strs[0]);
				request.setRequestURI(strs[1]);
				request.setProtocol(strs[2]);
				request.setScheme(strs[2].split("/")[0].toLowerCase());
				if (!"POST".equals(strs[0]) && !"GET".equals(strs[0])) {
					status = 400;
					finish = true;
					LogTool.log("TCP", "Invalid method : \"" + strs[0] + "\"", 2);
					return true;
				}
			} else {
				// An empty line ends the head; the POST check relies on -1 meaning Content-Length
				// was absent.
				if (strLine.length() == 0) {
					status = 200;
					contentLength = request.getContentLength();
					if ("POST".equals(request.getMethod()) && contentLength == -1) {
						finish = true;
						status = 417;
						return true;
					}
					return true;
				}
				// Splits only at the first colon, so "Host: x:8080" gives name Host and value
				// "x:8080".
				String[] strs = strLine.split(":", 2);
				request.addHeader(strs[0], strs[1].trim());
			}
		} else {
			sb.append(c);
		}
		return false;
	}

	public int getStatus() {
		return status;
	}

	protected TCPRequest getRequest() {
		if (this.request == null)
			this.request = new TCPRequest(this);
		return request;
	}

	/**
	 * The line buffer needs no reset here, since every completed or rejected head stops right
	 * after a newline, which empties it.
	 */
	final void refresh() {
		this.status = 0;
		this.contentLength = 0;
		this.contentIndex = 0;
		this.finish = false;
		this.methodFlag = false;
		this.ready = false;
		this.request = new TCPRequest(this);
	}

	public boolean isFinished() {
		return finish;
	}
	
	public boolean isReady() {
		return ready;
	}

	protected void setStatus(int status) {
		this.status = status;
	}
}
