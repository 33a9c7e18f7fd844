/*
 * Base for network servers that holds the port, socket timeout, buffer size, max wait, bind host
 * and invoker, and fills most of them from the "params_net" settings when it is built.
 */
package org.caldedex.net;

import org.caldedex.net.tcp.TCPInvoker;
import org.caldedex.tool.ParamsTool;

public abstract class AbstractNetServer implements NetServer {
	private int port;
	private int soTimeout;
	private int bufferSize = 64;
	private int maxWait;
	private String host = ParamsTool.getString("params_net", "host", null);

	private TCPInvoker invoker;

	/**
	 * Each default applies when its key is absent. The max-active value is read under the key
	 * "maxAction".
	 */
	protected AbstractNetServer() {
		this.setPort(ParamsTool.getInt("params_net", "port", 8081));
		this.setMaxActive(ParamsTool.getInt("params_net", "maxAction", 500));
		this.setSoTimeout(ParamsTool.getInt("params_net", "soTimeout", 3000));
		this.setBufferSize(ParamsTool.getInt("params_net", "bufferSize", 50));
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	@Override
	public void setBufferSize(int bufferSize) {
		// Sizes under 128 are ignored and the old value is kept, so the configured default of 50
		// leaves the buffer size at 64.
		if (bufferSize < 128)
			return;
		this.bufferSize = bufferSize;
	}

	@Override
	public void setMaxWait(int maxWait) {
		this.maxWait = maxWait;
	}

	@Override
	public void setInvoker(TCPInvoker invoker) {
		this.invoker = invoker;
	}

	@Override
	public TCPInvoker getInvoker() {
		return invoker;
	}

	protected int getPort() {
		return port;
	}

	/** the address to bind, all addresses when null */
	protected String getHost() {
		return host;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	protected int getMaxWait() {
		return maxWait;
	}

}
