/*
 * Accepts TCP connections and serves request after request on each one in a worker from WorkPool.
 * Each accepted socket is tracked in a bounded queue, which setMaxActive must create before run
 * starts, and is removed when its connection ends. A worker parses each head with a reusable
 * TCPInputStream and builds a fresh TCPOutputStream and response. It passes both to the invoker,
 * then sends the buffered response by closing the output stream.
 */
package org.caldedex.net.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.caldedex.log.LogTool;
import org.caldedex.net.AbstractNetServer;
import org.caldedex.util.runnable.WorkPool;

public class TCPServer extends AbstractNetServer implements Runnable {
	private ArrayBlockingQueue<Socket> clients;
	private String inputStreamName;
	private String outputStreamName;

	@Override
	public void setMaxActive(int maxAction) {
		// Growing copies tracked sockets into a new fair queue; e.g. 3 sockets in a capacity-10
		// queue with maxAction 5 gives a capacity-5 queue holding those 3, while a value not above
		// the current count keeps the old queue.
		if (clients == null)
			clients = new ArrayBlockingQueue<>(maxAction);
		else if (maxAction > clients.size())
			clients = new ArrayBlockingQueue<>(maxAction, true, clients);
	}

	public void setInputStreamName(String inputStreamName) {
		this.inputStreamName = inputStreamName;
	}

	public void setOutputStreamName(String outputStreamName) {
		this.outputStreamName = outputStreamName;
	}

	@Override
	public TCPOutputStream getTCPOutputStream() {
		TCPOutputStream servletOutputStream = null;
		if (outputStreamName != null) {
			try {
				// Any failure to load, build or cast the named class falls back to the default
				// stream.
				servletOutputStream = (TCPOutputStream) Class.forName(outputStreamName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (servletOutputStream == null) {
			servletOutputStream = new TCPOutputStream();
		}
		return servletOutputStream;
	}

	@Override
	public TCPInputStream getTCPInputStream() {
		TCPInputStream servletInputStream = null;
		if (inputStreamName != null) {
			try {
				servletInputStream = (TCPInputStream) Class.forName(inputStreamName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (servletInputStream == null) {
			servletInputStream = new TCPInputStream();
		}
		return servletInputStream;
	}

	public TCPResponse getResponse(String ip) throws Exception {
		// Matches the first tracked socket by remote address; the response it returns sends
		// nothing until its stream is closed.
		for (Socket socket : clients) {
			if (socket.getInetAddress().getHostAddress().equals(ip)) {
				TCPOutputStream outputStream = getTCPOutputStream();
				outputStream.setClientOutputStream(socket.getOutputStream());
				return outputStream.getResponse();
			}
		}
		return null;
	}

	private class ExcuteRunnable implements Runnable {
		private Socket client;

		private ExcuteRunnable(Socket client) {
			this.client = client;
		}

		@Override
		public void run() {
			TCPInputStream inputStream = null;
			while (true) {
				try {
					// One input stream is kept for the whole connection and reset by refresh after
					// each request.
					if (inputStream == null) {
						inputStream = getTCPInputStream();
						inputStream.setClientInputStream(client.getInputStream());
						inputStream.setBufferSize(getBufferSize());
					}
					if (-1 == inputStream.readHeader()) {
						client.close();
						clients.remove(client);
						break;
					}
					TCPRequest request = inputStream.getRequest();
					request.setMemberByClient(client);
					request.setServerPort(getPort());
					TCPOutputStream outputStream = getTCPOutputStream();
					outputStream.setClientOutputStream(client.getOutputStream());
					TCPResponse response = outputStream.getResponse();
					// The parse status, such as 400 or 417, is handed to the handler through the
					// response.
					response.setStatus(inputStream.getStatus());
					getInvoker().invoke(request, response);
					// The writer is flushed before close, since close is what writes headers and
					// body to the socket.
					response.getWriter().flush();
					outputStream.close();
				} catch (Exception e) {
					// Any error, including a read timeout from the socket timeout, ends this
					// connection.
					if (!(e instanceof SocketTimeoutException))
						e.printStackTrace();
					try {
						LogTool.log("Server disconnect a client.", 5);
						client.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					clients.remove(client);
					break;
				}
				inputStream.refresh();
			}
		}
	}

	@Override
	public void run() {
		ServerSocket serverSocket = null;
		try {
			// Backlog 50; a null host binds all local addresses.
			serverSocket = new ServerSocket(getPort(), 50, getHost() == null ? null : java.net.InetAddress.getByName(getHost()));
			LogTool.log("TCP", "ServerSocket starts at port : " + getPort(), 5);
		} catch (IOException e) {
			LogTool.log("TCP", "ServerSocket can not start : " + e.getMessage(), 5);
			e.printStackTrace();
			return;
		}
		Socket client = null;
		while (true) {
			try {
				client = serverSocket.accept();
				LogTool.log("TCP", "Server Socket recieve a new client socket : " + client.getRemoteSocketAddress(), 5);
				// The read timeout makes an idle connection's worker end with
				// SocketTimeoutException.
				client.setSoTimeout(getSoTimeout());
				// Waits up to getMaxWait() milliseconds for room in the queue of tracked sockets.
				clients.offer(client, getMaxWait(), TimeUnit.MILLISECONDS);
				WorkPool.doExecute(new ExcuteRunnable(client));
			} catch (Exception e) {
				e.printStackTrace();
				if (client != null) {
					try {
						client.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					clients.remove(client);
				}
			}
		}
	}
}
