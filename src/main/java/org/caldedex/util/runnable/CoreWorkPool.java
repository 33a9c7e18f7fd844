/*
 * Runs submitted Runnables on a fixed-size array of worker threads fed from one shared queue.
 * append enqueues the task and wakes a waiting worker if some slot holds a thread that is not
 * RUNNABLE; otherwise it fills the first empty or terminated slot with a new worker under the
 * write lock. Workers poll the queue, wait on its monitor when it is empty, and call release after
 * each task. release, at most once per releaseTime, interrupts the workers at slot maxSpareThreads
 * and above when the live count exceeds maxSpareThreads.
 */
package org.caldedex.util.runnable;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.caldedex.tool.CalendarTool;

public class CoreWorkPool {

	private final Thread[] thread;
	private final int maxSpareThreads;
	private ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
	private String id;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private ReadWriteLock releaseLock = new ReentrantReadWriteLock();
	private int count = 0;
	private final int releaseTime;
	private long lastRepleaseTime = 0;

	/**
	 * Clamps inputs. For (id, 10, 2, 3, 0) this gives 10 slots, 5 started threads, maxSpareThreads
	 * raised to 10 and then capped at 9, and releaseTime 300000 ms.
	 */
	public CoreWorkPool(String id, int maxThreads, int minSpareThreads, int maxSpareThreads, int releaseTime) {
		this.id = id;
		if (maxThreads >= 200) {
			maxThreads = 200;
		}
		thread = new Thread[maxThreads];
		if (minSpareThreads <= 5) {
			minSpareThreads = 5;
		}
		if (minSpareThreads > maxThreads) {
			minSpareThreads = maxThreads;
		}
		for (int i = 0; i < minSpareThreads; i++) {
			thread[i] = new WorkPoolThread();
			thread[i].start();
			thread[i].setName(id + "(" + i + ")");
		}
		if (maxSpareThreads < minSpareThreads) {
			maxSpareThreads = minSpareThreads + 5;
		}
		if (maxSpareThreads >= maxThreads) {
			maxSpareThreads = maxThreads - 1;
		}
		if (releaseTime <= 300000) {
			releaseTime = 300000;
		}
		this.releaseTime = releaseTime;
		this.maxSpareThreads = maxSpareThreads;
	}

	public void append(Runnable runnable) {
		queue.offer(runnable);
		Lock readLock = lock.readLock();
		readLock.lock();
		for (int i = 0; i < thread.length; i++) {
			// A waiting worker is not RUNNABLE, so the first such slot is taken to mean someone
			// can be woken, and notify wakes one waiter.
			if ((thread[i] == null) || (thread[i].getState() == Thread.State.RUNNABLE)) {
				continue;
			}
			synchronized (queue) {
				queue.notify();
				readLock.unlock();
			}
			return;
		}
		// Reached only when no slot holds a non-RUNNABLE thread.
		Lock writeLock = lock.writeLock();
		// 读锁不能升级为写锁，需先释放读锁
		readLock.unlock();
		writeLock.lock();
		// At most one thread is created per call. If every slot is live, the task simply waits in
		// the queue.
		for (int i = 0; i < thread.length; i++) {
			if ((thread[i] == null) || (thread[i].getState() == Thread.State.TERMINATED)) {
				thread[i] = new WorkPoolThread();
				thread[i].setName(id + "(" + i + ")");
				thread[i].start();
				break;
			}

		}
		writeLock.unlock();
	}

	private class WorkPoolThread extends Thread {

		public void run() {
			count++;
			System.out.println("当前线程数：" + count);
			while (true) {
				System.out.println(Thread.currentThread().getName() + "开始执行！");
				// An interrupt from release ends the loop here, or via InterruptedException from
				// wait.
				if (Thread.interrupted()) {
					break;
				}
				Runnable runnable = queue.poll();
				if (runnable != null) {
					runnable.run();
					release();
					continue;
				} else {
					synchronized (queue) {
						try {
							// Rechecked inside the monitor, so a task offered after the poll above
							// is picked up instead of sleeping through it.
							if (queue.isEmpty()) {
								queue.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}
			System.out.println(Thread.currentThread().getName() + "死了");
			count--;
			System.out.println("当前线程数：" + count);
		}

	}

	private void release() {
		Lock readLock = releaseLock.readLock();
		readLock.lock();
		long now = new Date().getTime();
		// lastRepleaseTime gates releases to one per releaseTime interval.
		if ((count > maxSpareThreads) && (now - lastRepleaseTime >= releaseTime)) {
			// 读锁不能升级为写锁，需先释放读锁
			readLock.unlock();
			Lock writeLock = releaseLock.writeLock();
			writeLock.lock();
			lastRepleaseTime = now;
			writeLock.unlock();
			System.out.println("开始释放 " + CalendarTool.getString("yyyy-MM-dd HH:mm:ss.SSS"));
			// Slots below maxSpareThreads are kept. Interrupted slots later show TERMINATED, and
			// append can then reuse them.
			for (int i = maxSpareThreads; i < thread.length; i++) {
				if (thread[i] != null) {
					thread[i].interrupt();
				}
			}
			return;
		}
		readLock.unlock();
	}

}
