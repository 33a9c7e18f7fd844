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
	public void setBufferSize(int bufferSize)
	{
		if (byteBuffer == null)
		{
			byteBuffer = ByteBuffer.allocate(bufferSize);
		}
	}
	protected int readHeader() throws IOException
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
			byteBuffer.clear();
			return 1;
		}
		return 1;
	}
	int read(SocketChannel channel) throws IOException
	{
		return channel.read(byteBuffer);
	}
	public int read() throws IOException
	{
		if (finish)
		{
			return -1;
		}
		if (!ready)
		{
			awaitPoller();
			return read();
		}
		if (contentIndex >= contentLength)
		{
			finish = true;
			return -1;
		}
		if (index == byteBuffer.position())
		{
			if (byteBuffer.position() > 0)
			{
				byteBuffer.clear();
				index = 0;
			}
			awaitPoller();
			return read();
		}
		else
		{
			byte value = byteBuffer.get(index);
			index++;
			contentIndex++;
			return value & 0xFF;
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
