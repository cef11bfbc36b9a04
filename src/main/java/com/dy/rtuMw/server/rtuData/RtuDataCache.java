/*
 * A static singleton queue for RTU upstream data nodes, shared by all callers through static
 * methods. Spontaneous reports go in at the head and command responses at the tail. Consumers read
 * either end, remove handled nodes and check the size.
 */
package com.dy.rtuMw.server.rtuData;

import com.dy.common.queue.Node;
import com.dy.common.queue.Queue;
import com.dy.rtuMw.server.ServerProperties;

/**
 * 
 * RTU上下行数据缓存库
 *
 */
public class RtuDataCache {
	//队列
	private static Queue cacheQueue = new Queue("tcpUpDataQueue");
	//上下行数据custodian对象
	private static RtuDataCache instance = new RtuDataCache();
	
	
	/**
	 * Runs once during class initialization and depends on cacheQueue being declared above
	 * instance; otherwise the queue would still be null here.
	 */
	private RtuDataCache() {
		cacheQueue.setLimit(ServerProperties.cacheUpDownDataWarnCount, ServerProperties.cacheUpDownDataMaxCount);
	}
	
	/**
	 * 唯一实例
	 * @return
	 */
	public static RtuDataCache getInstance() {
		return instance;
	}
	
	
	/**
	 * RTU上行数据,放入队列中
	 * @param reportOrResponse_trueOrFalse
	 * @param node
	 */
	public static void cacheRtuUpData(boolean reportOrResponse_trueOrFalse, RtuDataNode node) throws Exception{
		if(node != null && node.obj != null) {
			// A true flag pushes at the head and false at the tail, so reports and responses enter
			// the one queue from opposite ends; nodes with a null payload are skipped.
			if(reportOrResponse_trueOrFalse) { //上报数据
				cacheQueue.pushHead(node);
			}else { //响应数据
				cacheQueue.pushTail(node);
			}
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
