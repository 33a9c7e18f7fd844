/*
 * Non-blocking TCP server: one selector loop accepts connections and attaches a per-connection
 * exchanger to each key. It feeds that exchanger the bytes it reads and, once the exchanger
 * reports a status, runs the request through an MVC core and writes the response back. Accepted
 * channels are held in the inherited queue; when it refuses one, a helper thread answers 503 and
 * closes it. A background thread started in the constructor closes idle connections, and a locked
 * count of live connections decides whether a finished request may keep its connection. The
 * constructor does not start run.
 */
package org.caldedex.util.net.tcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.caldedex.mvc.MVCCore;
import org.caldedex.mvc.lang.MVCFilterMapping;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCCoreBean;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterMapping;
import org.caldedex.mvc.lang.entity.DefaultMVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCResult;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.util.runnable.AbstractQueueRunnable;

/**
 * TCP的服务端。
 * @category HkfTCP
 */
public class TCPServer extends AbstractQueueRunnable<SocketChannel>{

	/**
	 * Every timeout ms it scans the queued channels. Closed ones are dropped, keep-alive ones idle
	 * longer than soTimeout are closed, and others are closed once timeout has passed since their
	 * last receive. Because the scan interval equals timeout, a connection may live almost twice
	 * as long: with 180000, activity at 10 s is seen as 170 s old at the 180 s scan and closed
	 * only at 360 s.
	 */
	private class AliveCheckThread implements Runnable{

