/*
 * Mutable holder of three parallel arrays indexed by node: the path as beans, the path as text,
 * and the distance. toString prints one line per node.
 */
package org.caldedex.dijkstra;

import java.util.ArrayList;

/**
 * 从起点到每个节点的最短路径和距离
 */
public class DijkstraResultBean {

	private ArrayList<DijkstraBean>[] pathLists;
	private String[] paths;
	private int[] distance;

	public ArrayList<DijkstraBean>[] getPathLists() {
		return pathLists;
	}

	public void setPathLists(ArrayList<DijkstraBean>[] pathLists) {
		this.pathLists = pathLists;
	}

	public String[] getPaths() {
		return paths;
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}

	public int[] getDistance() {
		return distance;
	}

	public void setDistance(int[] distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The loop runs over paths and reads distance and pathLists at the same index, so all
		// three arrays must be set and at least as long as paths. Line i reads "paths[i] :
		// distance[i] pathLists[i]".
		for (int i = 0; i < paths.length; i++) {
			sb.append(paths[i]).append(" : ").append(distance[i]).append(" ").append(pathLists[i]).append('\n');
		}
		return sb.toString();
	}
}
