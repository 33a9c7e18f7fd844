/*
 * Central registry that the framework reads from MVCContext under "mvcCore": object factories for
 * actions and results, configs keyed by namespace and action name, filter mappings and a default
 * result.
 */
package org.caldedex.mvc.lang;

import java.util.Iterator;

import org.caldedex.lang.HKFObjectFactory;

public interface MVCCoreBean {
	
	public HKFObjectFactory<Object> getActionFactory();
	
	public HKFObjectFactory<Object> getResultFactory();
	
	public MVCConfig getConfig(String namespace,String actionName);
	
	public Iterator<MVCFilterMapping> getFilterMappings();
	
	public MVCResult getDefaultResult();
}
