/*
 * Holds a type name as a string that can be read and set.
 */
package org.caldedex.lang;

public interface HKFType {
	
	void setType(String type);
	
	String getType();
}
