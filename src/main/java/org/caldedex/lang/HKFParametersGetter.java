package org.caldedex.lang;

import java.util.Map;

/**
 * {@link HKFParametersGetter} is map of parameters.the object get a parameters for using<br>
 * The object is {@link Runnable} or {@link Thread} etc.
 */
public interface HKFParametersGetter<T> {

	/**
	 * Returns the map of parameters the object works with.
	 */
	Map<String, T> getParameters();
}
