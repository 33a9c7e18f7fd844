/*
 * Checks that DynamicContext, loaded from dynamic.json, builds a named statement's SQL by joining
 * only the conditions whose parameters hold. The SQL is read from what getSqlMap prints to
 * System.out. With sSpell and iLevel set, CharBook.list gets a like on sSpell and "iLevel > 5";
 * with both removed, only the select and the order by remain.
 */
package org.caldedex.sql;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.sql.dynamic.DynamicContext;
import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.Test;

class DynamicContextTest {

	/**
	 * Captures everything printed while run executes, and restores System.out in finally even if
	 * it throws.
	 */
	static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(bytes));
			run.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void conditionsThatHoldAreJoinedIntoTheSql() {
		new CastSuppoter();
		DynamicContext context = DynamicContext.getInstance();
		context.loadFromJsonFile(new File("src/test/resources/sql/dynamic.json"));
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("sSpell", "Lin");
		parameters.put("iLevel", 5);
		parameters.put("sWord", "x");
		// sSpell becomes a placeholder, while iLevel's value 5 is written into the SQL text.
		assertTrue(printed(() -> context.getSqlMap("CharBook.list", parameters))
				.endsWith("select * from tCharBook\n where sSpell like ? + '%'\n and iLevel > 5\norder by id\n\n"));
		assertTrue(printed(() -> context.getSqlMap("CharBook.add", parameters)).endsWith("values(?,?)\n\n"));
		parameters.remove("sSpell");
		parameters.remove("iLevel");
		// With only sWord left, no condition of CharBook.list holds, so no where clause is added.
		assertTrue(printed(() -> context.getSqlMap("CharBook.list", parameters)).endsWith("select * from tCharBook\norder by id\n\n"));
	}

	@Test
	void mainTakesTheFileFromItsArgument() {
		// main reads the JSON path from its first argument. Its output has the sSpell condition
		// and "sWord is null" but no iLevel condition.
		String sql = printed(() -> DynamicContext.main(new String[] { "src/test/resources/sql/dynamic.json" }));
		assertTrue(sql.endsWith("select * from tCharBook\n where sSpell like ? + '%'\n and sWord is null\norder by id\n\n"), sql);
	}
}
