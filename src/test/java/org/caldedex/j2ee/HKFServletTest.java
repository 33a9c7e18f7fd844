/*
 * Runs Jetty on a random loopback port with two HKFServlet subclasses and a plain page servlet.
 * Over HTTP it checks how a path selects a service method and how parameters are read from query
 * strings, JSON, forms and multipart bodies. It also checks how results become JSON, forwards or
 * redirects, how errors are reported, and that the request, session, cookie and application scopes
 * write through. All tests share one server, started before them and stopped after them.
 */
package org.caldedex.j2ee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.caldedex.net.MultReader;
import org.caldedex.tool.CastSuppoter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HKFServletTest {

	/** the service a web application hands to its servlet */
	public static class Service {
		/**
		 * The test expects [1,2] for a bare /api/ path, so a path without a method reaches
		 * queryList.
		 */
		public Object queryList(Map<String, Object> p) {
			return Arrays.asList(1, 2);
		}

		/**
		 * Echoes name and tag so the tests can see how each body type parses single and repeated
		 * values.
		 */
		public Object echo(Map<String, Object> p) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("name", p.get("name"));
			r.put("tag", p.get("tag"));
			return r;
		}

		public Object page(Map<String, Object> p) {
			// A plain path result is forwarded when the request asks for text/html, which reaches
			// PageServlet at /page.
			return "/page";
		}

		public Object away(Map<String, Object> p) {
			// With the redirect: prefix the servlet answers 302 with a Location ending in
			// /elsewhere.
			return "redirect:/elsewhere";
		}

		public Object fail(Map<String, Object> p) {
			// An exception thrown here comes back as status -30 with the error text in msg.
			throw new IllegalStateException("boom");
		}

		public Object upload(Map<String, Object> p) {
			Object file = p.get("file");
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("field", p.get("field"));
			// The file part arrives either as raw bytes or wrapped in a ResultData, depending on
			// which servlet read it, so both shapes are turned back into text.
			r.put("file", file instanceof byte[] ? new String((byte[]) file, StandardCharsets.UTF_8)
					: new String((byte[]) ((org.caldedex.lang.ResultData<?>) file).getResultData(), StandardCharsets.UTF_8));
			return r;
		}

		@SuppressWarnings("unchecked")
		public Object scopes(Map<String, Object> p) {
			// Writes into each scope through the framework's maps. The reads below go straight to
			// the servlet API to prove the writes went through.
			J2EEContext.getSessionScope().put("user", p.get("name"));
			((Map<String, Object>) J2EEContext.threadLocal.get().get("request_scope")).put("seen", true);
			J2EEContext.getCookieScope().put("visit", "1");
			J2EEContext.getApplicationScope().put("hits", 1);
			HttpServletRequest request = J2EEContext.getRequest();
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("header", J2EEContext.getHeader().get("X-Test"));
			r.put("sessionUser", request.getSession().getAttribute("user"));
			r.put("requestSeen", request.getAttribute("seen"));
			r.put("hits", request.getServletContext().getAttribute("hits"));
			return r;
		}
	}

	public static class ApiServlet extends HKFServlet {
		private static final long serialVersionUID = 1L;

		@Override
		public void init() {
			// Service and parameter handler are set in init, which the container calls before the
			// first request.
			setService(new Service());
			setParametersHandler(new MapParametersHandler());
		}
	}

	/** the same, reading uploads with MultReader */
	public static class UploadServlet extends ApiServlet {
		private static final long serialVersionUID = 1L;

		@Override
		public void init() {
			setService(new Service());
			MapParametersHandler handler = new MapParametersHandler();
			MultReader reader = new MultReader();
			// This setting decides the shape in which MultReader hands over file parts. upload
			// accepts both this shape and the one from container parts.
			reader.setContentType("type_data_bytes");
			handler.setMultReader(reader);
			setParametersHandler(handler);
		}
	}

	public static class PageServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			// The fixed body of the forward target lets the test tell a forward apart from a
			// direct answer.
			resp.getWriter().write("forwarded");
		}
	}

	static Server server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		// Created before the server starts, so it exists before any request arrives.
		new CastSuppoter();
		// Port 0 lets the OS pick a free port, and base reads the real port after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder api = context.addServlet(ApiServlet.class, "/api/*");
		// Multipart configuration is set only on /api/, so uploads there go through the
		// container's parts, while /upload/ reads the body with MultReader.
		api.getRegistration().setMultipartConfig(new MultipartConfigElement(""));
		context.addServlet(UploadServlet.class, "/upload/*");
		context.addServlet(PageServlet.class, "/page");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + server.getURI().getPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static HttpURLConnection open(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a test can read the 302 and its Location header.
		c.setInstanceFollowRedirects(false);
		if (contentType != null) c.setRequestProperty("Content-Type", contentType);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		return c;
	}

	static String text(HttpURLConnection c) throws Exception {
		// Responses of 400 and above have no input stream, so their body is read from the error
		// stream instead.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Test
	void methodFromThePathAnswersJson() throws Exception {
		// A repeated query parameter turns into a JSON array, while a single tag, as in the form
		// body below, stays a string.
		assertEquals("{\"name\":\"Ann\",\"tag\":[\"a\",\"b\"]}", text(open("/api/echo.do?name=Ann&tag=a&tag=b", null, null)));
		assertEquals("[1,2]", text(open("/api/", null, null)));
		byte[] json = "{\"name\":\"Zoë\",\"tag\":[1]}".getBytes(StandardCharsets.UTF_8);
		// A JSON body keeps its own types, so tag stays the array [1], and the UTF-8 name survives
		// intact.
		assertEquals("{\"name\":\"Zoë\",\"tag\":[1]}", text(open("/api/echo.do", "application/json; charset=UTF-8", json)));
		byte[] form = "name=Bo&tag=x".getBytes(StandardCharsets.UTF_8);
		assertEquals("{\"name\":\"Bo\",\"tag\":\"x\"}", text(open("/api/echo.do", "application/x-www-form-urlencoded", form)));
	}

	@Test
	void htmlResultsForwardOrRedirect() throws Exception {
		HttpURLConnection page = open("/api/page.do?contentType=text/html", null, null);
		assertEquals("forwarded", text(page));
		HttpURLConnection away = open("/api/away.do?contentType=text/html", null, null);
		assertEquals(302, away.getResponseCode());
		assertTrue(away.getHeaderField("Location").endsWith("/elsewhere"));
	}

	@Test
	void missingMethodsAndExceptionsAnswerStatusMinus30() throws Exception {
		// An unknown method name also answers status -30.
		assertTrue(text(open("/api/nothing.do", null, null)).startsWith("{\"status\":-30,"));
		String failed = text(open("/api/fail.do", null, null));
		// The reported exception is java.lang.RuntimeException, not the IllegalStateException the
		// method threw.
		assertTrue(failed.startsWith("{\"status\":-30,\"msg\":\"java.lang.RuntimeException"), failed);
	}

	static byte[] multipart(String boundary) {
		// The body holds a text field and a file part and ends with the closing boundary --XyZ--.
		// The CRLF line ends are part of the multipart format.
		return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"field\"\r\n\r\nvalue\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile text\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void uploadsThroughPartsAndThroughMultReader() throws Exception {
		String type = "multipart/form-data; boundary=XyZ";
		String expected = "{\"field\":\"value\",\"file\":\"file text\"}";
		assertEquals(expected, text(open("/api/upload.do", type, multipart("XyZ"))));
		assertEquals(expected, text(open("/upload/upload.do", type, multipart("XyZ"))));
		// two small fields that arrive in one read
		byte[] fields = ("--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nCy\r\n--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"tag\"\r\n\r\nt\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8);
		// This request goes to /upload/, so MultReader must separate both parts out of the same
		// chunk.
		assertEquals("{\"name\":\"Cy\",\"tag\":\"t\"}", text(open("/upload/echo.do", type, fields)));
	}

	@Test
	void scopeMapsWriteThrough() throws Exception {
		HttpURLConnection c = open("/api/scopes.do?name=Cy", null, null);
		// The header is set before text() connects, because request properties cannot change once
		// the connection is open.
		c.setRequestProperty("X-Test", "yes");
		assertEquals("{\"header\":\"yes\",\"sessionUser\":\"Cy\",\"requestSeen\":true,\"hits\":1}", text(c));
		// The cookie scope write appears on the response as a Set-Cookie header.
		assertTrue(String.valueOf(c.getHeaderFields().get("Set-Cookie")).contains("visit=1"));
	}
}
