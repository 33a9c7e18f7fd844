/*
 * Lets an object render itself as a JSON string.
 */
package org.caldedex.lang;

public interface HKFJson {

	String getJsonString();
	
}
