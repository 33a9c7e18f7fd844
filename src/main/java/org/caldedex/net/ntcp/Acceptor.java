/*
 * Accepts incoming connections and hands each one to a poller chosen by the server. Before the
 * hand-off, each accepted channel takes a slot from the server's connection limit, blocking while
 * the limit is reached; when no connection is pending, the loop waits on its own selector for up
 * to half a second.
 */
package org.caldedex.net.ntcp;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.caldedex.log.LogTool;

public class Acceptor implements Runnable
{
	private ServerSocketChannel serverSocketChannel;
	private Selector selector=null;
	private NTCPServer tcpServer;
	Acceptor()
	{
	}
	/**
	 * Must be called before run, since run uses the channel, server and selector set here.
	 */
	void register(NTCPServer tcpServer,ServerSocketChannel serverSocketChannel) throws IOException
	{
		this.serverSocketChannel=serverSocketChannel;
		this.tcpServer=tcpServer;
		serverSocketChannel.configureBlocking(false);
		selector=Selector.open();
		serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);
	}
	public void run()
	{
		while(true)
		{
			try
			{
				// On the non-blocking channel, accept returns null instead of waiting, which leads
				// to the select branch.
				SocketChannel socketChannel=serverSocketChannel.accept();
				if(socketChannel!=null)
				{
					LogTool.log("TCP", "NTCP accept a client : "+socketChannel, 5);
					try
					{
						tcpServer.countUpOrAwait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
					Poller poller=tcpServer.getPoller();
					poller.register(socketChannel);
				}
				else
				{
					// wait for the next connection
					selector.select(500);
					selector.selectedKeys().clear();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
