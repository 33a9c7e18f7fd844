/*
 * Sends a response over a socket channel: writeToSocket writes the header bytes, then CRLF, then
 * the body held in the inherited byteBuffer, and does nothing once the response is committed.
 */
package org.caldedex.net.ntcp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.caldedex.net.tcp.TCPOutputStream;
import org.caldedex.net.tcp.TCPResponse;

public class NTCPOutputStream extends TCPOutputStream
{
	private SocketChannel socketChannel;
	public void setSocketChannel(SocketChannel socketChannel)
	{
		this.socketChannel=socketChannel;
	}
	protected void writeToSocket() throws IOException
	{
		if(isCommitted())
		{
			return;
		}
		// Locking the channel keeps writes from other threads from interleaving with the head and
		// body.
		synchronized (socketChannel)
		{
			byte [] header=getHeaderBytes();
			ByteBuffer bb=ByteBuffer.allocate(header.length+2);
			bb.put(header);
			bb.put((byte)'\r');
			bb.put((byte)'\n');
			bb.flip();
			// The channel is non-blocking, so one write may send only part of the buffer; looping
			// drains each buffer.
			while(bb.hasRemaining())
			{
				socketChannel.write(bb);
			}
			byteBuffer.flip();
			while(byteBuffer.hasRemaining())
			{
				socketChannel.write(byteBuffer);
			}
		}
	}
	protected TCPResponse getResponse()
	{
		return response;
	}
	
}
