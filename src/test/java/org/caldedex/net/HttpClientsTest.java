/*
 * Runs the project's HTTP clients against local servers: a Jetty server on a free loopback port
 * with a text servlet and a chunked servlet, and in one test the JDK's HttpServer. HttpClient and
 * the socket client HttpClientN are checked for status, message, headers, content type, cookie id
 * and UTF-8 bodies. HttpClientN is also checked for reusing one connection, chunked bodies, a 404,
 * and a head cut off mid-line. The last test covers HKFHttpRequest and the util.net submitter.
 * Jetty starts once before all tests and stops after them.
 */
package org.caldedex.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.InputStreamTool;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpClientsTest {

	/** GET: UTF-8 text with a Content-Type that has a space before charset; POST: echoes the body */
	public static class TextServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// "grüße" is 5 characters but 7 UTF-8 bytes, so a body length counted in characters
			// would cut it short.
			byte[] body = "grüße".getBytes(StandardCharsets.UTF_8);
			// A client must drop the "; charset=UTF-8" parameter to report "text/plain".
			resp.setHeader("Content-Type", "text/plain; charset=UTF-8");
			// The value contains a colon, so a header parser must split only at the first colon to
			// return "12:30".
			resp.setHeader("X-Time", "12:30");
			resp.setContentLength(body.length);
			resp.getOutputStream().write(body);
		}

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Echoes the raw body after "got ", so the test sees how the client encoded it.
			byte[] body = InputStreamTool.getBytes(req.getInputStream());
			resp.setHeader("Content-Type", "text/plain; charset=UTF-8");
			resp.getOutputStream().write(("got " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** a body sent in chunks */
	public static class ChunkServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("text/plain");
			resp.getWriter().write("first-");
			// Committing the response before it is complete leaves no Content-Length, so the
			// HTTP/1.1 answer goes out chunked.
			resp.flushBuffer();
			resp.getWriter().write("second");
		}
	}

	static Server server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		new CastSuppoter();
		// Port 0 lets the OS choose a free port; base is built from the port actually bound.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(TextServlet.class, "/text");
		context.addServlet(ChunkServlet.class, "/chunked");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + server.getURI().getPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void urlConnectionClientKeepsStatusAndContentType() {
		HttpClient client = new HttpClient();
		client.setTimeout(3000);
		client.setRequestURL(base + "/text");
		// A null body makes a GET, answered by doGet. A string body makes a POST, which comes back
		// echoed, for example "got ä".
		ClientResponse get = client.request(null);
		assertEquals(200, get.getStatus());
		assertEquals("text/plain", get.getContentType());
		assertEquals("grüße", get.getStringValue());
		client.setRequestURL(base + "/text");
		assertEquals("got ä", client.request("ä", "UTF-8").getStringValue());
	}

	@Test
	void headerNamesAreReadInAnySpelling() throws Exception {
		// the JDK's server sends "Content-type" and "Content-length"
		HttpServer jdk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		jdk.createContext("/", exchange -> {
			byte[] body = "grüße".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=s1; Path=/");
			// A fixed length of 7 bytes, the UTF-8 size of the body.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		jdk.start();
		try {
			String url = "http://127.0.0.1:" + jdk.getAddress().getPort() + "/";
			HttpClient client = new HttpClient();
			client.setTimeout(3000);
			client.setRequestURL(url);
			ClientResponse answer = client.request(null);
			assertEquals("grüße", answer.getStringValue());
			// The id comes from the JSESSIONID value in Set-Cookie, "s1".
			assertEquals("s1", answer.getId());
			HttpClientN socketClient = new HttpClientN();
			socketClient.setSoTimeout(5000);
			socketClient.setRequestURL(url);
			answer = socketClient.request(null);
			assertEquals(200, answer.getStatus());
			assertEquals("grüße", answer.getStringValue());
		} finally {
			// Stops with no grace period, so the test does not wait on open exchanges.
			jdk.stop(0);
		}
	}

	@Test
	void socketClientReadsHeadersChunksAndKeepsAlive() {
		HttpClientN client = new HttpClientN();
		client.setSoTimeout(5000);
		client.setRequestURL(base + "/text");
		ClientResponse get = client.request(null);
		assertEquals(200, get.getStatus());
		assertEquals("OK", get.getMessage());
		assertEquals("12:30", get.getHeader("X-Time"));
		assertEquals("grüße", get.getStringValue());
		// same socket: a UTF-8 body whose length is counted in bytes
		assertEquals("got ünï", client.request("ünï", "UTF-8").getStringValue());
		// Only the path changes; host and port stay from the URL set earlier, so the same socket
		// can carry the request.
		client.setRequestURI("/chunked");
		assertEquals("first-second", new String(client.request(null).getResultData(), StandardCharsets.UTF_8));
		client.setRequestURI("/missing");
		ClientResponse missing = client.request(null);
		assertEquals(404, missing.getStatus());
		assertEquals("Not Found", missing.getMessage());
	}

	@Test
	void socketClientStopsWhenTheServerClosesInItsHead() throws Exception {
		// A loopback server with a backlog of 1, serving just this one client.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = cut.accept()) {
					// Reads the client's request head up to the blank line; with no Content-Length
					// it takes no body.
					TestSockets.readAnswer(socket.getInputStream());
					// Sends the status line and half a header name, then the socket closes when
					// the try block ends.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Le".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			HttpClientN client = new HttpClientN();
			client.setSoTimeout(5000);
			client.setRequestURL("http://127.0.0.1:" + cut.getLocalPort() + "/");
			// The client must return within 5 s with status -30 instead of waiting for the rest of
			// the head.
			assertEquals(-30, assertTimeoutPreemptively(Duration.ofSeconds(5), () -> client.request(null)).getStatus());
		}
	}

	@Test
	void procedureRequestAndSubmitter() {
		HKFHttpRequest request = new HKFHttpRequest();
		// HKFHttpRequest takes its URL and charset from its parameter map and reports the code as
		// response_code.
		request.getParameters().put("url", base + "/text");
		request.getParameters().put("charset", "UTF-8");
		request.run();
		assertEquals(200, request.getResponseBean().get("response_code"));
		assertEquals("grüße", request.getStringValue());

		Map<String, Object> parameters = new HashMap<>();
		// The submitter holds the base URL, and each submit appends its path, here "/text".
		parameters.put("url", base);
		org.caldedex.util.net.HttpClient submitter = new org.caldedex.util.net.HttpClient(parameters);
		byte[] answer = submitter.submit("/text", "x=1".getBytes(StandardCharsets.UTF_8));
		assertEquals("got x=1", new String(answer, StandardCharsets.UTF_8));
		assertEquals(200, submitter.getStatus());
		submitter.submit("/missing", "x=1".getBytes(StandardCharsets.UTF_8));
		assertEquals(405, submitter.getStatus());// the server's own status
	}
}
