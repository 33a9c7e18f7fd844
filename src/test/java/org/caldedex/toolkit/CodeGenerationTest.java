/*
 * Checks code-generating helpers by their printed or returned text. StringBuilderTool.main reads a
 * fixed file and prints Java code that appends each line to a StringBuilder. buildUpdateSql turns
 * a map's keys into update code, and ToStringTool.formJsonToString produces toString code for
 * Point.
 */
package org.caldedex.toolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.Test;

class CodeGenerationTest {

	public static class Point {
		private int x;
		public int getX() { return x; }
		public void setX(int x) { this.x = x; }
	}

	@Test
	void mainTurnsTheSqlFileIntoStringBuilderCode() throws Exception {
		// the file main opens: E:/sql.txt, here relative to the working folder
		File file = new File("E:/sql.txt");
		// The parent folder is created so the write can succeed; finally restores standard output
		// and removes both the file and the folder.
		file.getParentFile().mkdirs();
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			Files.write(file.toPath(), "select \"a\"\n  from t".getBytes(StandardCharsets.UTF_8));
			System.setOut(new PrintStream(bytes, true, "UTF-8"));
			StringBuilderTool.main(new String[0]);
		} finally {
			System.setOut(out);
			file.delete();
			file.getParentFile().delete();
		}
		// Each line becomes one append with its quotes escaped; the first keeps a \n, and the
		// leading spaces of "  from t" are dropped.
		assertEquals("StringBuilder sb = new StringBuilder();\nsb.append(\"select \\\"a\\\"\\n\");\nsb.append(\"from t\");\n"
				+ "String sql = sb.toString();\n", bytes.toString("UTF-8").trim() + "\n");
	}

	@Test
	void updateSqlAndToString() {
		new CastSuppoter();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("name", "");
		map.put("age", "");
		// LinkedHashMap keeps name before age, so the set clauses come out in that order.
		String sql = new StringBuilderTool().buildUpdateSql(map, "person", null);
		assertEquals(" update person set \nname = MapTool.getString2(map,\"name\" ,\nage = MapTool.getString2(map,\"age\" "
				+ " where id = MapTool.getString(map,\"id\"", sql);
		String code = ToStringTool.formJsonToString(Point.class);
		assertTrue(code.contains("\\\"Point\\\":{\\\"x\\\":\" + JsonTool.getString(x) + \"}}\""), code);
	}
}
