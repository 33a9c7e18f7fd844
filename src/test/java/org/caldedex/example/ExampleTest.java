/*
 * End-to-end test. It runs Example.main on a daemon thread with free ports and waits until the
 * HTTP server answers. It then inserts a row over TCP and checks that both servers return it.
 */
package org.caldedex.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.caldedex.net.TestSockets;
import org.caldedex.sql.hkf.mssql.MSSqlHKFBeanCenter;
import org.junit.jupiter.api.Test;

class ExampleTest {


	static String call(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Every call carries the same cookies, so all requests present one client.
		c.setRequestProperty("Cookie", "Cookie-Id=example; clientId=DemoTestClient");
		// Writing a body switches HttpURLConnection to a POST; without a body the request is a
		// GET.
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Test
	void insertThroughTcpShowsUpThroughBothServers() throws Exception {
		// other test classes share the in-memory database: read its tables again
		MSSqlHKFBeanCenter.getInstance().resetup("h2");
		int tcpPort = TestSockets.freePort(), httpPort = TestSockets.freePort();
		Thread example = new Thread(() -> {
			try {
				Example.main(new String[] { String.valueOf(tcpPort), String.valueOf(httpPort) });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread is used so the blocking jetty.join inside main does not keep the JVM
		// alive after the test.
		example.setDaemon(true);
		example.start();
		String tcp = "http://127.0.0.1:" + tcpPort + "/default/Goods!";
		String http = "http://127.0.0.1:" + httpPort + "/api/";
		String first = null;
		// Polls up to 100 times, 100 ms apart, for about ten seconds of startup. If the server
		// never answers, first stays null and the assertion below fails.
		for (int i = 0; i < 100 && first == null; i++) {
			try {
				first = call(http, null);
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		assertTrue(first.contains("\"name\":\"lamp\""), first);
		assertTrue(call(tcp + "query", "{}").contains("\"name\":\"book\""));
		// The insert answers with the new row. A query filtered by name then finds price 3, and
		// the servlet's query sees the row too because both servers use pool h2.
		assertTrue(call(tcp + "insert", "{\"name\":\"ink\",\"price\":3}").contains("\"name\":\"ink\""));
		assertTrue(call(tcp + "query", "{\"name\":\"ink\"}").contains("\"price\":3"));
		assertTrue(call(http + "?name=ink", null).contains("\"name\":\"ink\""));
	}
}
