/*
 * Head parser and builder shared by client and server; TCPClient feeds it response characters
 * through receiveHead until it returns false.
 */
package org.caldedex.util.net.tcp;

import org.caldedex.mvc.lang.HKFHeadClass;

/**
 * TCP请求报文头构造器。
 * @category HkfMVC.TCP
 */
public interface TCPHeadExchanger extends HKFHeadClass {
	boolean receiveHead(char ch) throws Exception;

	int getStatus();

	byte[] getSendHeadBytes(byte[] requestBody);

	void setProtocol(String protocol);
	
}
