/*
 * Base for queue-backed workers: items go in through append or addFirst and come out through
 * getFirst, all on one bounded blocking queue shared by every worker thread that start submits to
 * WorkPool. Subclasses provide run(), which the pool calls once per core thread. The kind of queue
 * is fixed by the deque flag at the moment setQueueSize runs, so setDeque must be called first.
 */
package org.caldedex.util.runnable;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public abstract class AbstractQueueRunnable<E> implements QueueRunnable<E> {
	private BlockingQueue<E> queue;
	private boolean deque = false;

	private boolean daemon = false;
	/**
	 * Both are in milliseconds; with the default 0, append waits zero ms for space and getFirst
	 * blocks until an item arrives.
	 */
	protected long timeout, soTimeout;

	private int coreThreadSize = 1;

	/**
	 * Leaves the queue null, so setQueueSize must be called before any queue method is used.
	 */
	protected AbstractQueueRunnable() {
		super();
	}

	protected AbstractQueueRunnable(final int queueSize) {
		this(queueSize, false);
	}

	protected AbstractQueueRunnable(final int queueSize, final boolean isDeque) {
		super();
		this.setDeque(isDeque);
		this.setQueueSize(queueSize);
	}

	public synchronized void setDeque(final boolean deque) {
		this.deque = deque;
	}

	public synchronized void setQueueSize(final int queueSize) {
		if (queue == null) {
			if (this.deque) {
				queue = new LinkedBlockingDeque<E>(queueSize);
			} else {
				queue = new ArrayBlockingQueue<E>(queueSize);
			}
		} else {
			// Resizing copies the current items into a new queue; if they do not fit the new
			// capacity the exception is caught and the old queue is kept. A resized array queue is
			// created fair.
			try {
				if (this.deque) {
					final LinkedBlockingDeque<E> queue2 = new LinkedBlockingDeque<E>(
							queueSize);
					queue2.addAll(this.queue);
					this.queue = queue2;
				} else {
					queue = new ArrayBlockingQueue<E>(queueSize, true, queue);
				}
			} catch (final Exception e) {
			}
		}
	}

	@Override
	public E getFirst() {
		if (soTimeout > 0) {
			try {
				return queue.poll(soTimeout, TimeUnit.MILLISECONDS);
			} catch (final InterruptedException e) {

			}
		} else {
			try {
				return queue.take();
			} catch (final InterruptedException e) {

			}
		}
		// Reached only after an interrupt, because a timed-out poll already returns null above.
		return null;
	}

	@Override
	public boolean append(final E e) {
		if (e == null) {
			return false;
		}
		if (timeout < 0) {
			return queue.offer(e);
		}
		try {
			return queue.offer(e, timeout, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException e1) {
			e1.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean addFirst(final E e) {
		// Front insertion needs a deque; an array queue falls back to adding at the tail.
		if (queue instanceof LinkedBlockingDeque) {
			final LinkedBlockingDeque<E> linkedBlockingDeque = (LinkedBlockingDeque<E>) queue;
			if (timeout < 0) {
				return linkedBlockingDeque.offerFirst(e);
			} else {
				try {
					return linkedBlockingDeque.offerFirst(e, timeout,
							TimeUnit.MILLISECONDS);
				} catch (final InterruptedException se) {
					return false;
				}
			}
		} else {
			return append(e);
		}
	}

	@Override
	public void start() {

		// A non-positive size is raised to 1, so start always submits at least one worker.
		if (coreThreadSize <= 0) {
			coreThreadSize = 1;
		}
		for (int i = 0; i < coreThreadSize; i++) {
			// The same instance runs on every thread, so run() is called concurrently against this
			// one queue.
			WorkPool.doExecute(this, daemon);
		}
	}

	@Override
	public void setTimeout(final long timeout) {
		this.timeout = timeout;
	}

	@Override
	public void setSoTimeout(final long soTimeout) {
		this.soTimeout = soTimeout;
	}

	@Override
	public void setCoreThreadSize(final int coreThreadSize) {
		this.coreThreadSize = coreThreadSize;
	}

	@Override
	public Iterator<E> iterator() {
		return queue.iterator();
	}

	@Override
	public boolean remove(final E e) {
		if (e == null) {
			return false;
		}
		return queue.remove(e);
	}

	@Override
	public void setDaemon(final boolean daemon) {
		this.daemon = daemon;
	}
}
