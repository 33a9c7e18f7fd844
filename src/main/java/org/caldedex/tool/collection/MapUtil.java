package org.caldedex.tool.collection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ArrayBlockingQueue;

import org.caldedex.log.LogTool;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.StringTool;

/**
 * Map 工具
 * @see MapTool
 *
 */
public class MapUtil {
	/**
	 * Map 缓变队列，大小可从配置读取{@link ParamsTool}
	 */
	private final static ArrayBlockingQueue<HashMap<?,?>> hashMapQueue;
	
	static {
		// The queue capacity comes from the mapCacheSize parameter, defaulting to 512. Once that
		// many maps are pooled, offerHashMap drops further returns.
		int length = ParamsTool.getInt("params_util", "mapCacheSize", 512);
		hashMapQueue = new ArrayBlockingQueue<>(length);
	}
	
	/**
	 * 从Map 缓变队列取出一个Map，如果不够从新创建。
	 * @param <K> 键类型
	 * @param <V> 值类型
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public static <K,V> HashMap<K,V> popHashMap() {
		// poll does not block and returns null when the pool is empty, so a new map is created
		// instead of waiting.
		HashMap<K,V> map = (HashMap<K, V>) hashMapQueue.poll();
		if(map == null) {
			map = new HashMap<K,V>();
		}
		return map;
	}
	
	/**
	 * 从Map 缓变队列取出一个Map，如果不够从新创建。并添加常用数据，用于消息封装
	 * @param status 状态码
	 * @param msg 消息信息
	 * @return 含有 status msg 属性的 Map
	 * @see MapUtil#offerHashMap(Object)
	 */
	public static Map<String, Object> popHashMap(Integer status, String msg){
		Map<String, Object> map = MapUtil.popHashMap();
		if(status!=null)
			map.put("status", (Object)status);
		if(msg!=null)
			map.put("msg", (Object)msg);
		return map;
	}
	
	/**
	 * Map 返回到缓变队列，如果队列满则丢弃
	 * @param obj Map 对象
	 * @return 结果
	 * @see MapUtil#popHashMap()
	 */
	public static boolean offerHashMap(Object obj) {
		if(obj==null)
			return false;
		// Only exact HashMap instances are pooled, never subclasses, so popHashMap always hands
		// out a plain HashMap. Returns false when the object is not pooled or the queue is full.
		if(obj.getClass()==HashMap.class) {
			HashMap<?, ?> map = (HashMap<?, ?>) obj;
			// The map is cleared before pooling so the next caller gets it empty. A caller must
			// not keep using a map after offering it.
			map.clear();
			return hashMapQueue.offer(map);
		}
		return false;
	}
	
	/**
	 * 将对联状态转换为Map。
	 * @param names 列名
	 * @param list 列值
	 * @return Map
	 */
	public static <T> Map<String,T> create(String[] names, Collection<T> list){
		// On null input this overload returns a fresh map rather than one taken from the pool.
		if(list==null || names==null) {
			return new HashMap<>();
		}
		Map<String,T> map = popHashMap();
		int index = 0;
		for(T t : list) {
			// Names and values pair by position, and values beyond names.length are dropped. A
			// null value is skipped but still uses up its name. For example, names {a,b,c} with
			// values [1,null,3] give {a=1,c=3}.
			if(index==names.length)
				break;			
			if(t!=null)
				map.put(names[index], t);
			index++;
		}
		return map;
	}
	
	/**
	 * 将对联状态转换为Map。
	 * @param names 列名
	 * @param list 列值
	 * @return Map
	 */
	public static <T> Map<String,T> create(String[] names, T[] list){
		Map<String,T> map = popHashMap();
		if(list==null || names==null) {
			return map;
		}
		int index = 0;
		for(T t : list) {
			if(index==names.length)
				break;			
			if(t!=null)
				map.put(names[index], t);
			index++;
		}
		return map;
	}
	
	/**
	 * 从给定的Map 中复制部分内容到新的Map中
	 * @param <K>  来源Map 的键类型
	 * @param <V>  来源Map 的值类型
	 * @param sourceMap 来源Map
	 * @param keys 列名 允许为空 ，若为空则返回非空Map复制。
	 * @return 目标Map
	 */
	@SuppressWarnings("unchecked")
	public static <K,V> Map<K,V> create(Map<K, V> sourceMap, Object... keys){
		Map<K,V> map = popHashMap();
		if(sourceMap==null)
			return map;
		if(keys==null || keys.length==0) {
			for(Entry<K,V> entry : sourceMap.entrySet()) {
				V value = entry.getValue();
				if((value)!=null)
					map.put(entry.getKey(), value);
			}
			return map;
		}else {
			for(Object key : keys) {
				V value = sourceMap.get(key);
				if(value!=null)
					map.put((K)key, value);
			}
			return map;
		}
		
	}
	
