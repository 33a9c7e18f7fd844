/*
 * Immutable pair of a node name and a weight. toString renders it as node(weight), so node A with
 * weight 100 prints A(100).
 */
package org.caldedex.dijkstra;

/**
 * 路径上的一个节点和到达它的边的权重
 */
public class DijkstraBean {

	private final String node;
	private final int weight;

	public DijkstraBean(String node, int weight) {
		this.node = node;
		this.weight = weight;
	}

	public String getNode() {
		return node;
	}

	public int getWeight() {
		return weight;
	}

	@Override
	public String toString() {
		return node + "(" + weight + ")";
	}
}
