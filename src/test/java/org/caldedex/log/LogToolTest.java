/*
 * Checks both logger outputs. In file mode, an INFO message must reach the day's file under
 * target/logs, and a message one level past DEBUG must not. A SysLogger in console mode must print
 * to System.out. Both tests poll up to 50 times at 100 ms intervals (5 s), so output that lands
 * after the log call returns is still seen.
 */
package org.caldedex.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.caldedex.tool.CalendarTool;
import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.Test;

class LogToolTest {

	@Test
	void fileModeWritesTheDailyFileUnderPath() throws Exception {
		// Constructed only for its side effects; the instance is discarded.
		new CastSuppoter();
		// nanoTime makes the marker unique, so a line left in the same daily file by an earlier
		// run cannot satisfy the assert.
		String marker = "file-line-" + System.nanoTime();
		LogTool.log(marker, LogTool.INFO);
		LogTool.log("too detailed " + marker, LogTool.DEBUG + 1);
		// The name is the current date as yyyyMMdd followed by _log.txt, so the test reads the
		// file for the day it runs.
		Path file = Paths.get("target/logs/" + CalendarTool.getString("yyyyMMdd") + "_log.txt");
		String text = "";
		for (int i = 0; i < 50 && !text.contains(marker); i++) {
			Thread.sleep(100);
			// A missing file counts as empty text, and the loop tries again.
			text = Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
		}
		assertTrue(text.contains(marker), text);
		assertTrue(!text.contains("too detailed " + marker));
	}

	@Test
	void consoleModePrintsToSystemOut() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SysLogger logger = new SysLogger(10, "console", false, null, "yyyyMMdd");
		// Registers INFO for the same resource name that the log call below passes.
		logger.putResource("", LogTool.INFO);
		try {
			// The swap comes before start, so everything the logger prints afterwards lands in
			// bytes; autoflush pushes each println through.
			System.setOut(new PrintStream(bytes, true, "UTF-8"));
			logger.start();
			logger.log("", "console-line", null, null, 0, LogTool.INFO);
			for (int i = 0; i < 50 && bytes.size() == 0; i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restored in finally so a failure cannot leave later tests writing into the buffer.
			System.setOut(out);
		}
		assertTrue(bytes.toString("UTF-8").contains("console-line"));
	}
}
