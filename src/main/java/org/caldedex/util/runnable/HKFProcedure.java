/*
 * Template for a one-shot procedure: run() drives the subclass hooks doReady, doRun and doDistory
 * through the status codes kept in HKFProcedureRunnable, logging each step and recording the
 * elapsed time. The whole run holds statusLock, so setStatus from other threads waits until it
 * ends. interrupt() only sets a flag that run checks after doRun returns.
 */
package org.caldedex.util.runnable;

import java.util.Date;

import org.caldedex.log.LogResource;
import org.caldedex.log.LogTool;

public abstract class HKFProcedure extends HKFProcedureRunnable implements LogResource{
	private String resource = "";
	private boolean interrupt = false;
	private int costTime;

	/**
	 * Subclasses return false to refuse an interrupt request.
	 */
	public boolean doInterrupt() {
		return true;
	}

	public final void interrupt() {
		LogTool.log(getResource(), getClass().getSimpleName() + " interrupt.",
				4);
		if (doInterrupt()) {
			interrupt = true;
		}
	}

	public final String autoAll() {
		run();
		// Runs on the calling thread, so the result is the final status text, e.g. "distory" after
		// full success or "run_exception" when doRun fails.
		return getStatusDes(getStatus());
	}

	public final void autoAllUnsynchronized(
			final HKFProcedureRunnable runnable) {
		// Runs this and then runnable on the same non-daemon pool thread.
		WorkPool.doExecute(this, runnable);
	}

	public abstract boolean doReady();

	public abstract boolean doRun();

	public abstract boolean doDistory();

	public boolean isInterrupt() {
		return interrupt;
	}

	/**
	 * @return 花费时间：毫秒
	 */
	public int getCostTime() {
		return costTime;
	}

	@Override
	public String getResource() {
		return resource;
	}

	@Override
	public void setResource(String resource) {
		this.resource=resource;
	}

	@Override
	public final void run() {
		synchronized (statusLock) {
			long time = new Date().getTime();
			// 状态：0 init, 1 ready, 2 run, 3 run_end, 4 interrupt, 5 run_exception, 6 distory
			if (getStatus() == 0) {
				// If doReady fails the status stays 0, the run step is skipped and control falls
				// through to doDistory.
				if (!doReady()) {
					LogTool.log(getResource(), getClass().getSimpleName()
							+ " ready failed.", 6);
				} else {
					setStatus(1);
					LogTool.log(getResource(), getClass().getSimpleName()
							+ " ready success.", 6);
				}
			}
			if (getStatus() == 1) {
				setStatus(2);
				long firstDelay = super.getFirstDelay();
				if (firstDelay >= 0) {
					try {
						Thread.sleep(firstDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (doRun()) {
					// An interrupt is honoured only when doRun reports success; a failed run is
					// marked 5 either way.
					if (interrupt) {
						setStatus(4);
						LogTool.log(getResource(), getClass().getSimpleName()
								+ " is interrupted.", 4);
					} else {
						LogTool.log(getResource(), getClass().getSimpleName()
								+ " run success.", 6);
						setStatus(3);
					}
				} else {
					LogTool.log(getResource(), getClass().getSimpleName()
							+ " run failed.", 2);
					setStatus(5);
				}

			}
			// doDistory runs in every case, even after a failed ready or run.
			if (doDistory()) {
				LogTool.log(getResource(), getClass().getSimpleName()
						+ " distory success.", 6);
			} else {
				LogTool.log(getResource(), getClass().getSimpleName()
						+ " distory failed.", 2);
			}
			// Only a normal end (3) advances to 6; statuses 4 and 5 are left for reReady to reset.
			if (getStatus() == 3) {
				setStatus(6);
			} else {
				LogTool.log(getResource(), getClass().getSimpleName()
						+ " did not set status to distory,not validate status : "
						+ getStatusDes(), 4);
			}
			costTime = (int) (new Date().getTime() - time);
			LogTool.log(getResource(), getClass().getSimpleName()
					+ " thread excute complate.The total time = " + costTime,
					5);
		}
	}

}
