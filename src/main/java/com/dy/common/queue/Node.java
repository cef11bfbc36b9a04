/*
 * One link of Queue's doubly linked list; its constructor is package-private, so only this package
 * creates nodes.
 */
package com.dy.common.queue;

/**
 * 队列节点
 */
public class Node {
	public NodeObj obj;
	public Node pre;
	public Node next;

	Node(NodeObj obj) {
		this.obj = obj;
	}
}
