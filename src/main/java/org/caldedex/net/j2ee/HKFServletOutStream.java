/*
 * Adapts a TCPOutputStream to the servlet ServletOutputStream API: single-byte writes and
 * readiness checks go straight to the wrapped stream, and a write listener passed in is not kept.
 */
package org.caldedex.net.j2ee;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import org.caldedex.net.tcp.TCPOutputStream;

public class HKFServletOutStream extends ServletOutputStream
{
	private TCPOutputStream outputStream;
	public HKFServletOutStream(TCPOutputStream outputStream)
	{
		this.outputStream=outputStream;
	}
	public boolean isReady()
	{
		return outputStream.isReady();
	}
	public void setWriteListener(WriteListener writeListener)
	{
		
	}
	public void write(int b) throws IOException
	{
		outputStream.write(b);
	}
}
