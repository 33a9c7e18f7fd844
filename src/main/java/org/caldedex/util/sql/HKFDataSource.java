/*
 * A DataSource pool that binds one connection to each thread, reuses idle connections from a
 * bounded queue and opens new ones through DriverManager. allocateConnection first returns the
 * thread's bound connection, then an idle one, then creates one while useCount ≤ maxIdle;
 * otherwise it waits up to maxWait for an idle connection and then creates one while allCount ≤
 * maxActive. freeConnection unbinds the thread's connection and queues it. A shared Timer task
 * closes idle connections older than minEvictableIdleTimeMillis, and countLock guards both
 * counters.
 */
package org.caldedex.util.sql;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.caldedex.tool.LogTool;

public class HKFDataSource implements DataSource {

	private Object countLock = new Object();
	private int allCount = 0;
	private int useCount = 0;
	private final BlockingQueue<ConnectionBean> connections;
	private final String name;
	private final String password;
	private final String url;
	private final String username;

	private final int maxIdle;
	private final int maxWait;
	private final int maxActive;
	private final int minEvictableIdleTimeMillis;
	/**
	 * Repeated getConnection calls on one thread return the same connection until that thread
	 * calls freeConnection.
	 */
	private ThreadLocal<ConnectionBean> threadConnection = new ThreadLocal<ConnectionBean>();
	/**
	 * One Timer for all pools; each instance schedules its own eviction task on it.
	 */
	private static Timer timer = new Timer();

	/**
	 * Example: (…, 10, 0, 500, 1000, 1000) gives maxActive 10, maxIdle Integer.MAX_VALUE, maxWait
	 * 3000, minEvictableIdleTimeMillis 60000, and eviction every 60000 ms. A maxWait of 0 or less
	 * means no waiting.
	 */
	public HKFDataSource(String name, String url, String username, String password, int maxActive, int maxIdle, int maxWait, int timeBetweenEvictionRunsMillis, int minEvictableIdleTimeMillis) {
		this.name = name;
		this.url = url;
		this.username = username;
		this.password = password;
		if (maxActive <= 0) {
			this.maxActive = Integer.MAX_VALUE;
		} else {
			this.maxActive = maxActive;
		}
		connections = new ArrayBlockingQueue<ConnectionBean>(this.maxActive);
		if (maxWait <= 0) {
			this.maxWait = 0;
		} else {
			if (maxWait <= 3000) {
				this.maxWait = 3000;
			} else {
				this.maxWait = maxWait;
			}
		}
		if (minEvictableIdleTimeMillis < 60000) {
			minEvictableIdleTimeMillis = 60000;
		}
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
		if (timeBetweenEvictionRunsMillis < minEvictableIdleTimeMillis) {
			timeBetweenEvictionRunsMillis = minEvictableIdleTimeMillis;
		}
		if (maxIdle <= 0) {
			maxIdle = Integer.MAX_VALUE;
		}
		this.maxIdle = maxIdle;
		// The first eviction runs one interval after construction, then repeats at the same
		// interval.
		this.timer.schedule(new ReleaseTimerTask(), timeBetweenEvictionRunsMillis, timeBetweenEvictionRunsMillis);
	}

	private class ReleaseTimerTask extends TimerTask {

		@Override
		public void run() {
			Iterator<ConnectionBean> it = connections.iterator();
			long now = new Date().getTime();
			boolean flag = false;
			synchronized (countLock) {
				// Runs only while useCount exceeds maxIdle. It closes and removes queued
				// connections whose freeTime is at least minEvictableIdleTimeMillis old, lowering
				// both counters for each.
				while (useCount > maxIdle && it.hasNext()) {
					flag = true;
					ConnectionBean bean = it.next();
					if (now - bean.freeTime >= minEvictableIdleTimeMillis) {
						it.remove();
						Connection con = bean.getCon();
						try {
							con.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						useCount--;
						allCount--;
					}
				}
				if (flag) {
					SqlLoger.logs("Pool : " + name + " release free connections,allCount = " + allCount + ",useCount = " + useCount, LogTool.MESSAGE);
				}
			}
		}

	}

