/*
 * Stores beans of type T in named collections, each keyed by a databaseId in a ConcurrentHashMap.
 * addDataBase creates a collection the first time a databaseId is used, and addBean and both
 * addBeans overloads go through it. Lookups either probe a collection with a DefaultIdIndex built
 * from the id (isExists, removeBean) or iterate and compare getId (getBean, getBeans). Subclasses
 * supply getTClass, which getBeans uses to create typed arrays.
 */
package org.caldedex.util;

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
import org.caldedex.tool.LogTool;
import org.caldedex.tool.array.ArrayUtil;

/**
 * describe The database collection, the basic class has generic definition,
 * specify the database save the elements inherit IdIndex.
 * 
 */
public abstract class DatabaseBasic<T extends IdIndex> {

	/** 数据库的对象列表 */
	protected Map<String, Collection<T>> dataBaseMap = new ConcurrentHashMap<String, Collection<T>>();

	/**
	 * Protected, so instances come only from subclasses.
	 */
	protected DatabaseBasic() {
	}

	/**
	 * describe Determine whether the "tableBean" exists from the database
	 * object list.
	 * 
	 */
	public final boolean isExists(String databaseId, String id) {
		Collection<T> l = dataBaseMap.get(databaseId);
		if (l != null) {
			return l.contains(new DefaultIdIndex(id));
		} else {
			return false;
		}
	}

	/**
	 * 添加一个数据集合（如果该集合已存在，则不再添加）
	 */
	public final Collection<T> addDataBase(String databaseId) {
		if (databaseId == null) {
			LogTool.log(getClass().getSimpleName()
					+ " can not get collection , because the databaseId is null."
					, LogTool.EXCEPTION);
			return null;
		}
		// Returns the existing collection when there is one. Otherwise it stores a new HKFSet
		// under the id, so repeated calls share one collection.
		Collection<T> list = dataBaseMap.get(databaseId);
		if (list == null) {
			list = new HKFSet<T>();
			dataBaseMap.put(databaseId, list);
		}
		return list;

	}

	/**
	 * 添加一组对象
	 */
	@SafeVarargs
	public final int addBeans(String databaseId, T... beans) {
		if (databaseId == null) {
			LogTool.log("Add a new bean faild. databaseId : " + databaseId
					+ " ,the bean is null.", LogTool.EXCEPTION);
			return 0;
		}
		if (beans == null || beans.length == 0) {
			LogTool.log("Add a new bean faild. databaseId : " + databaseId
					+ " ,the beans is null.", LogTool.EXCEPTION);
			return 0;
		}
		int j = 0;
		for (int i = 0; i < beans.length; i++) {
			if (addBean(databaseId, beans[i])) {
				j++;
			}
		}
		return j;
	}

	/**
	 * 添加一组对象
	 * 
	 * @param collection
	 *            要添加的集合数据
	 */
	public final int addBeans(String databaseId, Collection<? extends T> collection) {
		if (databaseId == null) {
			LogTool.log("Add a new bean faild. databaseId : " + databaseId
					+ " ,the bean is null.", LogTool.EXCEPTION);
			return 0;
		}
		if (collection == null || collection.size() == 0) {
			LogTool.log("Add a new bean faild. databaseId : " + databaseId
					+ " ,the collection is null.", LogTool.EXCEPTION);
			return 0;
		}
		int i = 0;
		for (T tableBean : collection) {
			if (addBean(databaseId, tableBean)) {
				i++;
			}
		}
		return i;
	}

	/**
	 * 添加一个对象
	 */
	public boolean addBean(String databaseId, T bean) {
		if (bean == null) {
			LogTool.log("Add a new bean faild. databaseId : " + databaseId
					+ " ,the bean is null.", LogTool.EXCEPTION);
			return false;
		}
		if (bean.getId() == null) {
			LogTool.log("Add a new bean faild. databaseId : " + databaseId
					+ " ,the bean.getId() is null.", LogTool.EXCEPTION);
			return false;
		}
		Collection<T> list = addDataBase(databaseId);
		if (list.add(bean)) {
			LogTool.log("Add a new bean(" + bean.getClass().getSimpleName()
					+ ") success. databaseId : \"" + databaseId
					+ "\" ," + "bean.id : \"" + bean.getId() + "\"", LogTool.DEBUG);
			return true;
		} else {
			LogTool.log(getClass().getSimpleName() + " add a new bean("
					+ bean.getClass().getSimpleName() + ") faild. databaseId : \"" + databaseId
					+ "\"," + "tableBean.id" + " : \"" + bean.getId() + "\"",
					LogTool.EXCEPTION);
			return false;
		}

	}

