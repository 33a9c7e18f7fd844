/*
 * Pools JDBC connections for one named pool, or hands the pool to a commons-dbcp BasicDataSource
 * when the configured type is dbcp and that class loads. Callers receive a dynamic proxy around a
 * real connection. Calling close on that proxy returns its ConnectionBean to the free queue
 * instead of closing the connection, and statement-creating calls can be cached per connection.
 * useCount and allCount track borrowed and existing connections against maxActive, and optional
 * background loops evict idle connections and cached statements. setParamBean or setPoolName must
 * run before getConnection, because init creates the free queue.
 */
package org.caldedex.sql.ds;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.caldedex.log.LogTool;
import org.caldedex.tool.ClassTool;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.StringTool;
import org.caldedex.util.runnable.WorkPool;

/**
 * hkf的连接池实现类
 */
public class HKFDataSource implements DataSource{
	/**
	 * 空闲的连接,连接池的所有空闲连接
	 */
	private BlockingQueue<ConnectionBean> freeConnections;
	/**
	 * 使用的连接
	 */
	private Collection<ConnectionBean> useConnections = new ConcurrentLinkedQueue<>();
	/**
	 * 连接池的参数
	 */
	private HKFDataSourceParamBean paramBean;
	/**
	 * 正在使用的连接的数目
	 */
	private int useCount = 0;
	/**
	 * 这个池中所有的连接
	 */
	private int allCount = 0;
	/**
	 * Guards useCount and allCount; freeConnection, allocateConnection, uncountFailed's callers
	 * and the idle evictor change those counters while holding it.
	 */
	private Object countLock = new Object();
	
