/*
 * Server-side head builder that turns an MVC response into head bytes.
 */
package org.caldedex.util.net.tcp;

import org.caldedex.mvc.lang.MVCResponse;

/**
 * TCP响应报文头构造器
 * @category HkfMVC.TCP
 */
public interface TCPServerHeadExchanger extends TCPHeadExchanger {
	byte[] getResponseHeadBytes(MVCResponse response);

}
