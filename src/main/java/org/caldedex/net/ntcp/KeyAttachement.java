/*
 * Holds the per-connection state that a poller attaches to its selection key and shares with the
 * event and process serving that connection.
 */
package org.caldedex.net.ntcp;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class KeyAttachement
{
	Selector selector;
	SocketChannel socketChannel;
	int interestOps;
	NTCPInputStream inputStream;
	NTCPOutputStream outputStream;
	SelectionKey selectionKey;
	NTCPServer tcpServer;
	KeyAttachement()
	{
	}
}
