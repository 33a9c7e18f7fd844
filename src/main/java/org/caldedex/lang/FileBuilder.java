package org.caldedex.lang;

import java.io.File;

/**
 * this will build a return data by a {@link File}
 */
public interface FileBuilder<T> {
	
	/**
	 * Builds the result from the given file.
	 */
	T build(File file);

}
