/*
 * Performs a queued connection registration on the poller thread. For a registration event, it
 * sets the socket timeout, makes the channel non-blocking, starts a Process for the connection on
 * the server's executor and registers the channel for reads with the poller's selector; other
 * operation codes do nothing.
 */
package org.caldedex.net.ntcp;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.SelectionKey;

public class PollerEvent implements Runnable
{
	private KeyAttachement keyAttachement;
	public static final int OP_REGIEST=-255;
	public static final int OP_INVOKE=-254;
	public void setKeyAttachement(KeyAttachement keyAttachement)
	{
		this.keyAttachement=keyAttachement;
	}
	public void run()
	{
		if(keyAttachement.interestOps==OP_REGIEST)
		{
			try
			{
				Socket socket=keyAttachement.socketChannel.socket();
				socket.setSoTimeout(keyAttachement.tcpServer.getSoTimeout());
				keyAttachement.socketChannel.configureBlocking(false);
				Process process=keyAttachement.tcpServer.popProcess();
				process.setKeyAttachement(keyAttachement);
				keyAttachement.tcpServer.appendRunnable(process);
				keyAttachement.socketChannel.register(keyAttachement.selector, SelectionKey.OP_READ,keyAttachement);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				keyAttachement.tcpServer.offerEvent(this);	
			}
		}
	}
}
