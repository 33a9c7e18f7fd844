/*
 * Exercises DefaultSqlExec against the H2 data source "h2". The book table is created once in
 * `start` and shared by the tests, which assert on the values and status codes each call returns.
 * Statuses seen here include 1 for success, -1, -2 and -3 for the failure kinds, and 2 for a batch
 * that was rolled back. One test checks paging marks on SqlHKFTableDataClass directly, and another
 * checks that a pooled connection closed twice is not handed out twice.
 */
package org.caldedex.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.entity.DefaultContentTypeResultData;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.lang.entity.TableResult;
import org.caldedex.lang.entity.TablesResult;
import org.caldedex.sql.ds.HKFDataSourceManager;
import org.caldedex.sql.orm.DefaultSqlExec;
import org.caldedex.sql.orm.SqlHKFTableDataClass;
import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlExecTest {

	static DefaultSqlExec exec;

	@BeforeAll
	static void start() {
		new CastSuppoter();
		exec = new DefaultSqlExec();
		// Even a DDL statement reports status 1 on success.
		assertEquals(1, exec.execSql("h2", "create table book(id int identity primary key, title nvarchar(40), pages int)", null, null).getStatus());
	}

	@Test
	void plainSqlThroughThePool() {
		ExecResult<Integer> inserted = exec.execInsert("h2", "insert into book(title, pages) values(?, ?)", new Object[] { "Dune", 412 }, null);
		assertEquals(1, inserted.getStatus());
		assertEquals(1, inserted.getUpdate_count());
		exec.execInsert("h2", "insert into book(title, pages) values(?, ?)", new Object[] { "Emma", 300 }, null);
		assertEquals(1, exec.execUpdate("h2", "update book set pages = pages + 1 where title = ?", new Object[] { "Emma" }, null).getUpdate_count());

		TableResult<Object> table = exec.execTable("h2", "select title, pages from book order by title", null, null);
		assertEquals(1, table.getStatus());
		assertEquals(2, table.getCount());
		assertEquals(Arrays.asList("title", "pages"), Arrays.asList(table.getTableTitles()));
		// Ordered by title, index 1 is Emma, whose 300 pages became 301 after the update.
		assertEquals(301, ((Map<?, ?>) ((List<?>) table.getTable()).get(1)).get("pages"));

		Map<?, ?> row = (Map<?, ?>) exec.queryRow("h2", "select * from book where title = ?", new Object[] { "Dune" }, null);
		assertEquals(412, row.get("pages"));
		// Only Emma, at 301 pages, is under 400; Dune has 412.
		assertEquals("Emma", exec.queryValue("h2", "select title from book where pages < ?", new Object[] { 400 }, null));
		assertEquals(Arrays.asList("Dune", "Emma"), exec.queryColumn("h2", "select title from book order by title", null, null));
		assertEquals(Arrays.asList("Emma"), exec.queryColumn("h2", "select title from book where pages < ?", new Object[] { 400 }, null));
		Map<?, ?> map = exec.queryMap("h2", "select title, pages from book", null);
		// Two rows come back as two map entries.
		assertEquals(2, map.size());

		TablesResult tables = exec.execSql("h2", "select count(*) n from book", null, null);
		assertEquals(1, tables.getStatus());
		// The result works as a cursor: nextRow moves to the single count row, and get reads its
		// column by alias.
		assertTrue(tables.nextRow());
		assertEquals(2L, ((Number) tables.get("n")).longValue());
		assertTrue(!tables.nextRow());

		// a NULL number stays null rather than 0
		exec.execInsert("h2", "insert into book(title) values(?)", new Object[] { "Blank" }, null);
		assertEquals(null, ((Map<?, ?>) exec.queryRow("h2", "select * from book where title = ?", new Object[] { "Blank" }, null)).get("pages"));
	}

	@Test
	void aConnectionClosedTwiceGoesBackOnce() throws Exception {
		HKFDataSourceManager pools = HKFDataSourceManager.getInstance();
		Connection once = pools.getConnection("twice");
		once.close();
		once.close();
		// If the double close had put the connection back twice, both calls could return the same
		// object.
		assertNotSame(pools.getConnection("twice"), pools.getConnection("twice"));
	}

	@Test
	void aPageSkipsTheRowsBeforeIt() {
		Map<String, Object> params = new HashMap<>();
		params.put("page", 2);
		params.put("rows", 2);
		SqlHKFTableDataClass pages = new SqlHKFTableDataClass(params);
		List<Integer> statuses = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			DefaultContentTypeResultData<Object> row = new DefaultContentTypeResultData<>();
			pages.rowStart();
			pages.rowEnd(row);
			statuses.add(row.getStatus());
		}
		// With page 2 and 2 rows, the two rows before the page are marked -1, the third is kept
		// with 0, and the fourth is marked -2.
		assertEquals(Arrays.asList(-1, -1, 0, -2), statuses);
	}

	@Test
	void errorsComeBackAsStatuses() {
		// The same bad SQL gives -1 from execSql but -3 from execTable and execUpdate.
		assertEquals(-1, exec.execSql("h2", "select nothing from nowhere", null, null).getStatus());
		assertEquals(-3, exec.execTable("h2", "select nothing from nowhere", null, null).getStatus());
		ExecResult<Integer> failed = exec.execUpdate("h2", "update nowhere set a = 1", null, null);
		assertEquals(-3, failed.getStatus());
		assertTrue(failed.getMsg().contains("nowhere"), failed.getMsg());
		// one bad statement rolls the batch back and frees the connection
		ExecResult<Object[]> batch = exec.execUpdate("h2", 1, null, "insert into book(title, pages) values('Lost', 1)", "update nowhere set a = 1");
		// Status 2 marks the batch as rolled back, so the 'Lost' insert that ran before the
		// failing update is gone.
		assertEquals(2, batch.getStatus());
		assertEquals(0L, ((Number) exec.queryValue("h2", "select count(*) from book where title = 'Lost'", null, null)).longValue());
		// An id with no data source configured gives -1 rather than an exception.
		assertEquals(-1, exec.execTable("unconfigured", "select 1", null, null).getStatus());
		// the pool holds two: connections that did not open give their places back
		long begin = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) assertEquals(-1, exec.execTable("missing", "select 1", null, null).getStatus());
		// Three calls exceed the two places, so a third would have to wait if the failed opens
		// kept theirs. The 2000 ms bound catches such a wait.
		assertTrue(System.currentTimeMillis() - begin < 2000);
		// An empty statement gives -2.
		assertEquals(-2, exec.execTable("h2", "", null, null).getStatus());
	}
}
