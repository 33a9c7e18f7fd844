package org.caldedex.lang;

/**
 * implement {@link ContentType} will get the type which the data is as
 */
public interface ContentType {

	/**
	 * key automatically show that ContentType of data in the Map output actual result data.<br>
	 */
	String getContentType();
	
}
