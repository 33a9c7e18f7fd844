/*
 * A Runnable TCP server configured through int setters for port, timeout, buffer size, max active
 * and max wait. It holds a TCPInvoker and exposes its TCP input and output streams.
 */
package org.caldedex.net;

import org.caldedex.net.tcp.TCPInputStream;
import org.caldedex.net.tcp.TCPInvoker;
import org.caldedex.net.tcp.TCPOutputStream;

public interface NetServer extends Runnable {

	public void setPort(int param);

	public void setSoTimeout(int param);

	public void setBufferSize(int param);

	public void setMaxActive(int param);

	public void setMaxWait(int param);

	public void setInvoker(TCPInvoker param);

	public TCPInvoker getInvoker();

	public TCPInputStream getTCPInputStream();

	public TCPOutputStream getTCPOutputStream();
}
