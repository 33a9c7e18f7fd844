/*
 * Default registry behind "mvcCore". It holds filter mappings in order, action and result
 * factories, configs by namespace and then action name, and a default result. Configs and filters
 * are added by whoever assembles the bean, and a lookup logs when the namespace is missing.
 */
package org.caldedex.mvc.lang.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.HKFObjectFactory;
import org.caldedex.mvc.lang.MVCConfig;
import org.caldedex.mvc.lang.MVCCoreBean;
import org.caldedex.mvc.lang.MVCFilterMapping;
import org.caldedex.mvc.lang.MVCResult;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.util.DefaultObjectFactory;

public class DefaultMVCCoreBean implements MVCCoreBean {

	/**
	 * Insertion order here is the order getFilterMappings yields.
	 */
	private List<MVCFilterMapping> filterMappings = new ArrayList<MVCFilterMapping>();
	/**
	 * Starts as a DefaultObjectFactory, so DefaultMVCActionInvocation takes the factory path
	 * unless this is set to null.
	 */
	private HKFObjectFactory<Object> actionFactory = new DefaultObjectFactory();
	/**
	 * Null until setResultFactory is called.
	 */
	private HKFObjectFactory<Object> resultFactory;
	/**
	 * Outer key is the namespace; inner key is the action name.
	 */
	private Map<String, Map<String,MVCConfig>> configMap = new HashMap<String, Map<String,MVCConfig>>();
	private MVCResult defaultResult;
	
	@Override
	public Iterator<MVCFilterMapping> getFilterMappings() {
		// Returns a new iterator over the live list on each call.
		return filterMappings.iterator();
	}
	
	@Override
	public HKFObjectFactory<Object> getActionFactory() {
		return actionFactory;
	}
	
	public void setActionFactory(HKFObjectFactory<Object> actionFactory) {
		this.actionFactory = actionFactory;
	}
	
	@Override
	public HKFObjectFactory<Object> getResultFactory() {
		return resultFactory;
	}
	
	public void setResultFactory(HKFObjectFactory<Object> resultFactory) {
		this.resultFactory = resultFactory;
	}
	
	@Override
	public MVCResult getDefaultResult() {
		return defaultResult;
	}
	
	public void setDefaultResult(MVCResult defaultResult) {
		this.defaultResult = defaultResult;
	}
	
	@Override
	public MVCConfig getConfig(String namespace, String actionName) {
		// An unknown namespace logs and returns null; a known namespace with an unknown action
		// returns null without logging.
		Map<String, MVCConfig> map = configMap.get(namespace);
		if(map!=null) return map.get(actionName);
		LogTool.log("can not find configMap with namespace : " + namespace,LogTool.EXCEPTION);
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public void addConfigMap(Map<String, Map<String,MVCConfig>> map){
		MapTool.update(configMap, map);
	}
	
	public void addFilterMapping(MVCFilterMapping filterMapping,int index){
		// A positive index appends to the end, while zero or a negative index inserts at the
		// front, so index 0 places the mapping before all others; the value is never used as a
		// position.
		if(index>0) {
			filterMappings.add(filterMapping);
		}
		else {
			filterMappings.add(0,filterMapping);
		}
	}

}
