/*
 * Buffers a whole response body in memory and sends it, with a status line and headers, only when
 * close is called. Writes after close are dropped and flush sends nothing, so no partial output
 * reaches the client early.
 */
package org.caldedex.net.tcp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.caldedex.tool.OutputStreamTool;

public class TCPOutputStream extends OutputStream {
	protected TCPResponse response;
	protected OutputStream clientOutputStream;
	protected boolean ready = false;
	protected ByteBuffer byteBuffer;
	private boolean committed = false;
	protected boolean writeHeader = false;

	public TCPOutputStream() {
		response = new TCPResponse(this);
		byteBuffer = ByteBuffer.allocate(response.getBufferSize());
	}

	public void setClientOutputStream(OutputStream os) {
		clientOutputStream = os;
	}

	@Override
	public void flush() throws IOException {
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		if (committed) return;
		// The buffer the tool returns replaces the field, so later code uses whatever buffer it
		// hands back.
		byteBuffer = OutputStreamTool.output(byteBuffer, Arrays.copyOfRange(bytes, offset, offset + length));
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	@Override
	public void write(int b) throws IOException {
		if (committed) return;
		byteBuffer = OutputStreamTool.output(byteBuffer, (byte) b);
	}

	protected byte[] getHeaderBytes() {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 " + response.getStatus() + " " + response.getMessage() + "\r\n");
		// Content-Length is taken from the bytes buffered so far, e.g. 12 bytes written gives
		// "Content-Length: 12", and Content-Type becomes like "text/html;charset=UTF-8".
		response.addHeader("Content-Length", String.valueOf(byteBuffer.position()));
		response.addHeader("Content-Type", response.getContentType() + ";charset=" + response.getCharacterEncoding());
		for (String name : response.getHeaderNames()) {
			sb.append(name + ": " + response.getHeader(name) + "\r\n");
		}
		// Encoded with the platform default charset.
		return sb.toString().getBytes();
	}

	protected void writeToSocket() throws IOException {
		if (committed) return;
		// Locking on the socket stream keeps this response from interleaving with another writer
		// that locks on the same stream object.
		synchronized (clientOutputStream) {
			clientOutputStream.write(getHeaderBytes());
			// CR LF after the header lines forms the blank line that ends the head.
			clientOutputStream.write(13);
			clientOutputStream.write(10);
			byte[] writes = new byte[byteBuffer.position()];
			// Rewinding to 0 and reading position() bytes copies exactly what was written.
			byteBuffer.position(0);
			byteBuffer.get(writes);
			clientOutputStream.write(writes);
		}
	}

	public void reset() {
		if (byteBuffer.position() == 0)
			return;
		byteBuffer.clear();
	}

	public void resetBuffer() {
		byteBuffer.clear();
	}

	protected TCPResponse getResponse() {
		return response;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isCommitted() {
		return committed;
	}

	@Override
	public void close() throws IOException {
		writeToSocket();
		committed = true;
	}
}
