/*
 * Supplies per-request MultReaderParam settings for multipart parsing in
 * AbstractParametersHandler.
 */
package org.caldedex.j2ee;

import javax.servlet.ServletRequest;

import org.caldedex.net.MultReaderParam;

public interface J2EEMultReaderParamHandler {
	
	MultReaderParam getMultReaderParam(ServletRequest request);
	
}
