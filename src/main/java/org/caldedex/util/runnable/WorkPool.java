/*
 * Both pools are created once in the static block and are unbounded, so a submit with no idle
 * thread starts a new one; the two-task form chains tasks on a single thread.
 */
package org.caldedex.util.runnable;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程池工具
 * <p>
 * <i>异步：不阻塞当前线程</i>
 * </p>
 * <p>
 * 支持以普通线程或守护线程执行 runnable
 * </p>
 * 
 */
public class WorkPool {
	private static final Executor EXECUTOR;

	private static final Executor DAEMON_EXECUTOR;

	static {
		EXECUTOR = Executors.newCachedThreadPool();

		// Daemon threads do not keep the JVM alive; the factory changes nothing else about the
		// thread.
		DAEMON_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(final Runnable r) {
				final Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static void doExecute(final Runnable runnable,
			final Runnable runnable2) {
		if (runnable2 != null) {
			final Runnable run = new Runnable() {
				@Override
				public void run() {
					// Sequential on one thread: if runnable throws, runnable2 does not run.
					runnable.run();
					runnable2.run();
				}

			};
			EXECUTOR.execute(run);
		} else {
			EXECUTOR.execute(runnable);
		}
	}

	public static void doExecute(final Runnable runnable) {
		EXECUTOR.execute(runnable);
	}

	public static void doExecute(final Runnable runnable, final boolean daemon) {
		if (!daemon) {
			EXECUTOR.execute(runnable);
		} else {
			DAEMON_EXECUTOR.execute(runnable);
		}

	}
}
