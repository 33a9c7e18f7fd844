/*
 * Handles one connection's request on an executor thread: it waits for the head, copies the parsed
 * status into the response, invokes the server's invoker, then flushes and closes the output.
 */
package org.caldedex.net.ntcp;

import java.io.IOException;

import org.caldedex.log.LogTool;
import org.caldedex.net.tcp.TCPInvoker;

public class Process implements Runnable
{
	private KeyAttachement keyAttachement;
	public void setKeyAttachement(KeyAttachement keyAttachement)
	{
		this.keyAttachement=keyAttachement;
	}
	public void run()
	{
		try
		{
			TCPInvoker invoker = keyAttachement.tcpServer.getInvoker();
			if (invoker == null)
			{
				LogTool.log("NTCP invoker is null.", 2);
				keyAttachement.socketChannel.close();
				return;
			}
			NTCPInputStream is = keyAttachement.inputStream;
			NTCPOutputStream os = keyAttachement.outputStream;
			is.setBufferSize(keyAttachement.tcpServer.getBufferSize());
			// the poller parses the head: wait for it
			while (!is.isReady() && keyAttachement.socketChannel.isOpen())
			{
				Thread.sleep(5);
			}
			os.getResponse().setStatus(is.getStatus());
			invoker.invoke(is.getRequest(), os.getResponse());
			os.getResponse().getWriter().flush();
			os.close();
		}
		catch (IOException | InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path, including the early return for a missing invoker: the channel is
			// closed, the slot taken by the acceptor is released, and this object goes back to the
			// cache.
			try
			{
				keyAttachement.socketChannel.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			keyAttachement.tcpServer.countDown();
			keyAttachement.tcpServer.offerProcess(this);
		}
	}
}
