/*
 * Starts the blocking TCPServer and the NTCPServer on free loopback ports with one invoker that
 * answers "method URI name" as text/plain, then talks raw HTTP to them. TCPServer must keep one
 * connection open for a GET, a POST, and a POST with a 1505-byte body. NTCPServer must close after
 * each answer, close on a non-HTTP line, answer an unknown method with 400, and keep serving
 * afterwards. The last test runs the multipart and form-body parsers on their own.
 */
package org.caldedex.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.caldedex.net.ntcp.NTCPServer;
import org.caldedex.net.tcp.TCPInvoker;
import org.caldedex.net.tcp.TCPServer;
import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetServersTest {

	/**
	 * For the GET the expected answer is "GET /hello ", which shows that a missing name parameter
	 * comes back empty, not null.
	 */
	static final TCPInvoker INVOKER = (request, response) -> {
		response.setContentType("text/plain");
		response.getWriter().write(request.getMethod() + " " + request.getRequestURI() + " " + request.getParameter("name"));
	};

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}


	/**
	 * Runs the server on a daemon thread so it cannot keep the JVM alive. Then tries to connect up
	 * to 100 times, 20 ms apart (about 2 s), and returns on the first success or silently after
	 * the last try.
	 */
	static void serve(NetServer server, int port) throws Exception {
		server.setPort(port);
		server.setInvoker(INVOKER);
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();
		for (int i = 0; i < 100; i++) {
			// The probe connects and closes at once without sending a request.
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(20);
			}
		}
	}


	static final String GET = "GET /hello HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n";
	/**
	 * The Content-Length counts "name=" (5 characters) plus the name; "Al" gives 7. Names here are
	 * ASCII, so characters equal bytes.
	 */
	static final String POST = post("Al");
	/** a name longer than the servers' buffers: the answer is longer too */
	static final String LONG = "x".repeat(1500);

	static String post(String name) {
		return "POST /form HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/x-www-form-urlencoded\r\n"
				+ "Content-Length: " + (name.length() + 5) + "\r\n\r\nname=" + name;
	}

	@Test
	void blockingServerAnswersGetThenPostOnOneConnection() throws Exception {
		int port = TestSockets.freePort();
		serve(new TCPServer(), port);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(GET.getBytes(StandardCharsets.UTF_8));
			String[] get = TestSockets.readAnswer(socket.getInputStream());
			assertEquals("HTTP/1.1 200 OK", get[0]);
			// The empty name leaves a trailing space after the URI.
			assertEquals("GET /hello ", get[1]);
			socket.getOutputStream().write(POST.getBytes(StandardCharsets.UTF_8));
			assertEquals("POST /form Al", TestSockets.readAnswer(socket.getInputStream())[1]);
			// The same socket now carries a body of 1505 bytes, longer than the servers' buffers.
			socket.getOutputStream().write(post(LONG).getBytes(StandardCharsets.UTF_8));
			String[] answer = TestSockets.readAnswer(socket.getInputStream());
			assertEquals("HTTP/1.1 200 OK", answer[0]);
			assertEquals("POST /form " + LONG, answer[1]);
		}
	}

	@Test
	void nioServerAnswersAndCloses() throws Exception {
		int port = TestSockets.freePort();
		serve(new NTCPServer(), port);
		// A fresh socket for each request, because the server closes after answering.
		for (String request : new String[] { GET, POST, post(LONG) }) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.setSoTimeout(5000);
				socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
				String[] answer = TestSockets.readAnswer(socket.getInputStream());
				assertEquals("HTTP/1.1 200 OK", answer[0]);
				assertTrue(answer[1].equals("GET /hello ") || answer[1].equals("POST /form Al") || answer[1].equals("POST /form " + LONG), answer[1]);
				// read returning -1 shows the server closed the connection after the answer.
				assertEquals(-1, socket.getInputStream().read());
			}
		}
	}

	@Test
	void nioServerOutlivesBadRequests() throws Exception {
		int port = TestSockets.freePort();
		serve(new NTCPServer(), port);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			// Not a request line, so the connection is closed with no answer.
			socket.getOutputStream().write("HELLO THERE\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			assertEquals(-1, socket.getInputStream().read());
		}
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			// A well-formed line with an unknown method gets a 400 status line instead.
			socket.getOutputStream().write("BREW / HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			assertTrue(TestSockets.readAnswer(socket.getInputStream())[0].startsWith("HTTP/1.1 400 "));
		}
		// Six fresh GETs after the bad requests show the server still accepts and answers.
		for (int i = 0; i < 6; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.setSoTimeout(5000);
				socket.getOutputStream().write(GET.getBytes(StandardCharsets.UTF_8));
				assertEquals("GET /hello ", TestSockets.readAnswer(socket.getInputStream())[1]);
			}
		}
	}

	@Test
	void standaloneParsers() throws Exception {
		String multipart = "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\none\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"x.txt\"\r\nContent-Type: text/plain\r\n\r\nbytes\r\n--B--\r\n";
		MultReader reader = new MultReader();
		// With this content type the file part comes back as a ResultData holding bytes, while the
		// plain field "a" comes back as a String.
		reader.setContentType("type_data_bytes");
		// The boundary is passed without its dashes; the body marks parts with "--B" and ends with
		// "--B--".
		Map<String, Object> parts = reader.getParameterMap(new ByteArrayInputStream(multipart.getBytes(StandardCharsets.UTF_8)), "B",
				(MultReaderParam) null);
		assertEquals("one", parts.get("a"));
		assertEquals("bytes", new String((byte[]) ((org.caldedex.lang.ResultData<?>) parts.get("f")).getResultData()));

		HttpBodyReader body = new HttpBodyReader();
		body.setCharset("UTF-8");
		// "a" appears twice and keeps both values, %C3%A9 decodes with UTF-8 to "é", and "flag"
		// without "=" maps to "".
		Map<String, String[]> form = body.getParameterMap(new ByteArrayInputStream("a=1&b=x%C3%A9&a=2&flag".getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, form.get("a").length);
		assertEquals("xé", form.get("b")[0]);
		assertEquals("", form.get("flag")[0]);
	}
}
