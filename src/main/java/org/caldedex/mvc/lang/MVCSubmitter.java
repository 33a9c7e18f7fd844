/*
 * Submitter of parameter maps that also accepts an adapter submitter with the same map and
 * response types.
 */
package org.caldedex.mvc.lang;

import java.util.Map;

import org.caldedex.lang.HKFSubmitter;

public interface MVCSubmitter<RESPONSE> extends HKFSubmitter<Map<String,Object>, RESPONSE> {

	public void setSubmitterAdapter(HKFSubmitter<Map<String, Object>, RESPONSE> submitter);
	
}
