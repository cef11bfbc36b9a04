/*
 * A static singleton queue that holds device command result nodes until a consumer takes them.
 * Nodes are always added at the head. Callers read either end, remove a node once it is handled,
 * and check the size, all through static methods backed by one shared queue.
 */
package com.dy.rtuMw.server.rtuData;

import com.dy.common.queue.Node;
import com.dy.common.queue.Queue;
import com.dy.rtuMw.server.ServerProperties;

/**
 * 
 * 主动通讯设备通用回码：
 *		设备抄表成功（用于前端判断超时场景做数据同步操作）
 *		设备写入成功（用于前端判断超时场景做数据同步操作）
 *		设备抄读失败（用于前端判断超时场景做错误提示操作）
 *		设备拒绝（用于前端判断超时场景做错误提示操作）
 *
 */
public class RtuComResultCache {
	//队列
	private static Queue cacheQueue = new Queue("RtuComResultCache");
	//上下行数据custodian对象
	private static RtuComResultCache instance = new RtuComResultCache();
	
	
	/**
	 * Runs once during class initialization. It works only because cacheQueue is declared above
	 * instance, so the queue already exists when setLimit is called.
	 */
	private RtuComResultCache() {
		cacheQueue.setLimit(ServerProperties.cacheUpDownDataWarnCount, ServerProperties.cacheUpDownDataMaxCount);
	}
	
	/**
	 * 唯一实例
	 * @return
	 */
	public static RtuComResultCache getInstance() {
		return instance;
	}
	
	
	/**
	 * RTU通用回码
	 * @param node
	 * @throws Exception
	 */
	public static void cacheRtuComResult(RtuComResultNode node) throws Exception{
		// Nodes without a payload are skipped, so every queued node carries a non-null obj.
		if(node != null && node.obj != null) {
			cacheQueue.pushHead(node);
		}
	}
	
	
	/**
	 * 取第一个数据节点
	 * 
	 * 众所周知，队列中加入新的元素后，都会在队列尾部，取元素的方向都是形同栈方式，
	 * 比如当您想取出第一个加入的元素时，需要将所有元素遍历一变才能取出，而使用本方法，能直接取出第一个加入的元素，
	 * 所以我们已LIFO来命令此方法
	 * @return
	 */
	public static Node getFirstQueueNode() {
		return cacheQueue.getFirstNode();
	}
	
	/**
	 * 取最后一个数据节点
	 * 
	 * 众所周知，队列中加入元素后，都会在队列尾部，取元素的方向都是形同栈方式，
	 * 此方法是取最后出队列的一个元素，所以我们已FIFO来命令此方法
	 * @return
	 */
	public static Node getLastQueueNode() {
		return cacheQueue.getLastNode();
	}
	
	
	/**
	 * 移除数据节点
	 * @param node
	 */
	public static void removeNode(Node node) {
		cacheQueue.remove(node);
	}
	
	
	/**
	 * 获取节点个数
	 */
	public static Integer size() {
		return cacheQueue.size();
	}
	
	
}
