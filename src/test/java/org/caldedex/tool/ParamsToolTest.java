/*
 * Reads a params_test properties file from the classpath through ParamsTool, as a string, an int
 * and a boolean. The default argument comes back when the key is missing from the file and also
 * when no such file exists.
 */
package org.caldedex.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ParamsToolTest {

	@Test
	void readsPropertiesFromTheClasspath() {
		new CastSuppoter();
		assertEquals("caldedex", ParamsTool.getString("params_test", "name", null));
		assertEquals(12, ParamsTool.getInt("params_test", "count", 0));
		assertTrue(ParamsTool.getBoolean("params_test", "on"));
		// <key>_encipher=true: the value is hex
		assertEquals("hi", ParamsTool.getString("params_test", "secret", null));
		assertEquals("fallback", ParamsTool.getString("params_test", "absent", "fallback"));
		assertEquals("fallback", ParamsTool.getString("no_such_file", "name", "fallback"));
	}
}
