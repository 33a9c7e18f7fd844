/*
 * Client-side head builder that also takes the request URI and encodes the head without a body
 * argument.
 */
package org.caldedex.util.net.tcp;

public interface TCPClientHeadExchanger extends TCPHeadExchanger{
	byte[] getSendHeadBytes();

	void setRequestURI(String requestURI);

}
