/*
 * Checks the JSON-defined SQL beans against an in-memory H2 table. `start` creates and fills the
 * pet table, then resets the bean center for "h2" before loading pet-beans.json. `run` turns
 * key-value pairs into parameters for a data procedure and returns its result, a TableResult for
 * "pet.list" and an ExecResult for the others. The insert test ends with the same four rows it
 * began with, so the list test sees them in either test order.
 */
package org.caldedex.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.sql.hkf.mssql.MSSqlHKFBeanCenter;
import org.caldedex.sql.hkf.mssql.MSSqlHKFDataProcedure;
import org.caldedex.sql.orm.DefaultSqlExec;
import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HKFBeansTest {

	static DefaultSqlExec exec;

	@BeforeAll
	static void start() {
		new CastSuppoter();
		exec = new DefaultSqlExec();
		exec.execSql("h2", "create table pet(id int identity primary key, name nvarchar(30), age int)", null, null);
		// The identity column numbers these rows 1 to 4 in this order, which the ids filter below
		// relies on (1 is rex, 3 is max).
		exec.execSql("h2", "insert into pet(name, age) values('rex', 3), ('tom', 5), ('max', 9), ('bella', 2)", null, null);
		MSSqlHKFBeanCenter.getInstance().resetup("h2");
		assertTrue(MSSqlHKFBeanCenter.getInstance().loadFromJsonFile("h2", new File("src/test/resources/sql/pet-beans.json")));
	}

	/**
	 * Arguments alternate key, value; an odd count runs past the end of the array.
	 */
	static Object run(String id, Object... keysAndValues) {
		Map<String, Object> parameters = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			parameters.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		MSSqlHKFDataProcedure procedure = new MSSqlHKFDataProcedure();
		procedure.setDatabaseId("h2");
		procedure.setId(id);
		procedure.setParameters(parameters);
		procedure.run();
		return procedure.getResultData();
	}

	static List<Object> names(Object result) {
		List<Object> names = new ArrayList<>();
		for (Object row : (List<?>) ((TableResult<?>) result).getTable()) {
			names.add(((Map<?, ?>) row).get("name"));
		}
		return names;
	}

	@Test
	void selectWithConditionsAndPages() {
		assertEquals(List.of("rex", "tom", "max", "bella"), names(run("pet.list")));
		// Of the names containing "a", only max (age 9) also meets the minimum age of 3; bella is
		// 2.
		assertEquals(List.of("max"), names(run("pet.list", "name", "a", "minAge", 3)));
		assertEquals(List.of("bella"), names(run("pet.list", "prefix", "b")));
		assertEquals(List.of("tom"), names(run("pet.list", "suffix", "m")));
		assertEquals(List.of("rex", "max"), names(run("pet.list", "ids", new Integer[] { 1, 3 })));

		// With 4 rows and 3 per page there are 2 pages, and page 2 holds only the fourth row,
		// bella.
		TableResult<?> page = (TableResult<?>) run("pet.list", "page", 2, "rows", 3);
		assertEquals(List.of("bella"), names(page));
		assertEquals(4, page.getCount());
		assertEquals(2, page.getPageCount());
		assertEquals(2, page.getPage());
		assertEquals(3, page.getRows());
	}

	@Test
	void insertUpdateDeleteChangeTheRows() {
		ExecResult<?> inserted = (ExecResult<?>) run("pet.insert", "name", "kit", "age", 1);
		assertEquals(1, inserted.getUpdate_count());
		assertEquals(1, ((Number) exec.queryValue("h2", "select age from pet where name = 'kit'", null, null)).intValue());
		Object id = exec.queryValue("h2", "select id from pet where name = 'kit'", null, null);

		assertEquals(1, ((ExecResult<?>) run("pet.update", "id", id, "age", 4)).getUpdate_count());
		assertEquals(4, ((Number) exec.queryValue("h2", "select age from pet where name = 'kit'", null, null)).intValue());

		assertEquals(1, ((ExecResult<?>) run("pet.delete", "id", id)).getUpdate_count());
		assertEquals(0L, ((Number) exec.queryValue("h2", "select count(*) from pet where name = 'kit'", null, null)).longValue());
		// without a condition a delete is not run
		ExecResult<?> refused = (ExecResult<?>) run("pet.delete");
		assertEquals(-2, refused.getStatus());
		assertTrue(refused.getMsg().contains("no_where"), refused.getMsg());
		assertEquals(4L, ((Number) exec.queryValue("h2", "select count(*) from pet", null, null)).longValue());
		// a body with its own WHERE gets the conditions joined to it
		run("pet.insert", "name", "kit", "age", 1);
		id = exec.queryValue("h2", "select id from pet where name = 'kit'", null, null);
		// Id 1 is rex, aged 3, and is not removed, while kit, aged 1, is.
		assertEquals(0, ((ExecResult<?>) run("pet.deleteYoung", "id", 1)).getUpdate_count());
		assertEquals(1, ((ExecResult<?>) run("pet.deleteYoung", "id", id)).getUpdate_count());
	}
}
