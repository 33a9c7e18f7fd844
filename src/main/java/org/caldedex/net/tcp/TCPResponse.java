/*
 * Response state for one request, tied to the TCPOutputStream that created it and will serialize
 * it on close. Status, message and the header map come from AbstractResponse. Content type,
 * charset, locale and a writer built on first use over the same output stream are kept here.
 */
package org.caldedex.net.tcp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Locale;

import org.caldedex.net.AbstractResponse;

public class TCPResponse extends AbstractResponse {
	private Charset charset = Charset.defaultCharset();
	private String contentType = "text/html";
	private int bufferSize = 512;
	private TCPOutputStream outputStream;
	private PrintWriter printWriter;
	private Locale locale = Locale.getDefault();

	public TCPResponse(TCPOutputStream outputStream) {
		super();
		// Every response starts with Date and Server headers, which getHeaderBytes sends along
		// with any added later.
		header.put("Date", new Date().toString());
		header.put("Server", "JAVA-Socket-TCP");
		this.outputStream = outputStream;
	}
	
	public void sendRedirect(String url) {
		
	}

	public void setStatus(int status) {
		this.status = status;
		// Only 200 gets "OK"; any other code, such as 417, is sent as "417 ERROR".
		if (status == 200) message = "OK";
		else message = "ERROR";
	}

	@Override
	public int getStatus() {
		return status;
	}

	public void setStatus(int status, String message) {
		this.message = message;
		this.status = status;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void flushBuffer() throws IOException {
		outputStream.flush();
	}

	public int getBufferSize() {
		// Read once by the TCPOutputStream constructor to size its buffer, so changing it later
		// does not resize an existing buffer.
		return bufferSize;
	}

	@Override
	public String getCharacterEncoding() {
		return charset.name();
	}

	public Locale getLocale() {
		return locale;
	}

	public OutputStream getOutputStream() throws IOException {
		return outputStream;
	}

	public PrintWriter getWriter() throws IOException {
		if (printWriter == null) {
			// The writer buffers text, so it must be flushed before the stream is closed, as
			// TCPServer does; its charset is fixed when it is first built.
			printWriter = new PrintWriter(new OutputStreamWriter(getOutputStream(), charset));
		}
		return printWriter;
	}

	public boolean isCommitted() {
		return outputStream.isCommitted();
	}

	public void reset() {
		outputStream.reset();
	}

	public void resetBuffer() {
		outputStream.resetBuffer();
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setCharacterEncoding(String encoding) {
		try {
			charset = Charset.forName(encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setContentLength(int length) {
		header.remove("Transfer-Encoding");
		header.put("Content-Length", String.valueOf(length));
	}

	public void setContentLengthLong(long length) {
		header.remove("Transfer-Encoding");
		header.put("Content-Length", String.valueOf(length));
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public byte[] getResultData() {
		return null;
	}
}
