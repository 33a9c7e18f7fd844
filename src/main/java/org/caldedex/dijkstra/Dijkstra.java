/*
 * Computes shortest distances from one node over an adjacency matrix, where Integer.MAX_VALUE
 * means no edge, using Dijkstra's greedy selection. cal uses row start of the given matrix as its
 * distance table and overwrites it in place, so callers lose the original direct weights of that
 * row. Alongside the distances it builds a path string and a list of edge weights for each node.
 */
package org.caldedex.dijkstra;

import java.util.ArrayList;

public class Dijkstra {

	public static void main(String[] args) {
		// A six-node symmetric matrix with 0 on the diagonal, run from node 0.
		int[][] weight = new int[][] { { 0, 100, Integer.MAX_VALUE, 180, Integer.MAX_VALUE, Integer.MAX_VALUE },
				{ 100, 0, 170, 100, Integer.MAX_VALUE, Integer.MAX_VALUE },
				{ Integer.MAX_VALUE, 170, 0, 110, Integer.MAX_VALUE, Integer.MAX_VALUE },
				{ 180, 100, 110, 0, 120, 130 },
				{ Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 120, 0, 90 },
				{ Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 130, 90, 0 } 
				};

		Dijkstra dijkstra = new Dijkstra();
		System.out.println(dijkstra.cal(weight, 0));
	}

	@SuppressWarnings("unchecked")
	public DijkstraResultBean cal(int[][] weight, int start) {
		ArrayList<DijkstraBean>[] lists = new ArrayList[weight.length];

		boolean[] visited = new boolean[weight.length];
		// Marking the source first keeps it out of the selection loop, where its distance of 0
		// would otherwise win.
		visited[start] = true;

		String[] path = new String[weight.length];

		for (int i = 0; i < weight.length; i++) {
			lists[i] = new ArrayList<DijkstraBean>();
			// Each list starts with the source at 0 and then the direct edge weight; unreachable
			// nodes keep a MAX_VALUE entry and the path "start-->i".
			lists[i].add(new DijkstraBean(start + "", 0));
			lists[i].add(new DijkstraBean(i + "", weight[start][i]));
			path[i] = new String(start + "-->" + i);
		}

		int index = -1;

		// One node is settled per pass, so n-1 passes cover every other node.
		for (int i = 1; i < weight.length; i++) {

			int min = Integer.MAX_VALUE;
			for (int j = 0; j < weight.length; j++) {
				// Picks the unvisited node with the smallest tentative distance; from node 0 the
				// first pass picks node 1 (100).
				if (!visited[j] && weight[start][j] < min) {
					min = weight[start][j];
					index = j;
				}
			}
			if (min == Integer.MAX_VALUE) {// 没有可到达的未访问节点
				break;
			}

			visited[index] = true;
			for (int j = 0; j < weight.length; j++) {
				// Relaxes through the newly settled node, e.g. after settling node 1 (100), node 2
				// becomes 100+170=270 with path "0-->1-->2".
				if (!visited[j] && weight[index][j] != Integer.MAX_VALUE
						&& weight[start][index] + weight[index][j] < weight[start][j]) {
					weight[start][j] = weight[start][index] + weight[index][j];
					path[j] = path[index] + "-->" + j;
					// The copy is shallow, so the beans are shared between lists; only the new
					// edge weight is appended, not a running total.
					lists[j] = (ArrayList<DijkstraBean>) lists[index].clone();
					lists[j].add(new DijkstraBean(j + "", weight[index][j]));

				}
			}
		}
		DijkstraResultBean resultBean = new DijkstraResultBean();
		resultBean.setPathLists(lists);
		resultBean.setPaths(path);
		// The copy taken here is the overwritten row start.
		resultBean.setDistance(weight[start].clone());
		return resultBean;
	}
}