	/**
	 * 设置连接池属性
	 * @param paramBean
	 */
	public void setParamBean(HKFDataSourceParamBean paramBean){
		this.paramBean = paramBean;
		// The pool is registered under its name before init; when init builds a dbcp pool it puts
		// that DataSource under the same name afterwards.
		HKFDataSourceManager.getInstance().putDataSource(paramBean.getName() , this);
		init();
	}
	/**
	 * 设置池名称,从配置文件中获得其他值
	 * @param poolName
	 */
	public void setPoolName(String poolName){
		// Every setting is read under the pool name plus a suffix, so pool main reads main_url,
		// main_maxActive and so on. maxActive defaults to 25, minIdle to 15 and maxWait to 6000
		// ms, and keys read without a default get whatever ParamsTool returns for a missing key.
		HKFDataSourceParamBean paramBean = new HKFDataSourceParamBean();
		paramBean.setMaxOpenPreparedStatements(ParamsTool.getInt("params_sql", poolName + "_maxOpenPreparedStatements" , -1));
		paramBean.setUrl(ParamsTool.getString("params_sql", poolName + "_url"));
		paramBean.setName(poolName);
		paramBean.setDriverClassName(ParamsTool.getString("params_sql", poolName + "_driverClassName"));
		paramBean.setType(ParamsTool.getString("params_sql", poolName + "_type","hkf"));
		paramBean.setUsername(ParamsTool.getString("params_sql", poolName + "_username"));
		paramBean.setPassword(ParamsTool.getString("params_sql", poolName + "_password"));
		paramBean.setMaxActive(ParamsTool.getInt("params_sql", poolName + "_maxActive", 25));
		paramBean.setMinIdle(ParamsTool.getInt("params_sql", poolName + "_minIdle", 15));
		paramBean.setMaxWait(ParamsTool.getInt("params_sql", poolName + "_maxWait" , 6000));
		paramBean.setTimeBetweenEvictionStatementMillis(ParamsTool.getInt("params_sql", poolName + "_timeBetweenEvictionStatementMillis"));
		paramBean.setTimeBetweenEvictionRunsMillis(ParamsTool.getInt("params_sql", poolName + "_timeBetweenEvictionRunsMillis"));
		paramBean.setMinEvictableIdleTimeMillis(ParamsTool.getInt("params_sql", poolName + "_minEvictableIdleTimeMillis"));
		paramBean.setMinEvictableStatementTimeMillis(ParamsTool.getInt("params_sql", poolName + "_minEvictableStatementTimeMillis"));
		paramBean.setRemoveAbandonedTimeout(ParamsTool.getInt("params_sql", poolName + "_removeAbandonedTimeout",20000));
		paramBean.setMinStatements(ParamsTool.getInt("params_sql", poolName + "_MinStatements",30));
		setParamBean(paramBean);
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		String url = paramBean.getUrl();
		// Without a url no pool is built, freeConnections stays null and no evictor starts.
		if (StringTool.isEmpty(url)) {
			LogTool.log("SQL", "Can not create a pool with name " + paramBean.getName() + ",because the url is null." , 2);
			return;
		}
		
		DataSource dataSource = null;
		String type = paramBean.getType();
		/**
		 * 尝试加载dbcp
		 */
		if ("dbcp".equals(type)) {
			Class<?> dbcpClass = ClassTool.getClass("org.apache.commons.dbcp.BasicDataSource", null);
			/**
			 * 没有这个连接池jar，跳过
			 */
			if (dbcpClass == null) {
				LogTool.log("SQL", "name : " + paramBean.getName() + ",Can not create a dbcp pool,no dbcp jar in this program,import dbcp jar then try again.Create hkf-pool with replacement." , 2);
			} else {
				Map<String, Object> dbcpParam = new HashMap<>();
				dbcpParam.put("driverClassName", paramBean.getDriverClassName());
				dbcpParam.put("url", url);
				dbcpParam.put("username", paramBean.getUsername());
				dbcpParam.put("password", paramBean.getPassword());
				dbcpParam.put("maxActive", paramBean.getMaxActive());
				dbcpParam.put("minIdle", paramBean.getMinIdle());
				// maxIdle, initialSize and removeAbandonedTimeout for dbcp are read here directly;
				// this removeAbandonedTimeout defaults to 12000, while setPoolName's defaults to
				// 20000.
				int _i = ParamsTool.getInt("params_sql", paramBean.getName() + "_maxIdle", 25);
				dbcpParam.put("maxIdle", _i);
				
				_i = ParamsTool.getInt("params_sql", paramBean.getName() + "_initialSize", 5);
				dbcpParam.put("initialSize", _i);
				
				_i = ParamsTool.getInt("params_sql", paramBean.getName() + "_removeAbandonedTimeout", 12000);
				dbcpParam.put("removeAbandonedTimeout", _i);
				
				// A null result from ClassTool.newInstance falls through to the built-in pool
				// below.
				dataSource = (DataSource) ClassTool.newInstance(dbcpClass, dbcpParam);
				/**
				 * 创建dbcp连接池失败.
				 */
				if (dataSource == null) {
					LogTool.log("SQL", "poolName : " + paramBean.getName() + ",Create a dbcp pool failed.Create hkf-pool with replacement." , 2);
				} else {
					HKFDataSourceManager.getInstance().putDataSource(paramBean.getName(), dataSource);
					LogTool.log("SQL", "Create a dbcp pool success, url : \"" + url + "\",maxActive : " + paramBean.getMaxActive() + ",\"poolName\" : \"" + paramBean.getName() + "\"" , 4);
				}
			}
		}
		/**
		 * 自己实现连接池
		 */
		if (null == dataSource) {
			// The free queue is bounded by maxActive, so freeConnection's offer fails once that
			// many idle connections are queued. If driver registration fails, init returns here,
			// leaving the queue created but no evictor started.
			freeConnections = new ArrayBlockingQueue<>(paramBean.getMaxActive());
			try {
				registerDriver();
			} catch (Exception e) {
				return;
			}
		}
		/**
		 * 注册定时释放器
		 */
		if (null != freeConnections) {
			// The idle evictor runs only for the built-in pool, and only when
			// timeBetweenEvictionRunsMillis is positive.
			if (paramBean.getTimeBetweenEvictionRunsMillis() > 0){
				WorkPool.doExecute(new ReleaseRunnable(), true);
			}
		}
	}
	
