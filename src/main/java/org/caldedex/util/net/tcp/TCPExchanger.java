/*
 * Per-connection state the server attaches to each selection key: it collects received bytes,
 * reports protocol and keep-alive, and records the last receive time used for idle checks.
 */
package org.caldedex.util.net.tcp;

import java.nio.ByteBuffer;

import org.caldedex.mvc.lang.MVCExchanger;

public interface TCPExchanger extends MVCExchanger<byte[], ByteBuffer>{

	String getProtocol();

	void setMaxContentLength(int maxContentLength);

	void setDefaultRequestURI(String defaultRequestURI);

	void setExceptionRequestURI(String exceptionRequestURI);

	boolean getKeepAlive();

	String getASCIIRecieveLog();

	long getLastReceiveTime();

	String getExceptionRequestURI();

}
