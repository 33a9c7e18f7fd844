/*
 * Parses a nested JSON document with escaped characters, numbers, a boolean, a null, an array and
 * objects through JsonReader. It checks each value, then writes the map back with JsonTool and
 * parses the text again; equal maps show the values survive the round trip.
 */
package org.caldedex.tool.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JsonRoundTripTest {

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	@Test
	void nestedDocumentReadsAndWritesBack() {
		String json = "{\"name\":\"caf\\u00e9 \\\"x\\\"\",\"n\":12,\"d\":-1.5,\"ok\":true,\"none\":null,"
				+ "\"list\":[1,\"two\",{\"k\":[3]}],\"map\":{\"a\":{\"b\":\"c\"}}}";
		Map<String, Object> map = JsonReader.get(json);

		assertEquals("café \"x\"", map.get("name"));
		assertEquals(12, ((Number) map.get("n")).intValue());
		assertEquals(-1.5, ((Number) map.get("d")).doubleValue());
		assertEquals(Boolean.TRUE, map.get("ok"));
		List<?> list = (List<?>) map.get("list");
		assertEquals("two", list.get(1));
		assertEquals(3, ((Number) ((List<?>) ((Map<?, ?>) list.get(2)).get("k")).get(0)).intValue());

		Map<String, Object> again = JsonReader.get(JsonTool.getString(map));
		assertEquals(map, again);
	}
}
