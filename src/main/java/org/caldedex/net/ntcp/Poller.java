/*
 * Drives one selector per poller thread. Acceptors call register from their own threads, which
 * only queues a registration event; the poller thread drains that queue at the top of each loop,
 * so channel registration with the selector always happens on the thread that selects. For each
 * readable key, the bytes are read into the connection's input stream and, when any arrived, the
 * head is parsed; end of stream closes the channel.
 */
package org.caldedex.net.ntcp;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Poller implements Runnable
{
	private Selector selector;
	private NTCPServer tcpServer;
	private ConcurrentLinkedQueue<PollerEvent> events = new ConcurrentLinkedQueue<PollerEvent>();
	Poller(NTCPServer tcpServer) throws IOException
	{
		this.selector = Selector.open();
		this.tcpServer = tcpServer;
	}
	void register(SocketChannel socketChannel) throws IOException
	{
		PollerEvent event = tcpServer.popEvent();
		KeyAttachement ka = new KeyAttachement();
		ka.selector = this.selector;
		ka.socketChannel = socketChannel;
		ka.interestOps = PollerEvent.OP_REGIEST;
		ka.tcpServer = tcpServer;
		ka.inputStream = tcpServer.getTCPInputStream();
		ka.inputStream.setBufferSize(tcpServer.getBufferSize());
		ka.outputStream = tcpServer.getTCPOutputStream();
		ka.outputStream.setSocketChannel(socketChannel);
		event.setKeyAttachement(ka);
		events.add(event);
	}
	private boolean events()
	{
		PollerEvent r = null;
		boolean result = events.size() > 0;
		while ((r = events.poll()) != null)
		{
			try
			{
				// the event returns itself to the server's cache
				r.run();
			}
			catch (Throwable x)
			{
				x.printStackTrace();
			}
		}
		return result;
	}
	public void run()
	{
		while (true)
		{
			events();
			KeyAttachement ka = null;
			try
			{
				// The 500 ms timeout bounds how long a newly queued registration waits, since
				// nothing wakes the selector when register adds an event.
				int keyCount = selector.select(500);
				if (keyCount > 0)
				{
					Iterator<SelectionKey> iterator = selector.selectedKeys()
							.iterator();
					while (iterator.hasNext())
					{
						SelectionKey selectionKey = iterator.next();
						ka = null;
						if (selectionKey.isReadable())
						{
							ka = (KeyAttachement) selectionKey.attachment();
							int value = ka.inputStream
									.read(ka.socketChannel);
							if (-1 == value)
							{
								ka.socketChannel.close();
							}
							else
							{
								if (value >= 1)
								{
									// a rejected head is answered and closed by its Process
									ka.inputStream.readHeader();
								}
							}
						}
						// The selector keeps keys in its selected set until removed, so removal
						// stops this key from being handled again on the next pass.
						iterator.remove();
					}
				}
			}
			catch (IOException | RuntimeException e)
			{
				// a bad request ends its own connection only
				if (ka != null)
				{
					try
					{
						ka.socketChannel.close();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
