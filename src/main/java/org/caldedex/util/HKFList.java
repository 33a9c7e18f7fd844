/*
 * An ArrayList whose elements carry string ids. Its add overloads refuse a null element, an
 * element with a null id, or one whose id is already present. Both addAll forms route each element
 * through those checked add methods, and rejections are logged through LogTool rather than thrown.
 * Lookup, removal and array conversion by id are linear scans in list order. The list has an id of
 * its own, so one HKFList can be an element of another.
 */
package org.caldedex.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.caldedex.lang.IdIndex;
import org.caldedex.log.LogTool;

/**
 * 自定义List<br>
 * 成员所在的类需要实现一个IdIndex接口<br>
 * 两个构造方法：<br>
 * public HKFList(){} 无id<br>
 *  public HKFList(String id){}有id<br>
 */
public class HKFList<T extends IdIndex> extends ArrayList<T> implements IdIndex{
	
	private static final long serialVersionUID = 1L;
	
	private String id;

	public HKFList(){};

	public HKFList(String id) {
		this.id = id;
	}

	/**
	 * 判断是否存在同名
	 * @param t
	 * @return 含有同名Id就返回true<br>
	 */
	public boolean isExists(T t){
		// A null element or a null id counts as existing, so add rejects it.
		if(t == null){
			LogTool.log("Can not judge the bean,because the bean is null.",2);
			return true;
		}
		if(t.getId() == null){
			LogTool.log("Can not judge the bean,because the bean.getId() is null.",2);
			return true;
		}
		// Compares by id only, so two distinct objects with equal ids count as the same member.
		for(int i = 0 ; i< this.size() ; i++){
			if(this.get(i).getId().equals(t.getId())){
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断是否存在同名
	 * @param id
	 * @return 含有同名String id就返回true<br>
	 */
	public boolean isExists(String id){
		// A null id is reported as present, the same convention as the element overload.
		if(id == null){
			LogTool.log("Can not judge the bean,because the id is null.",2);
			return true;
		}
		for(int i = 0 ; i< this.size() ; i++){
			if(this.get(i).getId().equals(id)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 重写add方法
	 * 这个方法中判断是否存在同名的id，存在就不加入列表中
	 * @param t
	 * @return 添加成功true<br>
	 */
	@Override
	public boolean add(T t) {
		// A null element is rejected without the level-4 log, because its class and id cannot be
		// read.
		if(isExists(t)){
			if(t != null){
				LogTool.log("HKFList id("+this.getId()+") add a member faild,the member("+t.getClass().getSimpleName()+") id is "+t.getId()+" is exists.", 4);
			}
			return false;
		}
		if(!super.add(t)){
			LogTool.log("HKFList id("+this.getId()+") add a member faild,the member("+t.getClass().getSimpleName()+") id is "+t.getId(), 2);
			return false;
		}
		return true;
	}
	
	@Override
	public void add(int index, T t) {
		if(isExists(t)){
			if(t != null){
				LogTool.log("HKFList id("+this.getId()+") add a member faild,the member("+t.getClass().getSimpleName()+") id is "+t.getId()+" is exists.", 4);
			}
			return ;
		}
		for(int i = 0 ; i< this.size() ; i++){
			if(this.get(i).getId().equals(t.getId())){
				LogTool.log("HKFList id("+this.getId()+") can not add to the list,because the id has bean exists.",2);
				return ;
			}
		}
		super.add(index, t);
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		Iterator<? extends T> it = c.iterator();
		boolean result = false ;
		boolean added = false;
		while(it.hasNext()){
			added = add(it.next());
			// result becomes true once any element is added and then stays true. Rejected elements
			// are skipped and do not stop the loop.
			if(!result && added){
				result = added;
			}
		}
		return result;
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		Iterator<? extends T> it = c.iterator();
		int size = this.size();
		while(it.hasNext()){
			// index advances only when an element was actually inserted, which keeps the batch in
			// its original order. Example: on [a], addAll(0, [b, a, c]) puts b at 0, rejects the
			// duplicate a and puts c at 1, giving [b, c, a] and returning true.
			int before = this.size();
			this.add(index, it.next());
			if(this.size() != before){
				index++;
			}
		}
		if(size != this.size()){
			return true;
		}
		return false;
	}
	
	/**
	 * 根据id返回list内的对象<br>
	 * @param id 要查找的id<br>
	 */
	public T getById(String id){
		// id must not be null. Returns the first element whose id equals it, or null after a
		// level-5 log.
		for(int i = 0 ; i < this.size() ; i++){
			if(id.equals(this.get(i).getId())){
				return this.get(i);
			}
		}
		LogTool.log("HKFList id("+this.getId()+") can not find a object with id : " + id,5);
		return null;
	}
	
	/**
	 * 返回序号排序的数组
	 * @param t 要转化的类型
	 */
	@SuppressWarnings("unchecked")
	public final T[] toArray(Class<T> t){
		// The array is sized to the list, so the elements are copied into it in list order.
		return (T[]) super.toArray((T[])Array.newInstance(t, this.size()));
	}
	/**
	 * 根据id返回对应对象的数组，没有id时返回全部对象<br>
	 */
	@SuppressWarnings("unchecked")
	public T[] toArrayByIds(Class<T> c, String... ids) {
		if(ids == null || ids.length == 0){
			return this.toArray(c);
		}
		T[] tt = (T[])Array.newInstance(c, ids.length);
		T t = null;
		int j = 0;
		// Ids that are not found are skipped, and the array is trimmed to the hits. Example: ids
		// a, x, b with no x yield [a, b]. Repeating an id repeats its element.
		for(int i = 0 ; i < ids.length ; i++){
			t = this.getById(ids[i]);
			if(t != null){
				tt[j] = t;
				j++;
				
			};
		}
		return (T[]) Arrays.copyOf(tt, j, tt.getClass());
	}
	
	
	/**
	 * 根据id移除列表中的对象
	 * @param id
	 * @return true 存在并移除了对象 ， faild 没有这个对象没有执行移除操作< br>
	 */
	public boolean removeById(String id){
		// Stops at the first match. A null id throws NullPointerException.
		for(int i = 0 ; i < this.size() ; i++){
			if(id.equals(this.get(i).getId())){
				this.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * toString方法<br>
	 * 打印出成员的className、id、序号<br>
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder("{\"size\":").append(this.size()).append(",").toString());
		sb.append("\"listMembers\":[");
		for(int i = 0 ; i < this.size() ; i++){
			T t = this.get(i);
			sb.append(new StringBuilder("{\"index\":").append(i).append(",")
				.append("\"className\":\"").append(t.getClass().getSimpleName()).append("\",")
				.append("\"id\":\"").append(t.getId()).append("\"},").toString());
		}
		// 去掉最后一个成员后面的逗号
		String body = this.size() > 0 ? sb.substring(0, sb.length() - 1) : sb.toString();
		// Example: an empty list gives {"size":0,"listMembers":[]}.
		return new StringBuilder(body).append("]}").toString();
	}

	/**{@inheritDoc}<br>*/
	@Override
	public String getId() {
		// Null when the no-argument constructor was used and setId was never called.
		return id;
	}

	public void setId(String id) {
		this.id = id;
		
	}
	

}
