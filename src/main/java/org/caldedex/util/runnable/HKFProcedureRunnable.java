/*
 * Holds the status code that HKFProcedure drives and the optional delay before running; changes
 * made through setStatus synchronize on statusLock.
 */
package org.caldedex.util.runnable;

import org.caldedex.lang.HKFProcedureBase;

public abstract class HKFProcedureRunnable implements HKFProcedureBase {
	private Integer status = 0;
	protected final Object statusLock = new Object();
	private long firstDelay = 0l;
	
	/**
	 * Status 0 is accepted unchanged; 1, 2 and 3 are refused, so a procedure that is ready,
	 * running or ended without destroy is not restarted.
	 */
	public final boolean reReady(){
		if(status == 0) {
			return true;
		}
		// 只有中断、运行异常、已销毁的状态才能重新就绪
		if(status == 4 || status == 5 || status == 6) {
			status = 0;
			return true;
		}
		return false;
	}

	public static final String getStatusDes(final int i){
		switch (i) {
		case 0:
			return "init";
		case 1:
			return "ready";
		case 2:
			return "run";
		case 3:
			return "run_end";
		case 4:
			return "interrupt";
		case 5:
			return "run_exception";
		case 6:
			return "distory";
		default:
			return "unkonwn";
		}
	}
	
	public final String getStatusDes() {
		return getStatusDes(status);
	}

	@Override
	public final int getStatus() {
		return status;
	}
	
	/**
	 * Parameters such as the first delay may only change before running starts, i.e. in status 0
	 * or 1.
	 */
	public final boolean canSetParameter() {
		if(getStatus() == 0 || getStatus() == 1) {
			return true;
		}
		return false;
	}

	public final void setStatus(int status) {
			synchronized (statusLock) {
				this.status = status;
			}
	}

	public final void setFirstDelay(long firstDelay) {
		if(this.canSetParameter()) {
			this.firstDelay = firstDelay;
		}
	}

	public long getFirstDelay() {
		return firstDelay;
	}
}
