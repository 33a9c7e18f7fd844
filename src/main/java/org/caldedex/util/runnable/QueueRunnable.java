package org.caldedex.util.runnable;

import org.caldedex.lang.HKFQueue;

/**
 * 并发队列线程
 * @param <E> 队列线程的数据类型
 * 
 * @see HKFQueue 队列接口
 * @see Runnable 具备线程能力
 */
public interface QueueRunnable<E> extends Runnable,HKFQueue<E> {
	/**
	 * 设置该线程为守护模式，主要用于该线程在jvm中的时候，不阻止退出，以保证应用程序的正常推出
	 * 
	 * @param daemon 守护模式
	 */
	public void setDaemon(boolean daemon);
	
	/**
	 * 添加数据的超时时间，超过该时间仍未加入队列则添加失败；小于0时不等待
	 * 
	 * @param timeout 数据超时时间：毫秒
	 */
	public void setTimeout(long timeout);
	
	/**
	 * 获取数据的阻塞超时时间，超过该时间未取到数据则返回null；不大于0时一直阻塞
	 * 
	 * @param soTimeout 阻塞超时时间：毫秒
	 */
	public void setSoTimeout(long soTimeout);
	
	/**
	 * 设置启动时执行该队列的线程数量
	 * 
	 * @param coreThreadSize 内核线程数量
	 */
	public void setCoreThreadSize(int coreThreadSize);
	
	/**
	 * 开始该队列线程
	 * 
	 */
	public void start();
	
}
