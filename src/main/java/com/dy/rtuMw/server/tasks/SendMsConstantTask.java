/*
 * Processes the shared queue of messages waiting to be sent on each core-task run. It walks from
 * the last node back to the first, lets each message object handle itself, and removes the node
 * when the object reports it is done. The return value tells whether any messages are still
 * queued.
 */
package com.dy.rtuMw.server.tasks;

import com.dy.common.mw.core.CoreTask;
import com.dy.common.queue.Node;
import com.dy.rtuMw.server.forMs.MsObj4Ding;
import com.dy.rtuMw.server.forMs.SendMsCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 这是一个核心任务，处理待发送给钉钉的消息
 * 该任务实现了持续执行
 */
public class SendMsConstantTask extends CoreTask {
	private static final Logger log = LogManager.getLogger(SendMsConstantTask.class.getName());

	@Override
	public Integer execute() {
		try {
			dealMs();
		} catch (Exception e) {
			log.error(e);
		}
		// Returns 0 while the cache still holds messages after this pass, otherwise 1.
		return SendMsCache.size()>0?0:1;
	}
	
	/**
	 * 对要发送的消息进行处理
	 */
	public void dealMs() {
		Node first,last;
		first = SendMsCache.getFirstQueueNode();
		if(first!=null) {
			last = SendMsCache.getLastQueueNode();
			while(last!= null){
				last = doDealMs(first,last);
			}
		}
	}
	
	/**
	 * 处理当前节点，并返回其前一个节点；已处理到首节点时返回null
	 * @param first 队列首节点
	 * @param last 当前要处理的节点
	 * @return
	 */
	private Node doDealMs(Node first,Node last) {
		if(last!= null){
			// The predecessor is read before the node is handled, so removing the current node
			// does not break the backward walk.
			Node pre = last.pre;
			dealNode(last);
			// Reaching the first node returns null, which ends the loop in dealMs.
			if(first!=last) {
				return pre;
			}
		}
		return null;
	}
	
	private void dealNode(Node node) {
		if(node!=null && node.obj!=null) {
			MsObj4Ding obj = (MsObj4Ding) node.obj;
			boolean removeNode =  obj.dealSelf();
			if(removeNode) {
				SendMsCache.removeNode(node);
			}
		}
	}
}
