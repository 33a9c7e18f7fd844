/*
 * Callback the server calls once per parsed request to fill the response.
 */
package org.caldedex.net.tcp;

import java.io.IOException;

public interface TCPInvoker {
	public void invoke(TCPRequest req, TCPResponse resp) throws IOException;
}
