/*
 * Drains cached RTU command results. Each pass walks the RtuComResultCache queue from its last
 * node back to its first, lets each RtuComResultNode handle itself, and then removes it.
 * Exceptions are logged, and execute returns 0 while entries remain and 1 when the cache is empty.
 */
package com.dy.rtuMw.server.tasks;

import com.dy.common.mw.core.CoreTask;
import com.dy.common.queue.Node;
import com.dy.rtuMw.server.rtuData.RtuComResultCache;
import com.dy.rtuMw.server.rtuData.RtuComResultNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理缓存中RTU命令结果
 */
public class FromRtuComResultConstantTask extends CoreTask{
	private final static Logger log = LogManager.getLogger(FromRtuComResultConstantTask.class.getName());	
	@Override
	public Integer execute() {
		try {
			dealRtuComResult();
		} catch (Exception e) {
			log.error(e);
		}			
		return RtuComResultCache.size()>0? 0:1;
	}	
	
	public void dealRtuComResult() {
		Node first = RtuComResultCache.getFirstQueueNode();
		if(first !=null) {
			Node last = RtuComResultCache.getLastQueueNode();
			Node tmpLast = null;
			while(last!=null) {
				tmpLast = doDealRtuComResult(first,last);
				last=tmpLast;
			}
		}	
	}
	
	private Node doDealRtuComResult(Node first,Node last) {
		if(last!=null) {
			// pre is read before the node is handled and removed, so the walk never follows the
			// links of a removed node. With A, B, C queued, it handles C, then B, then A, and
			// stops at first.
			Node pre = last.pre;
			dealNode(last);				
			if(first == last) {
				return null;
			}else {
				return pre;
			}			
		}
		return null;
		
	}
	
	private void dealNode(Node node) {
		if(node != null && node.obj != null) {
			RtuComResultNode obj = (RtuComResultNode)node.obj; 
			obj.dealSelf();
			RtuComResultCache.removeNode(node);
		}
		
	}
}
