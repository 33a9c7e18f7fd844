/*
 * Checks JsonReader on bytes and streams whose text holds line comments, on a negative number, and
 * on malformed documents, which come back as null. It also checks JsonTool writing a primitive
 * array, a bean through its getters, and a list holding a quoted string and a null.
 */
package org.caldedex.tool.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JsonToolTest {

	/**
	 * Only getters: JsonTool writes a, b and d, with the date written as its millisecond time 5.
	 */
	public static class Bean {
		private int a = 3;
		private String b = "x";
		private Date d = new Date(5);

		public int getA() { return a; }
		public String getB() { return b; }
		public Date getD() { return d; }
	}

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	@Test
	void readsBytesAndStreamsWithComments() throws Exception {
		// Line comments after the opening brace and after a value are skipped, and the \t escape
		// reads as a tab.
		String json = "{ // head\n\"a\":1, // after a value\n\"b\":[true,null,\"\\t\"]}";
		Map<String, Object> fromBytes = JsonReader.get(json.getBytes(StandardCharsets.UTF_8), "UTF-8");
		Map<String, Object> fromStream = JsonReader.get(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), "UTF-8");
		assertEquals(fromBytes, fromStream);
		assertEquals(1, ((Number) fromBytes.get("a")).intValue());
		assertEquals(Arrays.asList(true, null, "\t"), fromBytes.get("b"));
		assertEquals(-1500, ((Number) JsonReader.<Map<String, Object>>get("{\"balance\":-1500}").get("balance")).intValue());
	}

	@Test
	void brokenDocumentsGiveNull() {
		// An unclosed array, a bare word, an unquoted key and a missing colon each give null
		// rather than an exception.
		assertNull(JsonReader.get("[1,2"));
		assertNull(JsonReader.get("x"));
		assertNull(JsonReader.get("{a:1}"));
		assertNull(JsonReader.get("{\"a\" 1}"));
	}

	@Test
	void writesArraysBeansAndDates() {
		assertEquals("[1,2]", JsonTool.getString(new int[] { 1, 2 }));
		assertEquals("{\"a\":3,\"b\":\"x\",\"d\":5}", JsonTool.getString(new Bean()));
		// The quote inside the string is escaped on writing and restored on reading, and the null
		// element stays in place.
		List<?> list = JsonReader.get(JsonTool.getString(Arrays.asList("q\"uote", 1, null)));
		assertEquals("q\"uote", list.get(0));
		assertEquals(1, ((Number) list.get(1)).intValue());
		assertNull(list.get(2));
	}
}
