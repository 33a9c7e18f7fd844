/*
 * Base class for in-memory tables of id-bearing entities, grouped as named collections in a
 * concurrent map from database id to collection. addDataBase creates a collection on first use,
 * and every add path goes through addBean, which rejects null beans and null ids. isExists and
 * removeBean hand a DefaultIdIndex that holds only the id to contains or remove, while getBean and
 * getBeans scan the collection and compare getId values. Subclasses supply only the entity class,
 * which is used to build typed result arrays.
 */
package org.caldedex.util.context;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.caldedex.lang.IdIndex;
import org.caldedex.lang.entity.DefaultIdIndex;
import org.caldedex.log.LogTool;
import org.caldedex.tool.array.ArrayUtil;
import org.caldedex.util.HKFSet;

/**
 * 提供了一些数据库操作的共通方法
 */
public abstract class DatabaseBasic<T extends IdIndex> {
	//用来保存数据库的数据 : (id,<T>)
	protected Map<String, Collection<T>> dataBaseMap;
	
	protected DatabaseBasic(){
		this.dataBaseMap = new ConcurrentHashMap<>();
	}
	
	/**
	 * 获得这个实体的类对象
	 * @return
	 */
	protected abstract Class<T> getTClass();
	
	/**
	 * 判定id 是否存在于 数据库
	 * @param databaseId
	 * @param id
	 * @return
	 */
	public final boolean isExists(String databaseId,String id){
		// A missing database gives false; it is not created here.
		Collection<T> l = this.dataBaseMap.get(databaseId);
		if(l != null){
			return l.contains(new DefaultIdIndex(id));
		}
		return false;
	}
	
	/**
	 * 新建一个表
	 * @param databaseId
	 * @return
	 */
	public final Collection<T> addDataBase(String databaseId){
		// A null id is refused because ConcurrentHashMap does not accept null keys.
		if(databaseId == null){
			LogTool.log(new StringBuilder(this.getClass().getSimpleName()).append(" can not get collection , because the databaseId is null.").toString(), 2);
			return null;
		}
		Collection<T> list = this.dataBaseMap.get(databaseId);
		// The first call for an id registers an empty HKFSet; later calls return that same
		// collection.
		if(list == null){
			list = new HKFSet<>();
			this.dataBaseMap.put(databaseId,list);
		}
		return list;
	}
	
	/**
	 * 批量添加数据
	 * @param databaseId
	 * @param beans
	 * @return
	 */
	@SafeVarargs
	public final int addBeans(String databaseId,T...beans){
		if(databaseId == null){
			LogTool.log(new StringBuilder("Add a new bean faild. databaseId : ").append(databaseId).append(" ,the bean is null.").toString(), 2);
			return 0;
		}
		// Null or empty input adds nothing. Every element goes through addBean, and only its
		// successes are counted: three beans, one with a null id, return 2 if the collection
		// accepts the other two.
		if(beans == null || beans.length == 0){
			LogTool.log(new StringBuilder("Add a new bean faild. databaseId : ").append(databaseId).append(" ,the beans is null.").toString(), 2);
			return 0;
		}
		int j = 0;
		for(int i = 0; i < beans.length; i++){
			if(addBean(databaseId, beans[i])){
				j++;
			}
		}
		return j;
	}
	
	/**
	 * 添加一些数据
	 * @param databaseId
	 * @param collection
	 * @return 成功的数量
	 */
	public final int addBeans(String databaseId,Collection<? extends T> collection){
		if(databaseId == null){
			LogTool.log(new StringBuilder("Add a new bean faild. databaseId : ").append(databaseId).append(" ,the bean is null.").toString(), 2);
			return 0;
		}
		if(collection == null || collection.size() == 0){
			LogTool.log(new StringBuilder("Add a new bean faild. databaseId : ").append(databaseId).append(" ,the collection is null.").toString(), 2);
			return 0;
		}
		Iterator<? extends T> iterator = collection.iterator();
		int i = 0;
		while(iterator.hasNext()){
			T tableBean = (T) iterator.next();
			if(addBean(databaseId,tableBean)){
				i++;
			}
		}
		return i;
	}
	
	/**
	 * 添加一个数据
	 * @param databaseId
	 * @param bean
	 * @return
	 */
	public boolean addBean(String databaseId, T bean) {
		if(bean == null){
			LogTool.log(new StringBuilder("Add a new bean faild. databaseId : ").append(databaseId).append(" ,the bean is null.").toString(), 2);
			return false;
		}
		if(bean.getId() == null){
			LogTool.log(new StringBuilder("Add a new bean faild. databaseId : ").append(databaseId).append(" ,the bean.getId() is null.").toString(), 2);
			return false;
		}
		// Creates the target collection on demand, so adding to an unknown database id registers
		// that id.
		Collection<T> list = addDataBase(databaseId);
		// The collection's add decides whether the bean is taken; a false return is logged and
		// reported as failure.
		if(list.add(bean)){
			LogTool.log(new StringBuilder("Add a new bean(").
					append(bean.getClass().getSimpleName()).
					append(") success. databaseId : \"").
					append(databaseId).
					append("\" ,bean.id : \"").
					append(bean.getId()).append("\"").
					toString(),6);
			return true;
		}else{
			LogTool.log(new StringBuilder(this.getClass().getSimpleName()).append(" add a new bean(").
					append(bean.getClass().getSimpleName()).append(") faild. databaseId : \"").
					append(databaseId).append("\",tableBean.id : \"").append(bean.getId()).append("\"").toString(), 
					2);
			return false;
		}
	}
	