	/**
	 * 将Object对象转换为Map.
	 * 
	 * <p>
	 * Map 直接返回，
	 * 否则通过 {@link ClassTool#getBeanValues(Object)} 获取属性值<br />
	 * </p>
	 * 
	 * @param map 要转换的Map
	 * @return 转换后的 Map
	 * @see {@link ClassTool#getBeanValues(Object)}
	 */
	@SuppressWarnings("rawtypes")
	public static Map<?,?> castToMap(Object map){
		// A Map is returned as the same object, not copied.
		if( map instanceof Map){
			return (Map)map;
		}else{
			return ClassTool.getBeanValues(map);
		}
	}
	
	
	/**
	 * 转换一个Map 子集的Map<br />
	 * 只添加非空值<br />
	 * 将键转换为String 类型<br />
	 * 
	 * <b>注意:</b><tt>不改变</tt>map性质，如果要改变性质使用{@link MapUtil#createGenerics(Object, Class, Class, Class)}<br />
	 * 
	 * @param map 来源Map
	 * @param keys 子集的键名,允许为空，为空表示所有Map作为结果。
	 * @return map 转换后的结果
	 * @see {@link MapUtil#clone(Map, Object...)}
	 */
	public static Map<String,Object> cast(Map<?,?> map,Object ...keys) {
		Map<String,Object> mapTemp = popHashMap();
		if(map == null)
			return mapTemp;
		if(keys==null || keys.length==0) {
			for(Entry<?, ?> entry : map.entrySet()) {
				Object value = entry.getValue();
				if(value!=null)
					mapTemp.put(StringTool.getString(entry.getKey()), value);
			}
			return mapTemp;
		}
		for(Object key : keys){
			Object value = map.get(key);
			if(value!=null)
				mapTemp.put(StringTool.getString(key), value);
			
		}
		return mapTemp;
	}
	
	/**
	 * 将Object对象转换为 Map<br />
	 * 
	 * <p>
	 * 如果 Object对象本身是 Map，强制转换<br />
	 * 否则从缓变队列取出一个空 Map<br />
	 * </p>
	 * 
	 * @param mapObj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <K,V> Map<K, V> castGenerics(Object mapObj){
		// Non-map input yields an empty pooled map instead of an error.
		if (mapObj!=null && mapObj instanceof Map) {
			return (Map<K, V>) mapObj;
		}
		return popHashMap();
	}
	
	/**
	 * 将Object对象封装或转换为 Map<br />
	 * 
	 * <p>
	 * 如果 mapClass 实现了 Map 且 mapObj 是 Map，新建 mapClass 的实例，
	 * 只复制键和值类型都匹配的非空条目<br />
	 * 否则从缓变队列取出一个空 Map<br />
	 * 创建失败时返回 null 或已复制的部分结果<br />
	 * </p>
	 * 
	 * @param mapObj Map 对象
	 * @param mapClass Map 类型
	 * @param keyClass 键类型
	 * @param valueClass 值类型
	 * @return Map    
	 */
	@SuppressWarnings("unchecked")
	public static <K,V> Map<K, V> createGenerics(final Object mapObj, Class<?> mapClass, 
				Class<K> keyClass, Class<V> valueClass){
		if(mapClass!=null && Map.class.isAssignableFrom(mapClass)){
			if (mapObj instanceof Map) {
				Map<K, V> returnMap = null;
				try {
					// The map class needs an accessible no-arg constructor. If it cannot be
					// created, null is returned. If a later step throws, the partly filled map is
					// returned.
					Map<K, V> map = (Map<K, V>) mapClass.newInstance();
					returnMap = map;
					if (mapObj!=null && (mapObj instanceof Map)) {
						@SuppressWarnings("rawtypes")
						Map mapp = (Map) mapObj;
						for(Object e : mapp.entrySet()){
							@SuppressWarnings("rawtypes")
							Map.Entry entry = (Entry) e;
							Object key = entry.getKey();
							Object value = entry.getValue();
							// Entries whose key or value is null, or not an instance of the given
							// classes, are silently skipped.
							if(key!=null && value!=null && keyClass.isAssignableFrom(key.getClass())&&valueClass.isAssignableFrom(value.getClass()))
								map.put((K)key, (V)value);
						}
					}
				} catch (Exception  e) {
					LogTool.log("Create Map failed : "+e.getMessage(), 2);
					e.printStackTrace();
				}
				return returnMap;
			}
		}
		return popHashMap();
	}
	/**
	 * clone 一个新的Map,<br>
	 * 但是内容是keys 所指定的<br>
	 * <b>注意:</b><tt>要求map 具有cloneable Api</tt>
	 * @param map
	 * @param keys
	 * @return Map<K,V>
	 * @see {@link MapTool#retain(Map, Object...)}
	 */
	@SuppressWarnings("unchecked")
	public static <K,V> Map<K,V> clone(Map<?, ?> map,Object ...keys){
		if(map==null)
			return null;
		Map<K,V> mapTemp;
		// Non-Cloneable maps return null rather than a copy.
		if(map instanceof Cloneable){
			try {
				mapTemp = (Map<K, V>) ClassTool.invoke(map, "clone");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
		if(keys==null || keys.length==0)
			return mapTemp;
		// Keys are trimmed on the clone.
		MapTool.retain(mapTemp,keys);
		return mapTemp;
	}
}