	/**
	 * 注册jdbc驱动
	 */
	private void registerDriver() throws Exception{
		String driverName = paramBean.getDriverClassName();
		try {
			LogTool.log("SQL", "Try to register a JDBC driver with the java-class : " + driverName , 4);
			// The driver is created by reflection and kept in paramBean so that close() can
			// deregister the same instance.
			Driver driver = (Driver) Class.forName(driverName).newInstance();
			DriverManager.registerDriver(driver);
			this.paramBean.setDriver(driver);
			LogTool.log("SQL", "Register JDBC driver successed." , 3);
		} catch (Exception e) {
			LogTool.log("SQL", "Register JDBC driver faield! Drvier name : " + driverName , 2);
			throw e;
		}
	}

	/**
	 * 关闭并注销连接池
	 */
	public void close() {
		try {
			ConnectionBean c = null;
			//关闭全部连接
			while ((c = freeConnections.poll()) != null){
				c.removed = true;
				c.targetConnection.close();
			}
			//注销driver
			DriverManager.deregisterDriver(paramBean.getDriver());
			LogTool.log("SQL","DriverManager deregister a driver : " + paramBean.getDriverClassName(), 3);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 释放连接,将其转为空闲状态
	 * @param con
	 */
	public void freeConnection(ConnectionBean con) {
		if (con == null){
			return;
		}
		// A bean that is not in useConnections is ignored, so closing the same proxy twice does
		// not count it back twice.
		if (!useConnections.remove(con)){
			return;
		}
		// A connection found closed is dropped from the pool: it leaves both counters and is not
		// queued.
		if (con.isClose()){
			con.removed = true;
			synchronized (countLock) {
				useCount--;
				allCount--;
			}
			return;
		}
		try {
			// Resets autocommit and isolation so the next borrower does not inherit the previous
			// borrower's transaction settings.
			con.targetConnection.setAutoCommit(true);
			con.targetConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// freeTime marks when the connection went idle; the idle evictor measures against it.
		con.freeTime.set(new Date().getTime());
		
		// offer fails only when the bounded queue is full, and the real connection is then closed.
		if (!freeConnections.offer(con)){
			LogTool.log("SQL", "Pool : " + paramBean.getName() + " con not realsed a connection : " + con + " to list,try to closed it." , 6);
			try {
				con.targetConnection.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			synchronized (countLock) {
				useCount--;
				LogTool.log("SQL", "Pool : " + paramBean.getName() + " realsed a connection : " + con + " to list." + "allCount = " + allCount + ",useCount = " + useCount, 6);
			}
		}
	}
	
	/**
	 * 释放连接池的连接的定时器
	 */
	private class ReleaseRunnable implements Runnable{
		
		@Override
		public void run() {
			while (true) {
				try {
					// Sleeps timeBetweenEvictionRunsMillis between passes; an interrupt just
					// starts the next pass early.
					Thread.sleep(paramBean.getTimeBetweenEvictionRunsMillis());
				} catch (InterruptedException e) {
				}
				Iterator<ConnectionBean> iter = freeConnections.iterator();
				long nowTime = new Date().getTime();
				/**
				 * 是否执行了
				 */
				boolean hasExcute = false;
				/**
				 * 空闲的连接是否已经小于设定的最低标准了
				 */
				synchronized(countLock) {
					// Evicts connections idle for at least minEvictableIdleTimeMillis and stops
					// once the queue is down to minIdle. For example, with minIdle 15 and 18 idle
					// connections, at most 3 are closed in one pass.
					while (freeConnections.size() > paramBean.getMinIdle()  && iter.hasNext()) {
						hasExcute = true;
						ConnectionBean con = (ConnectionBean) iter.next();
						if (nowTime - con.freeTime.get() >= paramBean.getMinEvictableIdleTimeMillis()) {
							iter.remove();
							// distory closes the cached statements and the real connection;
							// removed then stops this connection's statement loop.
							con.distory();
							con.removed = true;
							allCount--;
						}
					}
					if (hasExcute) {
						LogTool.log("SQL", "Pool : " + paramBean.getName() + " release free connections,allCount = " + allCount + ",useCount = " + useCount , 4);
					}
				}
			}
		}
		
	}
	/**
	 * 连接类,包含了连接以及连接使用时生成的statement
	 */
	private class ConnectionBean implements InvocationHandler{
		/**
		 * 执行的连接
		 */
		private Connection targetConnection;
		/**
		 * 返回的连接
		 */
		private Connection proxyConnection;
		/**
		 * 释放或取出的时间
		 */
		private AtomicLong freeTime = new AtomicLong(new Date().getTime());
		/**
		 * 生成的statement
		 */
		private Map<String, StatementBean> statementMap;
		/**
		 * 是否已从连接池移除
		 */
		private volatile boolean removed;
		
		/**
		 * The real connection is opened at construction; if that fails, targetConnection is null
		 * and getProxyConnection returns null. Each bean starts its own statement evictor when
		 * timeBetweenEvictionStatementMillis is positive.
		 */
		public ConnectionBean() {
			targetConnection = newConnection();
			statementMap = new ConcurrentHashMap<>();
			proxyConnection = (Connection) Proxy.newProxyInstance(HKFDataSource.class.getClassLoader(),
					new Class[]{Connection.class}, this);
			if (paramBean.getTimeBetweenEvictionStatementMillis() > 0){
				WorkPool.doExecute(new ReleaseStatementRunnable(), true);
			}
		}
		/**
		 * 销毁数据库连接
		 * @return
		 */
		private synchronized boolean distory() {
			for (Map.Entry<String, StatementBean> entry : statementMap.entrySet()) {
				try {
					entry.getValue().statement.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			statementMap.clear();
			try {
				targetConnection.close();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		}
		/**
		 * 是否关闭
		 * @return
		 */
		private synchronized boolean isClose() {
			if (targetConnection == null) {
				return true;
			}
			try {
				return targetConnection.isClosed();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A failure while querying the state is treated as closed.
			return true;
		}
		/**
		 * 释放被废弃的connection
		 * @param nowTime
		 * @return
		 */
		private synchronized boolean removeAbandoned(long nowTime) {
			// freeTime is also reset on each borrow, so this measures time since the last
			// hand-out. For example, with a timeout of 20000, a connection handed out 25 s ago is
			// destroyed.
			if (nowTime - freeTime.get() > paramBean.getRemoveAbandonedTimeout()) {
				LogTool.log("SQL", "Abandoned a long time connection." , 5);
				return distory();
			}
			return false;
		}
		/**
		 * 创建新连接
		 * @return
		 */
		private Connection newConnection() {
			// Returns null on SQLException instead of throwing; callers check for that null.
			Connection con = null;
			try {
				con = DriverManager.getConnection(paramBean.getUrl(), paramBean.getUsername(),
						paramBean.getPassword());
				LogTool.log("SQL", "Pool : " + paramBean.getName() + " create a new connection : " + con, 5);
			} catch (SQLException e) {
				LogTool.log("SQL", "Pool : " + paramBean.getName() + ",url : " + paramBean.getUrl() + " create a new connection failed, " , 1);
			}
			return con;
		}

		@Override
		public Object invoke(Object proxyThis, Method method, Object[] args) throws Throwable {
			String methdName = method.getName();
			// close on the proxy hands the bean back to the pool instead of closing the real
			// connection.
			if ("close".equals(methdName)) {
				HKFDataSource.this.freeConnection(this);
				return null;
			} else if ("prepareStatement".equals(methdName) || "prepareCall".equals(methdName)
					|| "createStatement".equals(methdName)) {
				int maxOpenPreparedStatements = HKFDataSource.this.paramBean.getMaxOpenPreparedStatements();
				// A negative maxOpenPreparedStatements disables caching, 0 caches without limit,
				// and a positive value caps how many statements this connection caches.
				if (maxOpenPreparedStatements < 0) {
					return invokeTarget(method, targetConnection, args);
				}
				Statement statement = null;
				Object obj = null;
				// The cache key is the method name plus the argument text; for example
				// prepareStatement with select 1 gives prepareStatement[select 1]. The same SQL
				// therefore gets the same cached proxy while that statement stays open.
				String methodAndParam = methdName + Arrays.toString(args);
				StatementBean statemetnBean = statementMap.get(methodAndParam);
				if (null != statemetnBean) {
					obj = statemetnBean.proxyStatement;
				}
				if (null != obj) {
					statement = (Statement) obj;
					if (!statement.isClosed()) {
						return statement;
					} else {
						LogTool.log("SQL", "Statement is close,create a new Statement.", 6);
					}
				}
				obj = invokeTarget(method, targetConnection, args);
				
				// Once the cap is reached, new statements are returned unwrapped and are not
				// cached.
				if (maxOpenPreparedStatements == 0 || statementMap.size() < maxOpenPreparedStatements) {
					statemetnBean = this.new StatementBean((Statement)obj);
					statementMap.put(methodAndParam, statemetnBean);
					obj = statemetnBean.proxyStatement;
				}
				return obj;
			} else if("toString".equals(methdName)){
				// toString is answered directly so that logging the proxy shows the real
				// connection.
				return "proxy-connection : " + targetConnection.toString();
			}
			return invokeTarget(method, targetConnection, args);
		}
		
		/**
		 * 获得proxy connection,但是需要判断是否关闭
		 * @return
		 */
		private Connection getProxyConnection() {
			// Refreshes freeTime on borrow and reopens a missing or closed real connection,
			// dropping cached statements that belonged to the old one.
			freeTime.set(new Date().getTime());
			try {
				if (targetConnection == null || targetConnection.isClosed()) {
					this.targetConnection = newConnection();
					statementMap.clear();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return targetConnection == null ? null : proxyConnection;
		}

		/**
		 * 这个代理连接中被调用创建的默认statement的bean
		 */
		private class StatementBean implements InvocationHandler{
			/**
			 * statement is the real JDBC statement; proxyStatement wraps it and is what the cache
			 * hands out.
			 */
			private Statement statement;
			private Statement proxyStatement;
			private long lastTime;
			
			private StatementBean(Statement statement) {
				this.statement = statement;
				this.proxyStatement = (Statement) Proxy.newProxyInstance(this.statement.getClass().getClassLoader(),
						this.statement.getClass().getInterfaces(), this);
			}

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// close on a cached statement is ignored so later callers with the same key can
				// reuse it; the real statement is closed by the statement evictor or by distory.
				if ("close".equals(method.getName())) {
					return null;
				}
				// lastTime is what the statement evictor compares against
				// minEvictableStatementTimeMillis.
				this.lastTime = new Date().getTime();
				return invokeTarget(method, statement, args);
			}
		}
		/**
		 * 定时释放statement
		 */
		private class ReleaseStatementRunnable implements Runnable{
			
			@Override
			public void run() {
				// Loops until the bean is marked removed or its real connection is null.
				while (!removed && targetConnection != null) {
					try {
						Thread.sleep(paramBean.getTimeBetweenEvictionStatementMillis());
					} catch (InterruptedException e) {
					}
					long nowTime = new Date().getTime();
					// Iterating the ConcurrentHashMap values view allows iter.remove while other
					// threads add statements.
					Collection<StatementBean> cols = statementMap.values();
					Iterator<StatementBean> iter = cols.iterator();
					int statementCount = statementMap.size();
					/**
					 * 空闲的statement是否已经小于设定的最低标准了
					 */
					while (iter.hasNext()) {
						StatementBean con = iter.next();
						// Closes statements idle for at least minEvictableStatementTimeMillis. The
						// count is taken before the scan and the pass stops once it drops to
						// minStatements, so 33 cached statements with minStatements 30 lose at
						// most 3.
						if (nowTime - con.lastTime >= paramBean.getMinEvictableStatementTimeMillis()) {
							try {
								con.statement.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							iter.remove();
							statementCount--;
							if (statementCount <= paramBean.getMinStatements()){
								break;
							}
						}
					}
				}
			}
			
		}

	}

	/**
	 * 调用被代理的对象, 抛出其原本的异常(而非InvocationTargetException)
	 */
	private static Object invokeTarget(Method method, Object target, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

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
	public Connection getConnection() {
		return allocateConnection();
	}

	/**
	 * 获得连接
	 * @return
	 */
	private Connection allocateConnection() {
		// Tries an idle connection first, without waiting.
		ConnectionBean conn = freeConnections.poll();
		if (conn != null) {
			synchronized (countLock) {
				useCount++;
				LogTool.log("SQL", "Pool : " + paramBean.getName() + " get a free connection : " + conn + ",allCount = " + allCount + ",useCount = " + useCount, 4);
			}
			useConnections.add(conn);
			return conn.getProxyConnection();
		} else {
			synchronized (countLock) {
				// With no idle connection, a new one is opened while useCount is below maxActive.
				if (useCount < paramBean.getMaxActive()) {
					useCount++;
					allCount++;
					conn = new ConnectionBean();
					// A bean whose connection failed to open is not tracked. uncountFailed then
					// gives back the counts it took, and the caller gets null.
					if (!conn.isClose()) {
						useConnections.add(conn);
					}
					LogTool.log("SQL", "Pool : " + paramBean.getName() + " create a new connection : " + conn + ",allCount = " + allCount + ",useCount = " + useCount, 4);
					return uncountFailed(conn.getProxyConnection());
				}
			}
			//等待连接释放
			try {
				// Otherwise waits up to maxWait ms for a returned connection; an interrupt ends
				// the wait early with null.
				conn = freeConnections.poll(paramBean.getMaxWait(), TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
			
			if (conn == null) {
				synchronized (countLock) {
					// After the wait, allCount decides the limit, so a new connection opens only
					// while the pool holds fewer than maxActive connections in total.
					if (allCount < paramBean.getMaxActive()) {
						useCount++;
						allCount++;
						conn = new ConnectionBean();
						useConnections.add(conn);
						LogTool.log("SQL", "Pool : "  + paramBean.getName() + " create a new connection : " + conn + ",allCount = " + allCount + ",useCount = " + useCount, 4);
						return uncountFailed(conn.getProxyConnection());
					}
					LogTool.log("SQL", "Pool : " + paramBean.getName() + " get a connection failed,the all connection is busy,and can not create a new connection. allCount = " + allCount + ",useCount = " + useCount, 2);
					// As a last resort, tries to reclaim a borrowed connection held past
					// removeAbandonedTimeout; this may return null.
					return getConnectionByRemoveAbandoned();
				}
			} else {
				synchronized (countLock) {
					useCount++;
					LogTool.log("SQL", "Pool : " + paramBean.getName() + " get a free connection : " + conn + ",allCount = " + allCount + ",useCount = " + useCount, 4);
					useConnections.add(conn);
					return conn.getProxyConnection();
				}
			}
		}
	}
	/**
	 * 新连接没有打开时, 归还它占的计数(调用时持有countLock)
	 */
	private Connection uncountFailed(Connection con) {
		// A null means getProxyConnection found no open real connection for the new bean.
		if (con == null) {
			useCount--;
			allCount--;
		}
		return con;
	}
	/**
	 * 扫描使用连接池中使用的connection
	 * @return
	 */
	private Connection getConnectionByRemoveAbandoned(){
		int removeAbandonedTimeout = paramBean.getRemoveAbandonedTimeout();
		// A timeout of zero or less turns reclaiming off.
		if (removeAbandonedTimeout <= 0) {
			return null;
		} else {
			synchronized (useConnections) {
				Iterator<ConnectionBean> iter = useConnections.iterator();
				long nowTime = new Date().getTime();
				while (iter.hasNext()) {
					ConnectionBean con = (ConnectionBean) iter.next();
					// Takes the first borrowed connection found past the timeout. distory closed
					// it, and getProxyConnection opens a fresh real connection on the same bean,
					// which stays in useConnections and keeps its counts.
					if (con.removeAbandoned(nowTime)) {
						return con.getProxyConnection();
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		// The username and password are ignored; the pool's configured credentials are used.
		return allocateConnection();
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
