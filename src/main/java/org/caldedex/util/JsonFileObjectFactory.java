/*
 * Creates objects from JSON configs. build parses a UTF-8 JSON file and merges it into configs, so
 * several files can add up. createObject looks up an id's config, which needs a "class", overlays
 * the caller's member map on the config's "parameters", and builds the bean. When "scope" is
 * "singleton", the bean is cached in singletons. getNewInstance sets the members, then fills each
 * "properties" entry by calling createObject recursively for the referenced id, so nested configs
 * are built depth first.
 */
package org.caldedex.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.caldedex.lang.FileBuilder;
import org.caldedex.lang.HKFObjectFactory;
import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.ClassTool;
import org.caldedex.log.LogTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonReader;
import org.caldedex.tool.json.JsonTool;

public class JsonFileObjectFactory implements HKFObjectFactory<Object> , FileBuilder<Map<String,Object>>{
	
	/**
	 * Merged config of every built file, keyed by object id.
	 */
	private Map<String,Object> configs = new HashMap<String,Object>();
	
	/**
	 * Cached singleton beans by id; reads and writes synchronize on this map.
	 */
	private Map<String,Object> singletons = new HashMap<String,Object>();

	@Override
	public Map<String, Object> build(File file) {
		// Try-with-resources closes the stream. Any parse error is printed and the method returns
		// null, leaving configs unchanged.
		try (FileInputStream fis = new FileInputStream(file)) {
			JsonReader jr = new JsonReader();
			Map<String,Object> map = (Map<String, Object>) jr.get(fis,"UTF-8");
			MapTool.update(configs, map);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reapplies the caller's member map to an existing singleton on each request, so every holder
	 * of that instance sees the change. It returns null when no instance is cached yet.
	 */
	private Object getSingleInstance(Object id,Map<String,Object> memberMap){
		Object bean = null;
		synchronized (singletons) {
			bean = singletons.get(id);
			if (bean != null) {
			try {
				setMemberMap(bean,memberMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
		
		return bean;
	}
	
	private Object getNewInstance(Class<?> c,Map<String,Object> memberMap,Map<String,Object> properties) throws Exception{
		LogTool.log("Create new instance : class = " + c.getSimpleName() + ",memebrMap = "
				+ JsonTool.getString(memberMap)+ ",properties = " + JsonTool.getString(properties),LogTool.DEBUG);
		Object bean = null;
		// Constructs with no members first; members are applied afterwards through setMemberMap.
		bean = ClassTool.newInstance(c, null, false);
		if (bean == null) {
			LogTool.log("Can not create new instance : class = " + c.getSimpleName() + ",maybe the class has not validate construtor method."
					,LogTool.EXCEPTION);
			return null;
		}
		
		setMemberMap(bean,memberMap);
		
		if (properties == null || properties.size() == 0) {
			return bean;
		}
		

		Map.Entry<String,Object> entry = null;
		// Each key is a property name on the bean and each value names another config by "id". An
		// empty id or an id equal to this class's simple name is skipped.
		for (Iterator<Map.Entry<String, Object>> it = properties.entrySet().iterator();it.hasNext();){
			entry = it.next();
			Map<String,Object> proValueMap = (Map<String, Object>)entry.getValue();
			String refId =  MapTool.getString(proValueMap,"id");
			if ("".equals(refId) || c.getSimpleName().equals(refId)) {
				continue;
			}
			Map<String,Object> refParams = MapTool.getMap(proValueMap, "parameters", Object.class);
			// Both the parameters map and each nested map are copied before editing, so the stored
			// config is never changed.
			Map<String,Object> memberMap2 = refParams == null ? new HashMap<String,Object>() : new HashMap<String,Object>(refParams);
			for (Map.Entry<String,Object> member : memberMap2.entrySet()) {
				if (!(member.getValue() instanceof Map)) {
					continue;
				}
				Map<String, Object> map2 = new HashMap<String, Object>((Map<String, Object>) member.getValue());
				member.setValue(map2);
				String value = MapTool.getString(map2, "value");
				// "{#name}" refers to a member of the bean being built
				if (value.startsWith("{#") && value.endsWith("}") && value.length() > 3) {
					value = value.substring(2,value.length() - 1);
					Object vObj = ClassTool.getBeanValue(bean,value);
					map2.put("value",vObj);
				}
			}
			
			Object vObj = createObject(refId, memberMap2);
			ClassTool.setBeanValue(bean, entry.getKey(), vObj);
		}
		
		return bean;
	}

	@Override
	public Object createObject(String id, Map<String, Object> memberMap) {
		LogTool.log("createObject : id = "+ id+ ",memberMap = "+ JsonTool.getString(memberMap),LogTool.DEBUG);
		Map<String,Object> beanMap = MapTool.getMap(configs, id, Object.class);
		if (beanMap == null || beanMap.size() == 0) {
			LogTool.log("Can not create new instance : id = " + id + ",the id's config is null."
					,LogTool.EXCEPTION);
			return null;
		}
		
		Class<?> c = MapTool.getClass(beanMap,"class",null);
		if (c == null) {
			LogTool.log("Can not create new instance : id = " + id + ",the id's class is invalid."
					,LogTool.EXCEPTION);
			return null;
		}
		
		boolean singleton = false;
		// The singleton check happens before parameters are merged, so an existing instance skips
		// construction entirely.
		singleton = MapTool.equals(beanMap, "scope", "singleton");
		Object bean = null;
		if (singleton) {
			bean = getSingleInstance(id,memberMap);
			if (bean != null) {
				LogTool.log("Get a singleton object success : id = " + id,LogTool.DEBUG);
				return bean;
			}
		}
		
		Map<String,Object> parameters = MapTool.getMap(beanMap, "parameters",Object.class);
		if (parameters == null) {
			// With no configured parameters the caller's map is used as is; otherwise the config's
			// parameters are copied and the caller's entries are merged over them.
			parameters = memberMap;
		} else {
			parameters = new HashMap<String,Object>(parameters);
			MapTool.update(parameters, memberMap);
		}
		if (singleton) {
			synchronized (singletons) {
				try {
					bean = getNewInstance(c,parameters,MapTool.getMap(beanMap, "properties", Object.class));
					singletons.put(id,bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				bean = getNewInstance(c,parameters,MapTool.getMap(beanMap, "properties", Object.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (bean != null) {
			LogTool.log("Create an object success : id = " + id,LogTool.DEBUG);
		}
		return bean;
	}
	
	/**
	 * Converts each entry through getMemberMapValue. Members whose converted value is null are
	 * skipped, so this path never sets a member to null.
	 */
	private void setMemberMap(Object bean,Map<String, Object> memberMap) throws Exception{
		if (memberMap == null || memberMap.size() == 0) {
			return;
		}

		Object value = null;
		for (Iterator<Map.Entry<String, Object>> it = memberMap.entrySet().iterator();it.hasNext();){
			Map.Entry<String, Object> entry = it.next();
			
			value = getMemberMapValue(entry.getValue());
			if (value != null) {
				ClassTool.setBeanValue(bean, entry.getKey(), value);
			}
		}
	}
	
	/**
	 * A Map entry supplies "value" and "type". Type "object" treats the value as a class and
	 * instantiates it, keeping the raw value when the class cannot be resolved. Type "date"
	 * converts through CalendarTool, and any other type keeps the raw value. A non-Map input is
	 * returned unchanged.
	 */
	public static Object getMemberMapValue(Object parObj){
		Object value = null;
		String type = null;
		Class<?> c2 = null;
		if (parObj instanceof Map) {
			Map<String,Object> paramMap = (Map<String,Object>)parObj;
			value = MapTool.getObject(paramMap, "value");
			type = MapTool.getString(paramMap,"type");
			if (value == null) {
				value = null;
			} else if ("object".equals(type)) {
				c2 = ClassTool.getClass(value, null);
				if (c2 != null) {
					value = ClassTool.newInstance(c2, null,false);
				} 
			} else if ("date".equals(type)) {
				value = CalendarTool.getDate(value);
			}
		} else {
			value = parObj;
		}
		
		return value;
	}
}
