/*
 * Buffers DingTalk alarm texts in one static queue. cacheMs wraps each text in a MsObj4Ding and
 * appends it; the other static accessors let a consumer walk the queue from either end, remove
 * handled nodes and read the size.
 */
package com.dy.rtuMw.server.forMs;

import com.dy.common.queue.Node;
import com.dy.common.queue.Queue;
import com.dy.rtuMw.server.ServerProperties;

/**
 * 待发送钉钉消息MsObj4Ding的缓存类
 */
public class SendMsCache {

	private static Queue cacheQueue = new Queue("SendMsCache");
	/**
	 * Declared after cacheQueue, so the queue already exists when this eager instance runs the
	 * constructor that sets the limits; this happens at class load, before any static method can
	 * push.
	 */
	private static SendMsCache instance = new SendMsCache();
	private SendMsCache(){
		// Reuses the up/down data thresholds cacheUpDownDataWarnCount and cacheUpDownDataMaxCount.
		cacheQueue.setLimit(ServerProperties.cacheUpDownDataWarnCount, ServerProperties.cacheUpDownDataMaxCount);
	}
	public static SendMsCache getInstance(){
		return instance;
	}

	/**
	 * Appends at the tail, so texts come out in the order cached when read from getFirstQueueNode;
	 * any exception from pushTail reaches the caller.
	 */
	public static void cacheMs(String ms) throws Exception{
		cacheQueue.pushTail(new MsObj4Ding(ms));
	}
	public static Node getFirstQueueNode(){
		return cacheQueue.getFirstNode();
	}
	public static Node getLastQueueNode(){
		return cacheQueue.getLastNode();
	}
	public static void removeNode(Node node){
		cacheQueue.remove(node);
	}
	public static Integer size(){
		return cacheQueue.size();
	}
	
}
