/*
 * Runs an NIO TCP server built from acceptor, poller and worker threads. run calls init, which
 * binds the channel, starts one thread per poller and submits the same acceptor to the work pool
 * several times, so those threads share one accept loop. Acceptors pass each connection to a
 * poller picked round-robin; the poller registers it and queues a Process on the executor. A limit
 * latch counts connection slots, which are taken in the acceptor and released when a Process ends,
 * and small bounded queues recycle PollerEvent and Process objects.
 */
package org.caldedex.net.ntcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.caldedex.net.AbstractNetServer;
import org.caldedex.util.runnable.WorkPool;

/**
 * 基于NIO包的TCP协议
 */
public class NTCPServer extends AbstractNetServer
{
	private ServerSocketChannel serverChannel;
	private int acceptorThreadCount = 20;
	private int maxThreads = 5;
	private long maxConnections =10000;
	private int eventCacheSize = 500;
	private int processCacheSize = 500;
	private ConnectionsLimitLatch limeLatch;
	private Poller[] pollers;
	private final AtomicInteger pollerRotater = new AtomicInteger(0);
	private ArrayBlockingQueue<Runnable> processes = new ArrayBlockingQueue<Runnable>(
			5000);
	private ArrayBlockingQueue<PollerEvent> eventCache;
	private ArrayBlockingQueue<Process> processCache;
	private int keepAliveTimeout = 1000 * 15;
	private int minSpareThreads = 15;
	private int maxSpareThreads = 50;
	private ThreadPoolExecutor executor;
	private void init() throws IOException
	{
		// The latch must exist before any acceptor runs, since each accept calls countUpOrAwait.
		limeLatch = new ConnectionsLimitLatch(maxConnections);
		Acceptor acceptor = new Acceptor();
		serverChannel = ServerSocketChannel.open();
		ServerSocket server = serverChannel.socket();
		InetSocketAddress address = getHost() == null ? new InetSocketAddress(getPort()) : new InetSocketAddress(getHost(), getPort());
		server.bind(address);
		acceptor.register(this, serverChannel);
		serverChannel.configureBlocking(false);

		serverChannel.configureBlocking(false);
		eventCache = new ArrayBlockingQueue<PollerEvent>(eventCacheSize);
		processCache = new ArrayBlockingQueue<Process>(processCacheSize);
		pollers = new Poller[maxThreads];
		for (int i = 0; i < pollers.length; i++)
		{
			pollers[i] = new Poller(this);
			Thread thread = new Thread(pollers[i]);
			thread.setName("poller-" + "Thread-" + i);
			thread.start();
		}
		// Each submission runs the same Acceptor instance, so up to acceptorThreadCount threads
		// call accept on one channel.
		for (int i = 0; i < acceptorThreadCount; i++)
		{
			WorkPool.doExecute(acceptor);
		}
		
		executor = new ThreadPoolExecutor(minSpareThreads, maxSpareThreads,
				keepAliveTimeout, TimeUnit.MICROSECONDS, processes);
	}
	void countUpOrAwait() throws InterruptedException
	{
		limeLatch.acquireSharedInterruptibly(1);
	}

	void countDown()
	{
		limeLatch.releaseShared(1);
	}
	public void setMaxActive(int maxActive)
	{
	}
	public void run()
	{
		try
		{
			init();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	public NTCPInputStream getTCPInputStream()
	{
		NTCPInputStream inputStream = new NTCPInputStream();
		return inputStream;
	}
	public NTCPOutputStream getTCPOutputStream()
	{
		NTCPOutputStream inputStream = new NTCPOutputStream();
		return inputStream;
	}
	Poller getPoller()
	{
		// Round-robin: with 5 pollers, counter values 1 through 5 pick pollers 1, 2, 3, 4 and 0.
		int idx = Math.abs(pollerRotater.incrementAndGet()) % pollers.length;
		return pollers[idx];
	}
	/**
	 * Reuses a cached event when one is free and otherwise allocates a new one; offerEvent
	 * silently drops the event when the cache of eventCacheSize entries is full.
	 */
	PollerEvent popEvent()
	{
		PollerEvent event = eventCache.poll();
		if (event == null)
		{
			event = new PollerEvent();
		}
		return event;
	}
	void offerEvent(PollerEvent event)
	{
		eventCache.offer(event);
	}
	/**
	 * Pools Process objects the same way events are pooled.
	 */
	Process popProcess()
	{
		Process obj = processCache.poll();
		if (obj == null)
		{
			obj = new Process();
		}
		return obj;
	}
	void offerProcess(Process obj)
	{
		processCache.offer(obj);
	}
	void appendRunnable(Runnable runnable)
	{
		executor.execute(runnable);
	}
	public static void main(String []args)
	{
		Calendar cal=Calendar.getInstance();
		System.out.println(cal.get(Calendar.DAY_OF_YEAR));
	}
}
