/*
 * Doubly linked queue whose head, tail and size are guarded by the instance lock on every public
 * method. Both push methods call checkLimit before linking, so a rejected push leaves the queue
 * unchanged. pop and external callers share remove, which first checks that the node is really
 * linked here.
 */
package com.dy.common.queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 线程安全的双向链表队列
 * 节点数达到警告值时记录警告，达到最大值时拒绝加入并抛出异常；未设限时不限制
 * 移除节点后保留其pre、next，使正在遍历的线程可以继续前行
 */
public class Queue {
	private static final Logger log = LogManager.getLogger(Queue.class.getName());

	private final String name;
	private Node head;
	private Node tail;
	private int size = 0;
	/**
	 * With the default of Integer.MAX_VALUE, neither the warning nor the refusal can trigger in
	 * practice until setLimit is called.
	 */
	private int warnSize = Integer.MAX_VALUE;
	private int maxSize = Integer.MAX_VALUE;

	public Queue(String name) {
		this.name = name;
	}

	/**
	 * 设置临界值
	 * @param warnSize 警告值
	 * @param maxSize 最大值
	 */
	public synchronized void setLimit(int warnSize, int maxSize) {
		this.warnSize = warnSize;
		this.maxSize = maxSize;
	}

	/**
	 * 加入队列首部
	 */
	public synchronized void pushHead(NodeObj obj) throws Exception {
		checkLimit();
		Node n = new Node(obj);
		if (head == null) {
			tail = n;
		} else {
			n.next = head;
			head.pre = n;
		}
		head = n;
		size++;
	}

	/**
	 * 加入队列尾部
	 */
	public synchronized void pushTail(NodeObj obj) throws Exception {
		checkLimit();
		Node n = new Node(obj);
		if (tail == null) {
			head = n;
		} else {
			n.pre = tail;
			tail.next = n;
		}
		tail = n;
		size++;
	}

	/**
	 * 取出并移除首部节点的对象
	 * @return 队列为空时返回null
	 */
	public synchronized NodeObj pop() {
		Node n = head;
		if (n == null) {
			return null;
		}
		// Reuses remove, so the popped node keeps its pre and next links like any removed node.
		remove(n);
		return n.obj;
	}

	public synchronized Node getFirstNode() {
		return head;
	}

	public synchronized Node getLastNode() {
		return tail;
	}

	/**
	 * 移除节点，不在本队列中的节点（如已移除）忽略
	 */
	public synchronized void remove(Node node) {
		// A node counts as a member only if each neighbour points back at it, or if head or tail
		// points at it when it has no neighbour on that side. A node that was already removed
		// fails this, because its old neighbours now point past it; so does a removed single node,
		// because head is then null.
		if (node == null
				|| (node.pre == null ? head != node : node.pre.next != node)
				|| (node.next == null ? tail != node : node.next.pre != node)) {
			return;
		}
		if (node.pre == null) {
			head = node.next;
		} else {
			node.pre.next = node.next;
		}
		if (node.next == null) {
			tail = node.pre;
		} else {
			node.next.pre = node.pre;
		}
		size--;
	}

	public synchronized int size() {
		return size;
	}

	private void checkLimit() throws Exception {
		// The maximum is checked first, so at the limit the push throws rather than warns. For
		// example, with warn 100 and max 200, pushes at sizes 100 to 199 each log a warning, and
		// the push at size 200 throws.
		if (size >= maxSize) {
			throw new Exception("队列" + name + "节点数已达最大值" + maxSize + "，不能再加入节点！");
		}
		if (size >= warnSize) {
			log.warn("队列" + name + "节点数" + size + "已达到警告值" + warnSize);
		}
	}
}
