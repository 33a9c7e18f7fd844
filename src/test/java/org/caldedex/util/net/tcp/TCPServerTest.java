/*
 * Tests the TCP server by starting it on a free loopback port with the MVC setup from tcp.json, a
 * JSON filter and a TCP result factory, then writing raw HTTP/1.1 requests over sockets. The
 * static port belongs to one server started before all tests; one test starts a second server with
 * only two keep-alive places. Requests come from post, and TestSockets.readAnswer splits each
 * answer into a status line at index 0 and a body at index 1. Also covered are cookie parsing in
 * the head exchanger, and TCPClient and TCPDataDao posting JSON to the same server.
 */
package org.caldedex.util.net.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.MVCCore;
import org.caldedex.mvc.lang.entity.DefaultMVCCoreBean;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterMapping;
import org.caldedex.mvc.lang.entity.DefaultMVCResult;
import org.caldedex.mvc.util.JsonFileMVCConfigBuilder;
import org.caldedex.mvc.util.TCPDataDao;
import org.caldedex.net.TestSockets;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.json.JsonTool;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TCPServerTest {

	/**
	 * Its form map comes in through setForm, and getValue serialises only the text entry under the
	 * key echo, so a posted {"text":"x"} is answered with {"echo":"x"}.
	 */
	public static class EchoAction {
		private Map<String, Object> form;

		public void setForm(Map<String, Object> form) { this.form = form; }

		public String getValue() {
			Map<String, Object> answer = new HashMap<>();
			answer.put("echo", form.get("text"));
			return JsonTool.getString(answer);
		}

		public String echo() { return "ok"; }

		public String query() { return "ok"; }
	}

	static int port;

	@BeforeAll
	static void start() throws Exception {
		new CastSuppoter();
		// 500 places so the shared tests never run out of kept-alive connections.
		port = serve(500);
	}

	/** a server on a free loopback port that keeps at most keepAliveCount connections alive */
	static int serve(int keepAliveCount) throws Exception {
		int port = TestSockets.freePort();
		DefaultMVCCoreBean bean = new DefaultMVCCoreBean();
		// A relative File path resolves against the process working directory, so the tests must
		// run from the project root.
		bean.addConfigMap(new JsonFileMVCConfigBuilder().build(new File("src/test/resources/mvc/tcp.json")));
		// The JSON filter covers every path at index 0.
		bean.addFilterMapping(new DefaultMVCFilterMapping("/*", new TCPJsonFilter()), 0);
		bean.setResultFactory(new DefaultTCPResultFactory());
		bean.setDefaultResult(new DefaultMVCResult(TCPResultObject.class.getName(), "result", "dispatcher", null));
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("host", "127.0.0.1");
		parameters.put("port", port);
		parameters.put("timeout", 3000);
		parameters.put("keep_alive_count", keepAliveCount);
		TCPServer server = new TCPServer(parameters);
		server.setMVCCore(new MVCCore(bean));
		// Daemon, so the JVM can exit without stopping the server.
		server.setDaemon(true);
		server.start();
		return port;
	}


	/**
	 * Content-Length counts UTF-8 bytes, not characters: {"text":"héllo"} is 16 characters but 17
	 * bytes. Passing false leaves the header out, which the 411 test needs.
	 */
	static String post(String body, boolean withLength) {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		return "POST /default/Echo!echo HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/json\r\n"
				+ (withLength ? "Content-Length: " + bytes.length + "\r\n" : "") + "\r\n" + body;
	}

	@Test
	void answersTwoPostsOnOneKeptAliveSocket() throws Exception {
		twoPostsOnOneSocket(port);
	}

	@Test
	void closedClientsGiveTheirKeptAlivePlacesBack() throws Exception {
		// A server with only two places, hit by three connections in turn, each closed after one
		// answer; the two posts at the end still expect answers, so closed sockets must give their
		// places back.
		int small = serve(2);
		for (int i = 0; i < 3; i++) {
			try (Socket socket = new Socket("127.0.0.1", small)) {
				socket.setSoTimeout(5000);
				socket.getOutputStream().write(post("{\"text\":\"x\"}", true).getBytes(StandardCharsets.UTF_8));
				TestSockets.readAnswer(socket.getInputStream());
			}
			Thread.sleep(100);// the server sees the close
		}
		twoPostsOnOneSocket(small);
	}

	/**
	 * The second answer can only come if the connection stays open after the first.
	 */
	static void twoPostsOnOneSocket(int port) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			// The é checks that the body survives UTF-8 in both directions.
			out.write(post("{\"text\":\"héllo\"}", true).getBytes(StandardCharsets.UTF_8));
			String[] first = TestSockets.readAnswer(socket.getInputStream());
			assertEquals("HTTP/1.1 200 OK", first[0]);
			assertEquals("{\"echo\":\"héllo\"}", first[1]);
			out.write(post("{\"text\":\"again\"}", true).getBytes(StandardCharsets.UTF_8));
			assertEquals("{\"echo\":\"again\"}", TestSockets.readAnswer(socket.getInputStream())[1]);
		}
	}

	@Test
	void errorsKeepTheirStatus() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			// No Content-Length, so the test expects a 411 status.
			socket.getOutputStream().write(post("{}", false).getBytes(StandardCharsets.UTF_8));
			assertTrue(TestSockets.readAnswer(socket.getInputStream())[0].startsWith("HTTP/1.1 411 "));
			// the error answer ends the connection: no later request gets it again
			assertEquals(-1, socket.getInputStream().read());
		}
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			// A body that is not JSON is expected to get 400.
			socket.getOutputStream().write(post("not json", true).getBytes(StandardCharsets.UTF_8));
			assertTrue(TestSockets.readAnswer(socket.getInputStream())[0].startsWith("HTTP/1.1 400 "));
		}
	}

	@Test
	void cookieValuesKeepTheirEqualSigns() throws Exception {
		Map<String, Object> head = new HashMap<>();
		HTTPServerHeadExchanger exchanger = new HTTPServerHeadExchanger(head);
		// Feeds the head one character at a time. The test expects the cookie split at "; " and
		// only at the first "=" of each pair, so ab== keeps its trailing signs.
		for (char c : "Cookie: t=ab==; u=1\r\n".toCharArray()) exchanger.receiveHead(c);
		assertEquals(Map.of("t", "ab==", "u", "1"), head.get("Cookie"));
	}

	@Test
	void tcpClientAndDataDaoPostJson() throws Exception {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("ip", "127.0.0.1");
		parameters.put("port", port);
		parameters.put("protocol", "HTTP/1.1");
		// Two submits reuse one client before it is closed.
		TCPClient client = new TCPClient(parameters);
		byte[] answer = client.submit("/default/Echo!echo", "{\"text\":\"one\"}".getBytes(StandardCharsets.UTF_8));
		assertEquals("{\"echo\":\"one\"}", new String(answer, StandardCharsets.UTF_8));
		answer = client.submit("/default/Echo!echo", "{\"text\":\"two\"}".getBytes(StandardCharsets.UTF_8));
		assertEquals("{\"echo\":\"two\"}", new String(answer, StandardCharsets.UTF_8));
		client.closed();

		TCPDataDao dao = new TCPDataDao();
		dao.setUrl("http://127.0.0.1:" + port);
		dao.setId("Echo");
		Map<String, Object> query = new HashMap<>();
		query.put("text", "q");
		// Only checks that the query returns something.
		assertNotNull(dao.doQuery(query));
	}
}
