/*
 * Holds TCP server settings with defaults: port 8081, 50 pending accepts, 50 alive connections, a
 * keep-alive timeout of 6000, a core pool of 1, a 512-byte buffer and a 3000 ms timeout. Most
 * setters assign directly, but two of them enforce a floor.
 */
package org.caldedex.util.net.tcp;

public class DefaultTCPServerParam implements TCPServerParam {
	//1s = 1000 milisecond
	private long timeout = 3000;
	private int port = 8081;
	private int acceptCount = 50;
	private int aliveConnectSize = 50;
	private long keepAliveTimeout = 6000;
	private int corePoolSize = 1;
	// 缓冲区大小，不能小于32
	private int bufferSize = 512;

	@Override
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public int getAcceptCount() {
		return acceptCount;
	}

	public void setAcceptCount(int acceptCount) {
		this.acceptCount = acceptCount;
	}

	@Override
	public int getAliveConnectSize() {
		return aliveConnectSize;
	}

	public void setAliveConnectSize(int aliveConnectSize) {
		this.aliveConnectSize = aliveConnectSize;
	}

	@Override
	public long getKeepAliveTimeout() {
		return keepAliveTimeout;
	}

	public void setKeepAliveTimeout(long keepAliveTimeout) {
		this.keepAliveTimeout = keepAliveTimeout;
	}

	@Override
	public int getCorePoolSize() {
		return corePoolSize;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		// Values below 32 are ignored, so setBufferSize(16) leaves the previous size, 512 by
		// default.
		if (bufferSize < 32)
			return;
		this.bufferSize = bufferSize;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		// Values below 3000 are ignored, which makes 3000 ms the smallest timeout.
		if (timeout < 3000)
			return;
		this.timeout = timeout;
	}
}