	/**
	 * 获得一个databasess的迭代器
	 * @param databaseId
	 * @return
	 */
	public final Iterator<T> iterator(String databaseId){
		// An unknown database logs and returns null rather than an empty iterator, so callers must
		// check for null, as getBean does.
		Collection<T> list = this.dataBaseMap.get(databaseId);
		if(list == null){
			LogTool.log(new StringBuilder("Can not find a collection,databaseId:").append(databaseId).append(" .").toString(), 2);
			return null;
		}
		return list.iterator();
	}
	
	/**
	 * 使用ID数组查询多个对象
	 * @param databaseId
	 * @param ids
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public final T[] getBeans(String databaseId,String...ids){
		if(databaseId == null){
			LogTool.log("Can not find a collection, because the databaseId is null.", 2);
			return null;
		}
		Collection<T> list = this.dataBaseMap.get(databaseId);
		if(list == null){
			LogTool.log(new StringBuilder("Can not find a collection,databaseId:").append(databaseId).append(" .").toString(), 2);
			return null;
		}
		// With no ids, the whole collection is returned as an array of the entity class.
		if(ids == null || ids.length == 0){
			return (T[]) ArrayUtil.getArray(list, this.getTClass());
		}
		Iterator<T> it = list.iterator();
		// One slot per requested id, filled in the order entities are met while iterating, not in
		// the order of ids; slots for ids not found stay null. For example, ids {"b","a","x"} over
		// a collection yielding a then b give [a, b, null].
		IdIndex[] array = (IdIndex[]) Array.newInstance(getTClass(), ids.length);
		int j = 0;
		while(it.hasNext()){
			T t = it.next();
			// Stops scanning once every slot is filled.
			if(j == ids.length){
				break;
			}
			for(int i = 0; i < ids.length; i++){
				String id = ids[i];
				if(id == null){
					continue;
				}
				if(t.getId().equals(id)){
					array[j] = t;
					j++;
					// Matched ids are set to null in the caller's own array, so each id fills at
					// most one slot and the array passed in is changed by this call.
					ids[i] = null;
					break;
				}
			}
		}
		return (T[]) array;
	}
	
	/**
	 * 获得一个Bean
	 * @param databaseId
	 * @param beanId
	 * @return
	 */
	public final T getBean(String databaseId,String beanId){
		if(beanId == null){
			LogTool.log(new StringBuilder("Can not find a data-base-object.the beanId is null(").append(getTClass()).append(").").toString(), 2);
			return null;
		}
		if(databaseId == null){
			LogTool.log(new StringBuilder("Can not find a data-base-object.the databaseId is null(").append(getTClass()).append(").").toString(), 2);
			return null;
		}
		Iterator<T> iterator = iterator(databaseId);
		if(iterator == null){
			return null;
		}
		while(iterator.hasNext()){
			T t = iterator.next();
			// Linear scan that returns the first entity whose id equals beanId.
			if(t.getId().equals(beanId)){
				return t;
			}
		}
		return null;
	}
	
	/**
	 * 获得这个表的数据集合
	 * @param databaseId
	 * @return
	 */
	public final Collection<T> getBeanList(String databaseId){
		if(databaseId == null){
			LogTool.log("Can not find a data-base-object , because the databaseId is null." , 2);
			return null;
		}
		// Returns the stored collection itself, so changes made through it change the database.
		return this.dataBaseMap.get(databaseId);
	}
	
	/**
	 * 获得所有的Bean类型
	 * @return
	 */
	public final List<T> getAllBeanList(){
		 // Concatenates every collection into a new list, following the key order of the
		 // ConcurrentHashMap, which that class does not define.
		 Set<String> keySet = this.dataBaseMap.keySet();
		 Iterator<String> it = keySet.iterator();
		 ArrayList<T> al = new ArrayList<>();
		 while(it.hasNext()){
	 		Collection<T> beans = getBeanList(it.next());
	 	 	al.addAll(beans);
		 }
		 return al;
	 } 
	
	/**
	 * 删除一个Bean
	 * @param databaseId
	 * @param id
	 * @return
	 */
	public final boolean removeBean(String databaseId, String id) {
		Collection<?> l = this.dataBaseMap.get(databaseId);
		if(l != null){
			// Uses the same id-only DefaultIdIndex probe as isExists; an unknown database returns
			// false.
			return l.remove(new DefaultIdIndex(id));
		}
		return false;
	}
	
	/**
	 * 获得这个Bean所在的table
	 * @param t
	 * @return
	 */
	public final String getDatabaseId(T t){
		// Returns the first database whose collection contains t, in map iteration order, or null
		// if none does.
		Set<String> keySet = this.dataBaseMap.keySet();
		Iterator<String> keys = keySet.iterator();
		String key = null;
		Collection<T> list = null;
		while(keys.hasNext()){
			key = keys.next();
			list = this.dataBaseMap.get(key);
			if(list.contains(t)){
				return key;
			}
		}
		return null;
	}
	
	/**
	 * 获得所有的ID
	 * @param databaseId
	 * @return
	 */
	public final String[] getAllId(String databaseId){
		// An unknown database gives an empty array, unlike most lookups here, which return null.
		Collection<T> list = this.dataBaseMap.get(databaseId);
		if(list == null){
			//返回空数组
			return new String[]{};
		}
		// The array is sized from size() before iterating; ids come out in the collection's
		// iteration order.
		String[] str = new String[list.size()];
		Iterator<T> it = list.iterator();
		int j = 0;
		while(it.hasNext()){
			T t = (T)it.next();
			str[j] = t.getId();
			j++;
		}
		return str;
	}
}
