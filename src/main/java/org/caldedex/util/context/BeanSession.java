/*
 * Keeps one process-wide registry that builds objects from JSON configuration on demand and caches
 * them by id. build merges a parsed JSON file into configs, so it must run before getObject can
 * create anything that was not stored with putBean. getObject first checks the cache, then reads
 * the id's config entry: its "class", its "parameters" for construction, its "properties" naming
 * other ids to inject, and its "scope". Beans whose scope is "prototype" are rebuilt on each call;
 * other beans are cached.
 */
package org.caldedex.util.context;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.caldedex.lang.BeanFactory;
import org.caldedex.lang.FileBuilder;
import org.caldedex.log.LogTool;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.StringTool;
import org.caldedex.tool.collection.MapTool;
import org.caldedex.tool.json.JsonReader;
import org.caldedex.tool.json.JsonTool;

/**
 * 一个Bean仓库
 */
public class BeanSession implements BeanFactory<Object>,FileBuilder<Map<String, Object>> {
	private static BeanSession instance = new BeanSession();
	/**
	 * Merged configuration from build calls, keyed by bean id; each id maps to a config map that
	 * getObject reads.
	 */
	private Map<String, Object> configs;
	/**
	 * Cache of singletons created by getObject and of beans stored with putBean; prototype beans
	 * created by getObject are not placed here.
	 */
	private Map<String, Object>	beanMaps;
	
	private BeanSession(){
		this.configs = new HashMap<>();
		this.beanMaps = new ConcurrentHashMap<>();
	}
	
	/**
	 * 获得会话工厂
	 * @return
	 */
	public static BeanSession getInstance(){
		return instance;
	}
	
	/**
	 * 根据Id获得Bean
	 * @param id
	 * @return
	 */
	public static <T> T getBean(String id){
		// Unchecked cast to the caller's expected type, so a mismatch surfaces as a
		// ClassCastException at the call site, not here.
		return (T) instance.getObject(id);
	}
	
	/**
	 * 直接向Bean工厂存入Bean
	 * 此方法由其为线程安全，可以在多线程中调用
	 * @param id
	 * @param bean
	 */
	public static void	putBean(String id,Object bean){
		instance.putObject(id, bean);
	}

	public void putObject(String id, Object bean) {
		beanMaps.put(id, bean);
	}

	@Override
	public Map<String, Object> build(File file) {
		try {
			// A read failure, or JSON whose top level is not a map, is printed and gives a null
			// return with configs unchanged.
			FileInputStream fis = new FileInputStream(file);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) JsonReader.get(fis, "UTF-8");
			//把全部配置导入
			MapTool.putAll(configs, map);
			// Returns this file's parsed map, while configs holds the merge of every file built so
			// far.
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得一个新的实例.
	 * @param c
	 * @param memberMap
	 * @param properties
	 * @return
	 */
	private Object getNewInstance(Class<?> c,Map<String,Object> memberMap,Map<String,Object> properties) throws Exception{
		return getNewInstance(c, memberMap, properties, null);
	}

	private Object getNewInstance(Class<?> c,Map<String,Object> memberMap,Map<String,Object> properties,String cacheId) throws Exception{
		LogTool.log(new StringBuilder("Create new instance : class = ").
				append(c.getSimpleName()).append(",memebrMap = ").
				append(JsonTool.getString(memberMap)).append(",properties = ").
				append(JsonTool.getString(properties)).toString(),
				6);
		// The parameters map goes to ClassTool.newInstance; a null result counts as a construction
		// failure, and nothing is cached.
		Object bean = ClassTool.newInstance(c, memberMap);
		if(bean == null){
			LogTool.log(new StringBuilder("Can not create new instance : class = ").append(c.getName()).
				append(",maybe the class has not no-parameter construtor method.").toString(), 2);
			return null;
		}
		// The singleton is cached before its properties are injected, so a reference chain that
		// leads back to this id gets this same, not yet fully injected, instance instead of
		// recursing into another build.
		if(cacheId != null){
			this.beanMaps.put(cacheId, bean);
		}
		if(properties == null || properties.size() == 0){
			return bean;
		}
		Iterator<Entry<String, Object>> iterator = properties.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, Object> entry = iterator.next();
			// Each property value is read as a string and taken as another bean id; the entry's
			// key is the member to set on the new bean.
			String refId = StringTool.getString(entry.getValue());
			// An empty id skips the entry and leaves that member untouched.
			if(!"".equals(refId)){
				// The check uses the simple class name, not the config id: a property "next" :
				// "Node" on a class named Node is not injected.
				if(c.getSimpleName().equals(refId)){
					//引用的id与当前类名相同时跳过
					continue;
				}
				// The reference is resolved through getObject, so it may itself be built and
				// cached; a null result is still passed to setBeanValue.
				Object vObj = getObject(refId);
				ClassTool.setBeanValue(bean, entry.getKey(), vObj);
			}
		}
		return bean;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getObject(String id) {
		//尝试从缓存中获得数据
		Object bean = this.beanMaps.get(id);
		if(bean != null){
			return bean;
		}
		Map<String, Object> beanMap = MapTool.getMap(this.configs, id);
		if(beanMap == null || beanMap.size() == 0){
			LogTool.log(new StringBuilder("Can not create new instance : id = ").
					append(id).append(",the id's config is null.").toString(), 2);
			return null;
		}
		Class<?> c = MapTool.getClass(beanMap, "class", null);
		if(c == null){
			LogTool.log(new StringBuilder("Can not create new instance : id = ").
					append(id).append(",the id's class is invalid.").toString(), 2);
			return null;
		}
		// Only the "prototype" scope, as tested by MapTool.equals, builds a fresh bean on every
		// call; other scopes take the cached singleton path.
		boolean singleton = !MapTool.equals(beanMap, "scope", "prototype");
		if(singleton){
			//单例
			//尝试从缓存中获得数据
			bean = this.beanMaps.get(id);
			if(bean != null){
				return bean;
			}
			Map<String,Object> parameters = MapTool.getMap(beanMap, "parameters");
			try {
				// Passing id as the cache id stores the new bean in beanMaps; an exception is
				// printed, and this call then returns null.
				bean = getNewInstance(c, parameters,MapTool.getMap(beanMap, "properties"), id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
		Map<String,Object> parameters = MapTool.getMap(beanMap, "parameters");
		try {
			// No cache id is passed, so each call returns a new instance and resolves its
			// references again.
			return getNewInstance(c, parameters,MapTool.getMap(beanMap, "properties"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
