/*
 * Buffers a connection's bytes, read by the poller thread, and serves them to the request-handling
 * thread. The poller fills the buffer through read(SocketChannel), then readHeader parses the head
 * byte by byte; read() afterwards returns body bytes from the same buffer, retrying every half
 * second when none are buffered. Buffer and index are shared by both threads, so access to them is
 * synchronized on the stream.
 */
package org.caldedex.net.ntcp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.caldedex.net.tcp.TCPInputStream;
import org.caldedex.net.tcp.TCPRequest;

public class NTCPInputStream extends TCPInputStream
{
	private ByteBuffer byteBuffer;
	boolean first = true;
	private int index = 0;
	private boolean closed = false;
	public void setBufferSize(int bufferSize)
	{
		if (byteBuffer == null)
		{
			byteBuffer = ByteBuffer.allocate(bufferSize);
		}
	}
	protected synchronized int readHeader() throws IOException
	{
		if (!ready)
		{
			index = 0;
			while (index < byteBuffer.position())
			{
				ready = buildHeader(byteBuffer.get(index));
				if (ready)
				{
					index++;
					if (getStatus() != 200)
					{
						finish = true;
						return -1;
					}
					return 1;
				}
				index++;
			}
			// No complete head yet: the scanned bytes have already been passed to buildHeader, so
			// the buffer is emptied for the next channel read.
			byteBuffer.clear();
			return 1;
		}
		return 1;
	}
	synchronized int read(SocketChannel channel) throws IOException
	{
		int count = channel.read(byteBuffer);
		if (count < 0)
		{
			closed = true;
		}
		return count;
	}
	public int read() throws IOException
	{
		while (true)
		{
			synchronized (this)
			{
				if (finish)
				{
					return -1;
				}
				if (ready)
				{
					if (contentIndex >= contentLength)
					{
						finish = true;
						return -1;
					}
					// All buffered bytes are consumed: resetting lets the poller's next channel
					// read refill the buffer from the start.
					if (index == byteBuffer.position())
					{
						if (byteBuffer.position() > 0)
						{
							byteBuffer.clear();
							index = 0;
						}
					}
					else
					{
						byte value = byteBuffer.get(index);
						index++;
						contentIndex++;
						return value & 0xFF;
					}
				}
				if (closed)
				{
					finish = true;
					return -1;
				}
			}
			awaitPoller();
		}
	}
	/** waits for the poller to read more of the request */
	private void awaitPoller()
	{
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	protected TCPRequest getRequest()
	{
		return request;
	}
}
