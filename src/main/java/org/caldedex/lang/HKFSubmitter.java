package org.caldedex.lang;

/**
 * Util interface which uses to send a quest request to a remote address and return a result.<br>
 * 
 * @param <REQUEST>
 * @param <RESPONSE>
 */
public interface HKFSubmitter<REQUEST,RESPONSE> {

	/**
	 * submit the request to a address and return the result.
	 * 
	 * @param uri
	 * @param request
	 * @return
	 */
	RESPONSE submit(String uri,REQUEST request);
}
