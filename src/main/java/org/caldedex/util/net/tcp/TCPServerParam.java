/*
 * Getters for server settings; TCPServer itself reads the same kinds of values from a parameter
 * map instead.
 */
package org.caldedex.util.net.tcp;

/**
 * <p>TCP服务端参数。</p>
 * @category HkfMVC.TCP
 */
public interface TCPServerParam {
	public abstract int getPort();
	public abstract int getAcceptCount();
	public abstract int getAliveConnectSize();
	public abstract long getKeepAliveTimeout();
	public abstract int getCorePoolSize();
	public abstract int getBufferSize();
	public abstract long getTimeout();
}
