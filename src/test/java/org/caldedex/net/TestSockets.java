package org.caldedex.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** Loopback helpers of the server tests. */
public final class TestSockets {

	private TestSockets() {
	}

	/** a port free on 127.0.0.1 */
	public static int freePort() throws Exception {
		// The probe is closed on return, so the port is free again for the server under test to
		// bind.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return probe.getLocalPort();
		}
	}

	/** one HTTP answer: its status line and the body that its Content-Length gives */
	public static String[] readAnswer(InputStream in) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		// The head is read one byte at a time, so no byte of the body is taken with it; end of
		// stream stops early.
		while (!head.toString("UTF-8").endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) break;
			head.write(b);
		}
		String text = head.toString("UTF-8");
		int length = 0;
		for (String line : text.split("\r\n")) {
			// Only this exact spelling counts, and 15 is the length of "Content-Length:"; with no
			// such header the body is empty.
			if (line.startsWith("Content-Length:")) length = Integer.parseInt(line.substring(15).trim());
		}
		byte[] body = new byte[length];
		// A read may return fewer bytes than asked for, so loop until all are in.
		for (int n = 0; n < length;) n += in.read(body, n, length - n);
		return new String[] { text.substring(0, text.indexOf("\r\n")), new String(body, StandardCharsets.UTF_8) };
	}
}
