/*
 * Creates and seeds the goods table in the pool named h2, then starts two servers over it. One is
 * an MVC core behind a TCP server whose actions and configuration come from JSON files. The other
 * is a Jetty servlet whose service queries the same table through a NosqlDao. The order matters:
 * CastSuppoter, then the table, then the query beans, then the MVC core, then the servers. main
 * blocks in jetty.join until Jetty stops.
 */
package org.caldedex.example;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.caldedex.j2ee.HKFServlet;
import org.caldedex.j2ee.MapParametersHandler;
import org.caldedex.lang.TableViewBean;
import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.MVCCore;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCCoreBean;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterMapping;
import org.caldedex.mvc.lang.entity.DefaultMVCResult;
import org.caldedex.mvc.util.JsonFileMVCConfigBuilder;
import org.caldedex.mvc.util.MVCResultFactory;
import org.caldedex.mvc.util.NosqlDao;
import org.caldedex.sql.hkf.mssql.MSSqlHKFBeanCenter;
import org.caldedex.sql.orm.DefaultSqlExec;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.JsonFileObjectFactory;
import org.caldedex.util.net.tcp.TCPJsonFilter;
import org.caldedex.util.net.tcp.TCPResultObject;
import org.caldedex.util.net.tcp.TCPServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The example: the framework's two servers over the H2 stand-in for SQL Server (pool "h2" of
 * resources/params_sql.properties), both answering from the table goods.
 * MVC over TCP serves the action Goods (an MVCManagerAction with a NosqlDao); Jetty hosts an HKFServlet.
 * Arguments: the TCP port (8081) and the HTTP port (8080). It runs until stopped.
 */
public class Example {

	/** the view of the results: the action's message and table as JSON */
	public static class JsonView {
		/**
		 * Reads the request and response from MVCContext, so it works only while an MVC request is
		 * being dispatched. It writes msg and rows as UTF-8 JSON, with rows null when no viewBean
		 * is set.
		 */
		public void render() throws Exception {
			MVCRequest request = (MVCRequest) MVCContext.get("request");
			MVCResponse response = (MVCResponse) MVCContext.get("response");
			TableViewBean<?> viewBean = (TableViewBean<?>) request.getAttribute("viewBean");
			Map<String, Object> answer = new LinkedHashMap<>();
			answer.put("msg", request.getAttribute("msg"));
			answer.put("rows", viewBean == null ? null : viewBean.getTable());
			response.getOutputStream().write(JsonTool.getString(answer).getBytes("UTF-8"));
		}
	}

	/** the servlet's service: the same table through the same query bean */
	public static class GoodsService {
		/**
		 * The query bean id goods and the pool h2 are set in the constructor, before any queryList
		 * call.
		 */
		private final NosqlDao dao = new NosqlDao();

		public GoodsService() {
			dao.setId("goods");
			dao.setDatabaseId("h2");
		}

		public Object queryList(Map<String, Object> parameters) throws Exception {
			// Returns only the table from the query result.
			return dao.doQuery(parameters).getTable();
		}
	}

	public static class GoodsServlet extends HKFServlet {
		private static final long serialVersionUID = 1L;

		@Override
		public void init() {
			// Each request is served by GoodsService, with parameters collected into a map by
			// MapParametersHandler.
			setService(new GoodsService());
			setParametersHandler(new MapParametersHandler());
		}
	}

	public static void main(String[] args) throws Exception {
		// The ports default to 8081 for TCP and 8080 for HTTP when arguments are missing. A
		// non-numeric argument throws NumberFormatException.
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		// The instance is discarded; only its construction matters here, and it happens before any
		// cast or query runs.
		new CastSuppoter();

		DefaultSqlExec exec = new DefaultSqlExec();
		// The table is created and seeded with three rows (pen, book, lamp) before anything reads
		// it.
		exec.execSql("h2", "create table goods(id int identity primary key, name nvarchar(40), price int)", null, null);
		exec.execSql("h2", "insert into goods(name, price) values('pen', 2), ('book', 12), ('lamp', 30)", null, null);
		// Query beans for pool h2 are loaded only after the table exists.
		MSSqlHKFBeanCenter.getInstance().loadFromJsonFile("h2", new File("src/test/resources/example/goods-beans.json"));

		DefaultMVCCoreBean coreBean = new DefaultMVCCoreBean();
		coreBean.addConfigMap(new JsonFileMVCConfigBuilder().build(new File("src/test/resources/example/mvc.json")));
		JsonFileObjectFactory actions = new JsonFileObjectFactory();
		actions.build(new File("src/test/resources/example/actions.json"));
		coreBean.setActionFactory(actions);
		// TCPJsonFilter is mapped to every path at position 0.
		coreBean.addFilterMapping(new DefaultMVCFilterMapping("/*", new TCPJsonFilter()), 0);
		MVCResultFactory views = new MVCResultFactory();
		views.add("json", new JsonView());
		views.add(TCPResultObject.class.getName(), new TCPResultObject());
		coreBean.setResultFactory(views);
		// The default result names the view that is registered above under TCPResultObject's class
		// name.
		coreBean.setDefaultResult(new DefaultMVCResult(TCPResultObject.class.getName(), "result", "dispatcher", null));
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("host", "127.0.0.1");
		parameters.put("port", tcpPort);
		// The TCP server binds only to the loopback address at the chosen port.
		TCPServer tcpServer = new TCPServer(parameters);
		tcpServer.setMVCCore(new MVCCore(coreBean));
		tcpServer.start();
		// The URL shape is namespace default, action Goods, and the method after the !, which is
		// how ExampleTest calls it.
		System.out.println("MVC over TCP listens on http://127.0.0.1:" + tcpPort + "/default/Goods!query");

		Server jetty = new Server(new InetSocketAddress("127.0.0.1", httpPort));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// Every path under /api/ goes to GoodsServlet. The class is registered rather than an
		// instance, so Jetty creates the servlet and calls its init.
		context.addServlet(GoodsServlet.class, "/api/*");
		jetty.setHandler(context);
		jetty.start();
		System.out.println("HKFServlet listens on http://127.0.0.1:" + httpPort + "/api/");
		// join blocks the calling thread until Jetty stops, so main never returns while it is
		// serving.
		jetty.join();
	}
}
