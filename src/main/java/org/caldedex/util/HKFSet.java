/*
 * Set keyed by member id that keeps insertion order. Membership, removal and duplicate checks look
 * only at the id, so any IdIndex with a matching id counts as contained.
 */
package org.caldedex.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.caldedex.lang.IdIndex;
import org.caldedex.log.LogTool;

/**
 * 以id为唯一的集合<br>
 * 成员所在的类需要实现一个IdIndex接口, 相同id的成员不会被再次加入
 */
public class HKFSet<T extends IdIndex> extends AbstractSet<T> {

	private final Map<String, T> members = new LinkedHashMap<>();

	/**
	 * 相同id存在时不加入
	 * @return 添加成功true
	 */
	@Override
	public boolean add(T t) {
		// Null members, null ids and repeated ids are rejected and logged, and false is returned.
		// The first member added with a given id stays.
		if (t == null || t.getId() == null || members.containsKey(t.getId())) {
			LogTool.log("HKFSet add a member faild, the member is null or its id exists : " + t, 4);
			return false;
		}
		members.put(t.getId(), t);
		return true;
	}

	@Override
	public boolean contains(Object o) {
		return o instanceof IdIndex && members.containsKey(((IdIndex) o).getId());
	}

	@Override
	public boolean remove(Object o) {
		// Removal is by id, so a different object with the same id removes the stored member.
		return o instanceof IdIndex && members.remove(((IdIndex) o).getId()) != null;
	}

	@Override
	public Iterator<T> iterator() {
		// Iteration follows insertion order because members is a LinkedHashMap.
		return members.values().iterator();
	}

	@Override
	public int size() {
		return members.size();
	}
}
