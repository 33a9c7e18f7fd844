/*
 * Caps concurrent connections with an AQS shared-mode latch: acquiring raises an atomic count,
 * releasing lowers it, and a failed acquire parks the caller until a release.
 */
package org.caldedex.net.ntcp;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

public class ConnectionsLimitLatch extends AbstractQueuedSynchronizer
{
	private static final long serialVersionUID = 1L;
	private final AtomicLong count = new AtomicLong();
	private final long maxConnections;
	ConnectionsLimitLatch(long maxConnections)
	{
		this.maxConnections=maxConnections;
	}
	@Override
	protected int tryAcquireShared(int arg)
	{
		long newCount = count.incrementAndGet();
		// A limit of zero or less disables the check. With a limit of 3, counts 1 and 2 pass; a
		// third acquire sees 3, reverts to 2 and waits.
		if (maxConnections > 0 && newCount >= maxConnections)
		{
			count.decrementAndGet();
			return -1;
		}
		else
		{
			return 1;
		}
	}
	@Override
	protected boolean tryReleaseShared(int arg)
	{
		count.decrementAndGet();
		return true;
	}
}
