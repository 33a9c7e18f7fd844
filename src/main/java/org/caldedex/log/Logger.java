package org.caldedex.log;

/**
 * Receives every LogTool call; putResource registers a resource's level threshold.
 */
public interface Logger {
	public void log(String source, String message, String className, String methodName, int lineNumber, int level);

	public void putResource(String resource, int level);
}
