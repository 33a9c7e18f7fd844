/*
 * Declares a getter and a setter for a single resource string.
 */
package org.caldedex.log;

public interface LogResource {
	public String getResource();

	public void setResource(String resource);
}
