/*
 * Filters log calls by a level registered per resource and queues the accepted entries for a
 * background loop, which hands each one to the subclass's doLog.
 */
package org.caldedex.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.caldedex.tool.StringTool;
import org.caldedex.util.runnable.AbstractQueueRunnable;

public abstract class AbstractLogger extends AbstractQueueRunnable<LogBean> implements Logger {
	private Map<String, Integer> levelMap;

	public AbstractLogger(int queueSize) {
		super(queueSize);
		levelMap = new ConcurrentHashMap<String, Integer>();
	}

	@Override
	public void log(String resource, String message, String className, String methodName, int lineNumber, int level) {
		Integer iLevel = levelMap.get(resource);
		// unregistered resources are not logged
		if (iLevel == null || iLevel <= 0 || iLevel < level) {
			return;
		}

		LogBean lb = new LogBean(resource, message, className, methodName, lineNumber, level);
		this.append(lb);
	}

	@Override
	public void putResource(String resource, int level) {
		resource = StringTool.getString(resource);
		levelMap.put(resource, level);
	}

	@Override
	public void run() {
		while (true) {
			LogBean logBean = getFirst();
			if (logBean != null) {
				this.doLog(logBean);
			}
		}
	}

	public abstract void doLog(LogBean logBean);
}
