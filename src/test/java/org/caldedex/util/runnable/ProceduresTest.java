/*
 * Tests the procedure classes: status strings from autoAll, copies handed out by
 * DataProcedureCenter, the work pools with a bounded queue runnable, and row rebuilding in
 * DataExchangeControl. Step lets each test choose whether readiness and run succeed, and counts
 * how often run is called.
 */
package org.caldedex.util.runnable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.caldedex.tool.CastSuppoter;
import org.caldedex.util.DataExchangeControl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProceduresTest {

	static class Step extends HKFProcedure {
		boolean ready = true, ok = true;
		int runs;

		@Override
		public boolean doReady() { return ready; }
		@Override
		public boolean doRun() { runs++; return ok; }
		@Override
		public boolean doDistory() { return true; }
	}

	public static class Echo extends AbstractDataProcedure<String> {
		private String id = "echo";

		@Override
		public String getId() { return id; }
		@Override
		public void run() { setResultData("echo:" + get("x")); }
	}

	static class Exchange extends DataExchangeControl {
		/**
		 * Passes the return type and column definitions to init; doData adds each rebuilt row to
		 * the result and returns null.
		 */
		Exchange(String returnType, List<Map<String, Object>> columns) {
			init(Map.of("return_type", returnType), columns);
		}

		@Override
		public String doData(Object[] row) { add(rebuildData(row)); return null; }
		@Override
		public void setColumns(List<? extends Map<String, ? extends Object>> columns) {}
		@Override
		public boolean doReady() { return true; }
		@Override
		public boolean doRun() { return true; }
		@Override
		public boolean doDistory() { return true; }
	}

	@BeforeAll
	static void start() {
		new CastSuppoter();
	}

	@Test
	void procedureStatusFollowsItsSteps() {
		Step step = new Step();
		// When every step succeeds, autoAll ends on the status "distory".
		assertEquals("distory", step.autoAll());
		Step failing = new Step();
		failing.ok = false;
		assertEquals("run_exception", failing.autoAll());
		// After a failed run, reReady is expected to succeed.
		assertTrue(failing.reReady());
		Step notReady = new Step();
		notReady.ready = false;
		assertEquals("init", notReady.autoAll());
		// A procedure that is not ready never reaches doRun.
		assertEquals(0, notReady.runs);
		Step interrupted = new Step();
		// Interrupted before autoAll, so the status reported is "interrupt".
		interrupted.interrupt();
		assertEquals("interrupt", interrupted.autoAll());
	}

	@Test
	void centerHandsOutClones() {
		DataProcedureCenter center = DataProcedureCenter.getInstance();
		Echo echo = new Echo();
		center.addBeans("db", echo);
		@SuppressWarnings("unchecked")
		DataProcedure<String> copy = (DataProcedure<String>) center.getNewById("db", "echo");
		assertNotSame(echo, copy);
		((Echo) copy).put("x", 1);
		copy.run();
		assertEquals("echo:1", copy.getResultData());
		assertNull(center.getNewById("db", "missing"));
	}

	@Test
	void poolsRunTheirTasks() throws Exception {
		// Three counts: two from WorkPool and one from the core pool.
		CountDownLatch latch = new CountDownLatch(3);
		WorkPool.doExecute(latch::countDown, latch::countDown);
		CoreWorkPool core = new CoreWorkPool("core", 10, 5, 8, 0);
		Thread.sleep(200);
		core.append(latch::countDown);
		assertTrue(latch.await(5, TimeUnit.SECONDS));

		// Takes one element per run and counts down latch2 when it is "go".
		AbstractQueueRunnable<String> queue = new AbstractQueueRunnable<String>(2) {
			@Override
			public void run() {
				String s = getFirst();
				if ("go".equals(s)) latch2.countDown();
			}
		};
		queue.start();
		queue.append("go");
		assertTrue(latch2.await(5, TimeUnit.SECONDS));
		queue.append("a");
		queue.setTimeout(-1);
		assertTrue(queue.append("b"));
		// With a and b waiting in a queue of size 2 and setTimeout(-1) set, the test expects c to
		// be refused.
		assertTrue(!queue.append("c"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void dataExchangeDropsColumnsMapsKeysAndMakesARowEach() {
		// is_need 2 marks a column to drop, and fk maps the value "1" to "one".
		Map<String, Object> dropped = Map.of("id", "a", "is_need", 2);
		Map<String, Object> kind = Map.of("id", "kind", "fk", new Object[][] { { "1", "one" } });
		Exchange arrays = new Exchange("array", List.of(dropped, kind, Map.of("id", "n")));
		// The first column is dropped, so {x, 1, 7} becomes {one, 7}.
		arrays.doData(new Object[] { "x", "1", 7 });
		assertArrayEquals(new Object[] { "one", 7 }, ((List<Object[]>) arrays.getResultData()).get(0));

		Exchange maps = new Exchange("java.util.Map", List.of(kind, Map.of("id", "n")));
		maps.doData(new Object[] { "1", 7 });
		maps.doData(new Object[] { "2", 8 });
		// "2" has no match in the fk table, so it is kept as it is; map rows are keyed by column
		// id.
		assertEquals(List.of(Map.of("kind", "one", "n", 7), Map.of("kind", "2", "n", 8)), maps.getResultData());
	}

	/**
	 * Static, so the anonymous queue runnable above can reach it.
	 */
	static final CountDownLatch latch2 = new CountDownLatch(1);
}