	/**
	 * Returns null rather than an empty iterator when the databaseId has no collection, so callers
	 * must check.
	 */
	public final Iterator<T> iterator(String databaseId) {
		Collection<T> list = dataBaseMap.get(databaseId);
		if (list == null) {
			LogTool.log("Can not find a collection,databaseId:" + databaseId
					+ " .", LogTool.EXCEPTION);
			return null;
		}

		return list.iterator();
	}

	/**
	 * describe Get the Bean object array from the specified database.
	 * 
	 */
	public final T[] getBeans(String databaseId, String... ids) {
		if (databaseId == null) {
			LogTool.log(
					"Can not find a collection, because the databaseId is null.", LogTool.EXCEPTION);
			return null;
		}
		Collection<T> list = dataBaseMap.get(databaseId);
		if (list == null) {
			LogTool.log("Can not find a collection,databaseId:" + databaseId
					+ " .", LogTool.EXCEPTION);
			return null;
		}
		if (ids == null || ids.length == 0) {
			return (T[]) ArrayUtil.getArray(list,getTClass());
		}

		Iterator<T> it = list.iterator();
		IdIndex[] array = (IdIndex[])Array.newInstance(getTClass(), ids.length);
		int j = 0;
		while (it.hasNext()) {
			T t = it.next();
			// Stops the scan once every slot is filled.
			if (j == ids.length) {
				break;
			}
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (id != null && t.getId().equals(id)) {
					array[j] = t;
					j++;
					ids[i] = null;
					break;
				}
			}
		}

		return (T[]) array;

	}

	/**
	 * describe Get the Bean object from the specified database.
	 * 
	 */
	public final T getBean(String databaseId, String beanId) {
		if (beanId == null) {
			LogTool.log("Can not find a data-base-object."
					+ "the beanId is null("+getTClass()+").", LogTool.EXCEPTION);
			return null;
		}

		if (databaseId == null) {
			LogTool.log("Can not find a data-base-object."
					+ "the databaseId is null("+getTClass()+").", LogTool.EXCEPTION);
			return null;
		}

		Iterator<T> iterator = iterator(databaseId);
		if (iterator == null) {
			return null;
		}
		T t = null;
		while (iterator.hasNext()) {
			t = iterator.next();
			if (t.getId().equals(beanId)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Used to create typed arrays in getBeans and to label log messages.
	 */
	protected abstract Class<T> getTClass();

	/**
	 * 获得集合。
	 */
	public final Collection<T> getBeanList(String databaseId) {
		if (databaseId == null) {
			LogTool.log("Can not find a data-base-object , because the databaseId is null."
					, LogTool.EXCEPTION);
			return null;
		}
		return dataBaseMap.get(databaseId);
	}

	/**
	 * Concatenates every collection in the map's key iteration order.
	 */
	public final List<T> getAllBeanList() {
		Set<String> keySet = dataBaseMap.keySet();
		Iterator<String> it = keySet.iterator();
		ArrayList<T> al = new ArrayList<T>();
		while (it.hasNext()) {
			al.addAll(this.getBeanList(it.next()));
		}
		return al;
	}

	/**
	 * Remove, specify the Bean database object
	 */
	public final boolean removeBean(String databaseId, String id) {
		Collection<?> l = dataBaseMap.get(databaseId);
		if (l != null) {
			return l.remove(new DefaultIdIndex(id));
		} else {
			return false;
		}

	}

	/**
	 * 获得数据库的名称。
	 * 
	 * @return 如果是新添加的Bean（在数据库中没有的），则返回null
	 */
	public final String getDatabaseId(T bean) {
		Set<String> keySet = dataBaseMap.keySet();
		Iterator<String> it = keySet.iterator();
		String key = null;

		Collection<T> list = null;
		while (it.hasNext()) {
			key = it.next();
			list = dataBaseMap.get(key);
			if (list.contains(bean)) {
				return key;
			}

		}
		return null;
	}

	/**
	 * Gives an empty array for an unknown databaseId, otherwise the ids in iteration order.
	 */
	public final String[] getAllId(String databaseId) {
		Collection<T> list = dataBaseMap.get(databaseId);
		if (list == null) {
			return new String[0];
		}
		String[] str = new String[list.size()];
		int j = 0;
		Iterator<T> it = list.iterator();
		while (it.hasNext()) {
			T t = it.next();
			str[j] = t.getId();
			j++;
		}
		return str;
	}

}