	public void freeConnection() {
		// The binding is removed before queuing, so this thread's next request goes through the
		// queue or creates a connection.
		ConnectionBean con = threadConnection.get();
		threadConnection.remove();
		if (con != null) {
			con.freeTime = new Date().getTime();
			// offer fails when the queue already holds maxActive entries; that connection is
			// closed instead of kept.
			if (connections.offer(con)) {
				synchronized (countLock) {
					useCount--;
					SqlLoger.logs("Pool : " + name + " realsed a connection : " + con + " to list.allCount = " + allCount + ",useCount = " + useCount, LogTool.DEBUG);
				}
			} else {
				SqlLoger.logs("Pool : " + name + " con not realsed a connection : " + con + " to list,try to closed it.", LogTool.DEBUG);
				try {
					con.getCon().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Connection getConnection() {
		return allocateConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return allocateConnection();
	}

	private Connection allocateConnection() {
		Connection con;
		ConnectionBean bean = threadConnection.get();

		// A thread asking again gets its bound connection without the count changing.
		if (bean != null) {
			return bean.getCon();
		}
		// Non-blocking take of an idle connection.
		bean = connections.poll();
		if (bean != null) {
			threadConnection.set(bean);
			con = bean.getCon();
			synchronized (countLock) {
				useCount++;
				SqlLoger.logs("Pool : " + name + " get a free connection : " + con + ",allCount = " + allCount + ",useCount = " + useCount, LogTool.MESSAGE);
			}
			return con;
		}
		synchronized (countLock) {
			if (useCount <= maxIdle) {
				useCount++;
				allCount++;
				bean = new ConnectionBean();
				threadConnection.set(bean);
				con = bean.getCon();
				// getCon returns null when DriverManager failed, so the counts and binding are
				// rolled back and null is returned.
				if (con == null) {
					useCount--;
					allCount--;
					threadConnection.remove();
				}
				SqlLoger.logs("Pool : " + name + " create a new connection : " + con + ",allCount = " + allCount + ",useCount = " + useCount, LogTool.MESSAGE);
				return con;
			}
		}
		try {
			// With maxWait 0 this returns at once. On interrupt bean stays null, and control falls
			// through to the create-or-fail branch.
			bean = connections.poll(maxWait, TimeUnit.MILLISECONDS);// 超时控制，超过等待时间，则直接创建一个连接
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (bean == null) {
			synchronized (countLock) {
				// Creates a connection while allCount ≤ maxActive; past that it logs and returns
				// null.
				if (allCount <= maxActive) {
					useCount++;
					allCount++;
					bean = new ConnectionBean();
					threadConnection.set(bean);
					con = bean.getCon();
					if (con == null) {
						useCount--;
						allCount--;
						threadConnection.remove();
					}
					SqlLoger.logs("Pool : " + name + " create a new connection : " + con + ",allCount = " + allCount + ",useCount = " + useCount, LogTool.MESSAGE);
					return con;
				} else {
					SqlLoger.logs("Pool : " + name + " get a connection failed,the all connection is busy,and can not create a new connection. allCount = " + allCount + ",useCount = " + useCount, LogTool.EXCEPTION);
					return null;
				}
			}
		} else {
			synchronized (countLock) {
				useCount++;
				con = bean.getCon();
				threadConnection.set(bean);
				SqlLoger.logs("Pool : " + name + " get a free connection : " + con + ",allCount = " + allCount + ",useCount = " + useCount, LogTool.MESSAGE);
			}
		}
		return con;
	}

	/**
	 * Returns null after logging when DriverManager throws.
	 */
	private Connection newConnection() {
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, username, password);
			SqlLoger.logs("Pool : " + name + " create a new connection : " + con, LogTool.INFO);
		} catch (SQLException e) {
			SqlLoger.logs("Pool : " + name + ",url : " + url + " create a new connection failed, ", LogTool.ERROR);
			e.printStackTrace();
		}
		return con;
	}

	private class ConnectionBean {
		private Connection con;
		private long freeTime;

		/**
		 * Opens lazily on first use and reopens when the cached connection reports closed. If
		 * isClosed itself throws, the cached connection is returned unchanged.
		 */
		private Connection getCon() {
			if (con == null) {
				con = newConnection();
				return con;
			}
			if (con != null) {
				try {
					if (con.isClosed()) {
						con = newConnection();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return con;
		}

		public String toString() {
			if (con == null) {
				return null;
			}
			return con.toString();
		}
	}

	/**
	 * The remaining DataSource methods return fixed values: no log writer, a login timeout of 0,
	 * no parent logger and no unwrapping.
	 */
	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {

	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {

	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}
