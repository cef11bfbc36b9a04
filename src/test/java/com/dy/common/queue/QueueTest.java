/*
 * Exercises Queue as a doubly linked list of Node wrappers around NodeObj values. The second
 * number given to setLimit is a hard cap: pushing past it throws. Removal by node keeps pre and
 * next consistent at both ends and in the middle. An emptied queue reports null ends and a null
 * pop.
 */
package com.dy.common.queue;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueueTest {

	static class Obj implements NodeObj {
		final int v;
		Obj(int v) { this.v = v; }
	}

	private static int v(Node n) { return ((Obj) n.obj).v; }

	@Test
	void limitsRefusePastMaxAndFreeAfterRemoval() throws Exception {
		Queue q = new Queue("t");
		// The warning level is 1 and the cap is 3. pushHead counts toward the cap like pushTail,
		// and a pop frees a slot again.
		q.setLimit(1, 3);
		q.pushTail(new Obj(1));
		q.pushTail(new Obj(2));//过警告值，只记录警告
		q.pushHead(new Obj(0));
		Exception e = assertThrows(Exception.class, () -> q.pushTail(new Obj(3)));
		assertTrue(e.getMessage().contains("t"));
		assertEquals(3, q.size());
		assertEquals(0, ((Obj) q.pop()).v);
		q.pushTail(new Obj(3));
		assertEquals(3, q.size());
	}

	@Test
	void removeAndPopKeepLinks() throws Exception {
		Queue q = new Queue("t");
		for (int i = 1; i <= 4; i++) q.pushTail(new Obj(i));
		q.pushHead(new Obj(0));//0 1 2 3 4
		// The third node from the head holds 2.
		Node mid = q.getFirstNode().next.next;
		q.remove(mid);
		q.remove(mid);//重复移除被忽略
		assertEquals(4, q.size());
		Node n1 = q.getFirstNode().next;
		assertEquals(1, v(n1));
		assertEquals(3, v(n1.next));
		assertSame(n1, n1.next.pre);
		q.remove(q.getLastNode());//0 1 3
		assertEquals(3, v(q.getLastNode()));
		assertNull(q.getLastNode().next);
		assertEquals(0, ((Obj) q.pop()).v);
		assertNull(q.getFirstNode().pre);
		assertEquals(1, v(q.getFirstNode()));
		q.remove(q.getFirstNode());
		q.remove(q.getLastNode());
		assertEquals(0, q.size());
		assertNull(q.getFirstNode());
		assertNull(q.getLastNode());
		assertNull(q.pop());
		q.pushHead(new Obj(9));
		assertSame(q.getFirstNode(), q.getLastNode());
	}
}
