/*
 * Processes reported RTU data held in RtuDataCache. Going from the last queued node back to the
 * first, each RtuDataNode handles itself and is then removed. execute logs any exception and
 * returns 0 while data remains, or 1 once the cache is empty.
 */
package com.dy.rtuMw.server.tasks;

import com.dy.common.mw.core.CoreTask;
import com.dy.common.queue.Node;
import com.dy.rtuMw.server.rtuData.RtuDataCache;
import com.dy.rtuMw.server.rtuData.RtuDataNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理缓存中rtu上报数据
 */
public class FromRtuDataConstantTask extends CoreTask{
	private final static Logger log = LogManager.getLogger(FromRtuDataConstantTask.class.getName());	
	@Override
	public Integer execute() {
		try {
			dealRtuUpData();
		} catch (Exception e) {
			log.error(e);
		}			
		return RtuDataCache.size()>0? 0:1;
	}	
	
	public void dealRtuUpData() {
		Node first = RtuDataCache.getFirstQueueNode();
		if(first !=null) {
			Node last = RtuDataCache.getLastQueueNode();
			Node tmpLast = null;
			while(last!=null) {
				tmpLast = doDealRtuUpData(first,last);
				last=tmpLast;
			}
		}	
	}
	
	private Node doDealRtuUpData(Node first,Node last) {
		if(last!=null) {
			// The predecessor is taken before removal, and the walk ends after the node that was
			// first when the pass began.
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
	/**
	 * Recursive variant of the drain. It returns the queue size read before processing, or null
	 * when the queue is empty, and the recursion goes one call deeper for each node.
	 */
	public Integer dealRtuUpData_() {
		Node first = RtuDataCache.getFirstQueueNode();
		if(first !=null) {
			Integer count = RtuDataCache.size();
			Node last = RtuDataCache.getLastQueueNode();
			doDealRtuUpData_(first,last);
			return count;
		}
		return null;
	}
	
	private void doDealRtuUpData_(Node first,Node last) {
		if(last!=null) {
			Node pre = last.pre;
			dealNode(last);	
			if(first != last) {		
				doDealRtuUpData_(first,pre);
			}						
		}		
	}
	
	private void dealNode(Node node) {
		if(node != null && node.obj != null) {
			RtuDataNode obj = (RtuDataNode)node.obj; 
			obj.dealSelf();
			RtuDataCache.removeNode(node);
		}
		
	}
}