		@Override
		public void run() {
			while(true){
				try {
					Thread.sleep(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					long nowTime = new Date().getTime();
					Iterator<SocketChannel> iterator = iterator();
					while(iterator.hasNext()){
						SocketChannel socketChannel = iterator.next();
						if(!socketChannel.isOpen()){
							iterator.remove();
							continue;
						}
						SelectionKey selectionKey = socketChannel.keyFor(selector);
						TCPExchanger exchanger = (TCPExchanger) selectionKey.attachment();
						long lastTime = exchanger.getLastReceiveTime();
						if(exchanger.getKeepAlive()){//如果是长链接模式，则检查其是否超时
							if (nowTime - exchanger.getLastReceiveTime() > soTimeout) {
								iterator.remove();
								LogTool.log("HKFTCPServer remove a Keep-Alive connection,because of Keep-Alive timeout.", LogTool.DEBUG);
								addAliveCount(-1);
								selectionKey.cancel();
								socketChannel.close();
							}
						}else{//如果不是长连接模式,则检查其实例是否在约束时间后关闭
							if(nowTime-lastTime>=timeout){//判断是否到了关闭的时间
								iterator.remove();//从队列中剔除
								// A request whose protocol was recognised gets an answer first:
								// the MVC core renders a 408 for the exception URI into a byte
								// array, which is written to the channel.
								if(exchanger.getProtocol() != null){
									MVCRequest request = exchanger.getRequest();
									request.setRequestURI(exchanger.getExceptionRequestURI());
									Map<String,Object> headMap = new HashMap<String,Object>();
									headMap.put("msg", "Request Timeout");
									ByteArrayOutputStream os = new ByteArrayOutputStream();
									MVCResponse response = new DefaultMVCResponse(headMap,os);
									response.setStatus(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
									getMVCCore().submit(request, response);
									byte[] sendBytes = os.toByteArray();
									if(sendBytes != null){
										socketChannel.write(ByteBuffer.wrap(sendBytes));
									}
								}
								selectionKey.cancel();
								if(socketChannel!=null){
									socketChannel.close();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles channels refused by the main queue. It waits 500 ms once at start, then reads up to
	 * 64 bytes from each readable channel so the exchanger can recognise the protocol. It answers
	 * 503 "over accept size" through the exception URI, then cancels and closes the channel.
	 */
	private class OverAcceptThread extends AbstractQueueRunnable<SocketChannel>{

		private OverAcceptThread(){
			super(200);
			super.setTimeout(6000l);
			super.setSoTimeout(6000l);
		}

		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while(true){
				SocketChannel socketChannel = getFirst();
				SelectionKey selectionKey = socketChannel.keyFor(selector);
				TCPExchanger exchanger = (TCPExchanger) selectionKey.attachment();
				LogTool.log("HKFTCP server excute over accept socket . ", LogTool.MESSAGE);
				boolean isReadable;
				try{
					// isReadable reflects the ready set from the main loop's last selection; a
					// cancelled key counts as not readable.
					isReadable = selectionKey.isReadable();
				}catch(CancelledKeyException cke){
					isReadable = false;
				}
				if(isReadable){
					ByteBuffer readBuff = ByteBuffer.allocate(64);
					try {
						byte[] readBytes = null;
						int length = socketChannel.read(readBuff);
						// A full read keeps the 64-byte array; a shorter one is trimmed, e.g. 20
						// bytes read gives a 20-byte copy.
						if(length == 64){
							readBytes = readBuff.array();
						}else{
							byte[] buffer = readBuff.array();
							readBytes = Arrays.copyOf(buffer, length);
						}
						exchanger.setReceiveData(readBytes);
						if(exchanger.getProtocol() != null){
							MVCRequest request = exchanger.getRequest();
							request.setRequestURI(exchanger.getExceptionRequestURI());
							MVCResponse response = exchanger.getResponse();
							response.setStatus(HttpURLConnection.HTTP_UNAVAILABLE);
							response.setMessage("over accept size");
							getMVCCore().submit(request, response);
							ByteBuffer sendBuffer = exchanger.getSendData(response);
							if(sendBuffer != null){
								socketChannel.write(sendBuffer);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						try {
							selectionKey.cancel();
							socketChannel.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Built lazily by getMVCCore unless injected with setMVCCore.
	 */
	private MVCCore mvcCore;
	private final ReadWriteLock keepAliveSizeLock = new ReentrantReadWriteLock();
	/**
	 * Live connection count, changed through addAliveCount under the write lock; it rises for
	 * every channel the queue accepts, not only keep-alive ones.
	 */
	private int keepAliveSize = 0;
	/**
	 * Keep-alive limit; the constructor replaces this 200 with keep_alive_count (default 500).
	 */
	private int needKeepALiveSize = 200;
	
	private final int bufferSize;//缓存大小
	private OverAcceptThread overAcceptThread;
	private Selector selector;
	private final long timeout;//接入时间
	private final long soTimeout;//长连接模式下的接入时间;
	
	public TCPServer(Map<String,Object> parameters) throws Exception{
		// accept_count (default 250) is passed to the inherited queue runner.
		super(MapTool.getInt(parameters, "accept_count", 250));
		timeout = MapTool.getLong(parameters, "timeout", 180000);
		soTimeout = MapTool.getLong(parameters, "so_timeout", 360000);
		needKeepALiveSize = MapTool.getInt(parameters, "keep_alive_count", 500);
		bufferSize = MapTool.getInt(parameters, "buffer_size", 512);
		int port = MapTool.getInt(parameters, "port", 8081);
		super.setCoreThreadSize(MapTool.getInt(parameters, "core_size", 1));
		ServerSocketChannel serverChannel = ServerSocketChannel.open();
		ServerSocket server = serverChannel.socket();
		String host = MapTool.getString(parameters, "host");
		// An empty host binds the wildcard address on port (default 8081); otherwise only the
		// named host.
		InetSocketAddress address = host.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
		server.bind(address);
		serverChannel.configureBlocking(false);//设置为非阻塞式
		selector = Selector.open();
		// The server channel is registered for accepts only; client channels are registered for
		// reads in run.
		serverChannel.register(selector, SelectionKey.OP_ACCEPT);//将注册模式设置为接收模式
		LogTool.log("HKFTCPServer start at port "+port+" and open a selector.", LogTool.INFO);
		// The idle checker starts here, before run, and loops without end.
		new Thread(new AliveCheckThread()).start();
	}
	
	/**
	 * Gives each accepted channel its own exchanger, which run attaches to the channel's selection
	 * key.
	 */
	public TCPExchanger createExchanger(String... args){//args[0]为客户端IP地址
		LogTool.log("HKFTCPServer accept a socket :"+args[0], LogTool.DEBUG);
		return new DefaultTCPExchanger(args[0]);
	}

	public void setMVCCore(MVCCore mvcCore){
		this.mvcCore = mvcCore;
	}
	
	/**
	 * Builds a default core on first use: TCPJsonFilter mapped to every URI at position 0, and a
	 * default result that dispatches to TCPResultObject.result.
	 */
	public MVCCore getMVCCore(){
		if(mvcCore == null){
			DefaultMVCCoreBean coreBean = new DefaultMVCCoreBean();
			coreBean.setResultFactory(new DefaultTCPResultFactory());
			DefaultMVCResult defaultResult = new DefaultMVCResult(TCPResultObject.class.getName(),
					"result","dispatcher",null);
			coreBean.setDefaultResult(defaultResult);
			MVCFilterMapping filterMapping = new DefaultMVCFilterMapping("*",new TCPJsonFilter());
			coreBean.addFilterMapping(filterMapping, 0);
			mvcCore = new MVCCore(coreBean);
		}
		return mvcCore;
	}
	
	/**
	 * Returns true and counts the channel as live when the inherited queue accepts it; otherwise
	 * starts the over-accept thread if needed, hands the channel to it and returns false.
	 */
	private boolean connectAppend(SocketChannel socketChannel){
		boolean flag = true;
		if (!super.append(socketChannel)) {
			LogTool.log("HKFTCPServer refurse a new connection,over acceptable size.", LogTool.IMPORTANT);
			initOverAcceptThread();
			overAcceptThread.append(socketChannel);
			flag = false;
		}else{
			LogTool.log("HKFTCPServer accept a new connection,the hashcode = " + socketChannel.hashCode(), LogTool.DEBUG);
		}
		if(flag){
			addAliveCount(1);
		}
		return flag;
	}

	/**
	 * Synchronized so concurrent refusals create and start at most one over-accept thread.
	 */
	private synchronized void initOverAcceptThread() {
		if(overAcceptThread == null){
			overAcceptThread = new OverAcceptThread();
			overAcceptThread.start();
		}
	}

	private void addAliveCount(int delta) {
		Lock lock = keepAliveSizeLock.writeLock();
		lock.lock();
		keepAliveSize+=delta;
		lock.unlock();
	}

	@Override
	public void run() {
		Iterator<SelectionKey> iterator;
		while(true){
			try {//当去获得更新事件的时候
				iterator = getSelectionKeys();
			} catch (Exception e2) {
				e2.printStackTrace();
				break;
			}
			while(iterator.hasNext()){//遍历事件集合
				SelectionKey selectionKey = iterator.next();
				// Each key leaves the selected set as it is taken; otherwise the next select would
				// return it again.
				iterator.remove();
				boolean isAcceptable;
				try{
					isAcceptable = selectionKey.isAcceptable();//如果是接受事件
				}catch(CancelledKeyException cke){
					isAcceptable = false;
				}
				if(isAcceptable){
					ServerSocketChannel server = (ServerSocketChannel) selectionKey.channel();//获取该事件的接受源Channel
					try {
						SocketChannel socketChannel = server.accept();//获得该channel的产物,acceptChannel-服务对象
						if(socketChannel == null) continue;
						Socket socket = socketChannel.socket();
						socketChannel.configureBlocking(false);
						// The exchanger is attached before connectAppend, so a channel passed to
						// the over-accept thread can still reach it through keyFor.
						TCPExchanger exchanger = createExchanger(socket.getInetAddress().getHostAddress());
						socketChannel.register(selector, SelectionKey.OP_READ,exchanger);
						if(!connectAppend(socketChannel)){
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						selectionKey.cancel();
					}
				}
				boolean isReadable;
				try{
					isReadable = selectionKey.isReadable();
				}catch(CancelledKeyException cke){
					isReadable = false;
				}
				if(isReadable){
					SocketChannel socketChannel = (SocketChannel)selectionKey.channel();
					ByteBuffer readBuff = ByteBuffer.allocate(bufferSize);
					TCPExchanger exchanger;
					try {
						int length = socketChannel.read(readBuff);
						// A zero-byte read is skipped; -1 means the peer closed, and the live
						// count drops only if the channel was still in the queue.
						if(length <= 0){
							if(length < 0){//the peer closed: stop selecting it and give its place back
								if(remove(socketChannel)) addAliveCount(-1);
								socketChannel.close();
							}
							continue;
						}
						if(length > bufferSize){
							length = bufferSize;
						}
						readBuff.flip();
						byte[] readBytes = null;
						// Exactly length bytes reach the exchanger: with buffer_size 512, a
						// 512-byte read passes the whole array and a 100-byte read passes a
						// 100-byte copy.
						if(length == bufferSize){
							readBytes = readBuff.array();
						}else{
							byte[] buffer = readBuff.array();
							readBytes = Arrays.copyOf(buffer, length);
						}
						exchanger = (TCPExchanger) selectionKey.attachment();
						exchanger.setReceiveData(readBytes);
						int status = exchanger.getStatus();
						// Only a nonzero status triggers a reply; with 0 the bytes stay in the
						// exchanger until later reads.
						if(status!=0){
							boolean keepAlive = status == 200 && exchanger.getKeepAlive();//an error answer ends the connection
							if(keepAlive){
								// The limit counts all live connections: with keep_alive_count 500
								// and 500 live, this connection is closed after the reply.
								if(keepAliveSize>=needKeepALiveSize){
									keepAlive = false;
								}
							}
							MVCRequest request = exchanger.getRequest();
							MVCResponse response = exchanger.getResponse();
							if(!keepAlive){
								response.getHeadMap().put("Connection", "close");
							}else{
								response.getHeadMap().put("Connection", "keep-alive");
							}
							getMVCCore().submit(request, response);
							ByteBuffer sendBuffer = exchanger.getSendData(response);
							if(sendBuffer != null){
								// rewind sends the buffer from its start, and the loop repeats
								// because a non-blocking write may take only part of it.
								sendBuffer.rewind();
								while(sendBuffer.hasRemaining()){
									socketChannel.write(sendBuffer);
								}
							}
							// A closed connection leaves the count, the queue and the selector.
							if(!keepAlive){
								socketChannel.close();
								addAliveCount(-1);
								remove(socketChannel);
								selectionKey.cancel();
							}
						}
					} catch (Exception e) {//出现异常,代表出现中断,需要关闭该实例
						try {
							selectionKey.cancel();
							if(socketChannel!=null){
								socketChannel.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}

	private Iterator<SelectionKey> getSelectionKeys() throws Exception {
		synchronized (selector) {
			// Blocks until keys are ready or the selector is woken, holding the selector's monitor
			// meanwhile.
			selector.select();
			Set<SelectionKey> selectedKeys = selector.selectedKeys();//注册的Key集合
			return selectedKeys.iterator();
		}
	}

}
