/*
 * Checks the distances and paths from Dijkstra.cal on a six-node symmetric graph from several
 * start nodes. It also covers a start that reaches no other node and the text that main prints.
 */
package org.caldedex.dijkstra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DijkstraTest {

	/**
	 * Integer.MAX_VALUE marks a missing edge, and the distance of an unreachable node stays at
	 * this value.
	 */
	static final int M = Integer.MAX_VALUE;

	static int[][] graph() {
		return new int[][] { { 0, 100, M, 180, M, M }, { 100, 0, 170, 100, M, M }, { M, 170, 0, 110, M, M },
				{ 180, 100, 110, 0, 120, 130 }, { M, M, M, 120, 0, 90 }, { M, M, M, 130, 90, 0 } };
	}

	@Test
	void shortestPathsFromEveryStart() {
		Dijkstra dijkstra = new Dijkstra();
		// From node 0, node 2 costs 270 via 0-1-2 (100+170). That beats 0-3-2 (180+110=290) and
		// 0-1-3-2 (310).
		assertArrayEquals(new int[] { 0, 100, 270, 180, 300, 310 }, dijkstra.cal(graph(), 0).getDistance());
		assertArrayEquals(new int[] { 310, 230, 240, 130, 90, 0 }, dijkstra.cal(graph(), 5).getDistance());
		DijkstraResultBean fromFour = dijkstra.cal(graph(), 4);
		assertArrayEquals(new int[] { 300, 220, 230, 120, 0, 90 }, fromFour.getDistance());
		// From node 4 the path to node 2 runs 4-3-2 for 120+110=230, written with --> between
		// nodes.
		assertEquals("4-->3-->2", fromFour.getPaths()[2]);
		// a start that reaches no other node
		int[][] apart = { { 0, M, M }, { M, 0, 5 }, { M, 5, 0 } };
		assertArrayEquals(new int[] { 0, M, M }, dijkstra.cal(apart, 0).getDistance());
	}

	@Test
	void mainPrintsPathsAndDistances() {
		// System.out is restored in finally, so a failing main does not leave output captured for
		// later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(bytes));
			Dijkstra.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString().contains("0-->3-->5 : 310"), bytes.toString());
	}
}
