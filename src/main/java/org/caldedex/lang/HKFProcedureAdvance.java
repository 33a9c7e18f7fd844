package org.caldedex.lang;

/**
 * A advance interface of {@link HKFProcedureBase}. Add {@link HKFProcedureAdvance#reReady()} {@link HKFProcedureAdvance#ready()} ,
 * add {@link HKFProcedureAdvance#distory()},{@link HKFProcedureAdvance#interrupt()} for control status.
 */
public interface HKFProcedureAdvance extends HKFProcedureBase {

	/**
	 * These four calls drive the status reported by getStatus.
	 */
	boolean reReady();

	void ready();

	void distory();

	void interrupt();
}
