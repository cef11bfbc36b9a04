/*
 * Keeps pending downlink commands for RTUs in one static queue, whose warning and maximum sizes
 * come from ServerProperties. cacheCommand fills in a default send limit and puts each command at
 * the head or the tail. When an RTU answers, matchFromHead or matchFromTail flags the first
 * unanswered command with the same RTU address and function code, and leaves the node in the
 * queue. The node accessors and removeNode let a queue walker retire nodes, for example after
 * TcpDownCommandObj.dealSelf returns true. info reports how many unanswered commands there are,
 * split by whether the RTU's session is connected.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.common.mw.protocol.MidResultFromRtu;
import com.dy.common.mw.protocol.MidResultToRtu;
import com.dy.common.queue.Node;
import com.dy.common.queue.Queue;
import com.dy.rtuMw.server.ServerProperties;

public class TcpDownCommandCache {
	private static Queue cacheQueue = new Queue("tcpDownCommandQueue");//下行指令的消息队列
	
	/**
	 * The instance must stay declared after cacheQueue: static fields initialise in text order,
	 * and the constructor would otherwise call setLimit on a null queue.
	 */
	private static TcpDownCommandCache instance = new TcpDownCommandCache();
	
	private TcpDownCommandCache() {
		cacheQueue.setLimit(ServerProperties.cacheUpDownDataWarnCount, ServerProperties.cacheUpDownDataMaxCount);
	}
	
	public static TcpDownCommandCache getInstance() {
		return instance;
	}
	
	
	
	/**
	 * Returns [unanswered total, unanswered for connected RTUs, unanswered for RTUs that are not
	 * connected or have no session]. For example, three unanswered commands with one RTU connected
	 * give [3, 1, 2].
	 */
	public static Integer[] info() {
		Integer comTotalDown = 0;//命令总数
		Integer comNoResTotalDownByOnLine = 0;//队列里面等待发送的命令总数-TCP在线
		Integer comNoResTotalDownByOffLine = 0;//队列里面等待发送的命令总数-TCP不在线
		
		Node node = cacheQueue.getFirstNode();
		while(node != null && node.obj != null) {
			TcpDownCommandObj obj = (TcpDownCommandObj)node.obj;
			MidResultToRtu res = obj.result;
			// Answered commands still waiting for removal are not counted.
			if(!obj.onceReceivedResult) {
				comTotalDown++;
				// isConnect returns null when no session is cached, and null is counted as
				// offline.
				Boolean connected = TcpSessionCache.isConnect(res.rtuAddr);
				if(connected != null && connected) {
					comNoResTotalDownByOnLine++;
				} else {
					comNoResTotalDownByOffLine++;
				}
			}
			
			node = node.next;
		}
		
		return new Integer[] {comTotalDown, comNoResTotalDownByOnLine, comNoResTotalDownByOffLine};
	}
	
	
	
	/**
	 * 缓存命令
	 * @param result
	 * @throws Exception
	 */
	public static void cacheCommand(MidResultToRtu result) throws Exception {
		// A null result is ignored without error.
		if(result != null) {
			// dealSelf compares sendedTimes with maxSendTimes, so the limit must be non-null
			// before the node is processed.
			if(result.maxSendTimes == null) {
				result.maxSendTimes = ServerProperties.downComandMaxResendTimes;
			}
			
			if(result.isSendFirst) {
				cacheQueue.pushHead(new TcpDownCommandObj(result));
			} else {
				cacheQueue.pushTail(new TcpDownCommandObj(result));
			}
		}
	}
	/**
	 * 从队列首部开始，找到与收发器上行结果匹配的结果，并标记为已经收到收发器的反馈，该方法不移除队列节点
	 * @param rsFromRtu
	 * @return
	 */
	public static MidResultToRtu matchFromHead(MidResultFromRtu rsFromRtu) {
		 MidResultToRtu res = null;
		 TcpDownCommandObj obj = null;
		 
		 Node node = cacheQueue.getFirstNode();
		 while(node != null && node.obj != null) {
			 obj = (TcpDownCommandObj)node.obj;
			 res = obj.result;
			 
			 if(res != null) {
				 // Matching uses only RTU address and function code, skipping commands already
				 // answered. If several such commands are pending for one RTU, the one nearest the
				 // head is marked.
				 if(!obj.onceReceivedResult && res.rtuAddr.equals(rsFromRtu.rtuAddr) && res.downCode.equals(rsFromRtu.upCode)) {
					 // The node is only flagged here; on its next pass, dealSelf sees the flag,
					 // reports success and asks for removal.
					 obj.onceReceivedResult = true;
					 return res;
				 }
			 }
			 
			 node = node.next;
		 }
		 
		 // Returns null when nothing matches, including when the queue is empty.
		 return null;
	}
	/**
	 * 从队列尾部开始，找到与收发器上行结果匹配的结果，并标记为已经收到收发器的反馈，该方法不移除队列节点
	 * @param rsFromRtu
	 * @return
	 */
	public static MidResultToRtu matchFromTail(MidResultFromRtu rsFromRtu) {
		 MidResultToRtu res = null;
		 TcpDownCommandObj obj = null;
		 
		 Node node = cacheQueue.getLastNode();
		 while(node != null && node.obj != null) {
			 obj = (TcpDownCommandObj)node.obj;
			 res = obj.result;
			 
			 if(res != null) {
				 if(!obj.onceReceivedResult && res.rtuAddr.equals(rsFromRtu.rtuAddr) && res.downCode.equals(rsFromRtu.upCode)) {
					 obj.onceReceivedResult = true;
					 return res;
				 }
			 }
			 
			 node = node.pre;
		 }
		 
		 return null;
	}
	
	
	/**
	 * 获取首部节点
	 * @return
	 */
	public static Node getFirstQueueNode() {
		return cacheQueue.getFirstNode();
	}
	/**
	 * 获取末端节点
	 * @return
	 */
	public static Node getLastQueueNode() {
		return cacheQueue.getLastNode();
	}
	/**
	 * 移除指定位置的节点
	 * @param node
	 */
	public static void removeNode(Node node) {
		cacheQueue.remove(node);
	}
	
	/**
	 * 获取队列长度
	 * @return
	 */
	public static Integer size() {
		return cacheQueue.size();
	}
}
