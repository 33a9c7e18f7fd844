/*
 * Checks that ClassTool.invoke chooses among three overloads of take by the argument it is given;
 * each overload returns a prefix naming its parameter type, so the result shows which one ran. A
 * String picks the String overload, an Integer the int one, and a Long the int one too.
 */
package org.caldedex.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClassToolInvokeTest {

	public static class Target {
		public String take(int i) {
			return "int:" + i;
		}

		public String take(String s) {
			return "string:" + s;
		}

		public String take(Date d) {
			return "date:" + d.getTime();
		}
	}

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	@Test
	void overloadIsChosenByLowestConversionCost() throws Exception {
		Target target = new Target();
		assertEquals("string:7", ClassTool.invoke(target, "take", "7"));
		assertEquals("int:7", ClassTool.invoke(target, "take", 7));
		// a Long converts to int for less than to Date or String
		assertEquals("int:8", ClassTool.invoke(target, "take", 8L));
	}
}
