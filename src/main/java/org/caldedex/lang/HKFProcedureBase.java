package org.caldedex.lang;

/**
 * minimal implement of {@link Runnable} to {@link HKFProcedureAdvance} and hold a status.
 */
public interface HKFProcedureBase extends Runnable{

	/**
	 * Statuses run consecutively from 0 (INIT) to 6 (DISTORY). Inserting one shifts every later
	 * value.
	 */
	int STATUS_INIT = 0;

	int STATUS_READY = STATUS_INIT+1;

	int STATUS_RUN = STATUS_READY+1;

	int STATUS_RUN_END = STATUS_RUN+1;

	int STATUS_INTERRUPT = STATUS_RUN_END+1;

	int STATUS_RUN_EXCEPTION = STATUS_INTERRUPT+1;

	int STATUS_DISTORY = STATUS_RUN_EXCEPTION+1;

	int getStatus();
}
