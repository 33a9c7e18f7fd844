/*
 * Keeps logged-in users by login name, each with a last-access time, and each constructor starts a
 * background task that removes users idle for at least the eviction interval. saveLoginUser and
 * getLoginUser refresh that time. The sweep wakes every 30 minutes, so a user is dropped between
 * 30 and about 60 minutes after last access.
 */
package org.caldedex.util.context;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.caldedex.util.runnable.WorkPool;

/**
 * @Description 可用于单点登录
 * 隔一段时间没有访问就会触发释放登录
 */
public class LoginUsers<T> {
	private Map<String, T> loginUsers;
	private Map<String, Long>	userLastTimes;//上次的登录维持时间
	private int	timeBetweenEvictionRunsMillis;
	
	public LoginUsers(){
		this.loginUsers = new ConcurrentHashMap<>();
		this.userLastTimes = new ConcurrentHashMap<>();
		this.timeBetweenEvictionRunsMillis = 30 * 60 * 1000;//30分钟
		WorkPool.doExecute(new ReleaseRunnable());//开启线程检测
	}
	
	/**
	 * 保存一个已登录用户
	 * @param loginName
	 * @param loginUser
	 */
	public void saveLoginUser(String loginName,T loginUser){
		this.loginUsers.put(loginName, loginUser);
		this.userLastTimes.put(loginName, new Date().getTime());
	}
	
	/**
	 * 使用其他登录用户Map 取代当前的用户Map
	 * @param loginUsers
	 */
	public void setLoginUsers(Map<String,T> loginUsers){
		this.loginUsers = loginUsers;
		// Timestamps are cleared, so users in the new map have no last time, and the sweep leaves
		// them until they are saved or read again.
		this.userLastTimes.clear();
	}
	
	/**
	 * 获得一个登录用户
	 * @param loginName
	 * @return
	 */
	public T getLoginUser(String loginName){
		T t = this.loginUsers.get(loginName);
		if(t != null){
			this.userLastTimes.put(loginName, new Date().getTime());
		}
		return t;
	}
	
	/**
	 * 踢人线程
	 */
	private class ReleaseRunnable implements Runnable{
		@Override
		public void run() {
			while(true){
				try {
					//如果值小于等于0的话，则不释放连接，循环休眠100秒
					while(timeBetweenEvictionRunsMillis <= 0){
						Thread.sleep(100 * 1000);
					}
					Thread.sleep(timeBetweenEvictionRunsMillis);
				} catch (InterruptedException e) {}
				long nowTime = new Date().getTime();
				Iterator<Entry<String, Long>> iterator = userLastTimes.entrySet().iterator();
				while(iterator.hasNext()){
					Entry<String, Long> next = iterator.next();
					// A user last seen at 0 is still kept at a check at 29 minutes and removed at
					// a check at 30 minutes or later.
					if((nowTime - next.getValue()) >= timeBetweenEvictionRunsMillis){
						iterator.remove();
						loginUsers.remove(next.getKey());
					}
				}
			}
		}
	}
}
