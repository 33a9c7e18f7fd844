package org.caldedex.lang;

import java.util.Map;

/**
 * extends {@link HKFParametersGetter} to let {@link Map} of parameters can be assigned
 * @see HKFParametersGetter
 */
public interface HKFParameters<T> extends HKFParametersGetter<T>{

	/**
	 * Replaces the whole parameter map rather than merging into it.
	 */
	void setParameters(Map<String, T> params);
}
