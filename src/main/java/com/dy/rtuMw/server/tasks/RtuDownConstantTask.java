/*
 * Periodically refreshes RTU session status and works through queued downlink commands. The
 * session update and the command handling have separate try blocks, so a failure in one still lets
 * the other run. Commands are visited from the last queued node back to the first. Given the
 * current time, each TcpDownCommandObj decides whether it is removed or stays for a later pass.
 * execute returns 0 while commands remain and 1 when none do.
 */
package com.dy.rtuMw.server.tasks;

import com.dy.common.mw.core.CoreTask;
import com.dy.common.queue.Node;
import com.dy.rtuMw.server.forTcp.TcpDownCommandCache;
import com.dy.rtuMw.server.forTcp.TcpDownCommandObj;
import com.dy.rtuMw.server.forTcp.TcpSessionCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**周期性处理rtu会话及下行命令
 * 
 */
public class RtuDownConstantTask extends CoreTask{
	private final static Logger log = LogManager.getLogger(RtuDownConstantTask.class.getName());	
	@Override
	public Integer execute() {
		try {
			dealTcpSession();
		} catch (Exception e) {
			log.error("更新RTU会话上报数据时刻时发生集合操作异常，此异常并不影响系统正常运行",e);
		}
		
		try {
			dealDownCom();
		} catch (Exception e) {
			log.error(e);
		}			
		return TcpDownCommandCache.size()>0? 0:1;
	}
	
	private void dealTcpSession() {
		TcpSessionCache.updateRtuStatus(System.currentTimeMillis());
	}

	
	public void dealDownCom() {	
		Node first = TcpDownCommandCache.getFirstQueueNode();
		if(first !=null) {
			Node last = TcpDownCommandCache.getLastQueueNode();
			Node tmpLast = null;
			while(last!=null) {
				// The time is read again for each node, not once per pass.
				tmpLast = doDealDownComm(System.currentTimeMillis(),first,last);
				last=tmpLast;
			}
		}
	}
	
	private Node doDealDownComm(Long now,Node first,Node last) {
		if(last!=null) {
			Node pre = last.pre;
			dealNode(now,last);				
			if(first == last) {
				return null;
			}else {
				return pre;
			}			
		}
		return null;
		
	}
	
	private void dealNode(Long now,Node node) {
		if(node != null && node.obj != null) {
			TcpDownCommandObj obj = (TcpDownCommandObj)node.obj; 
			boolean removeNode = obj.dealSelf(now);
			if(removeNode) {
				TcpDownCommandCache.removeNode(node);
			}				
		}	
	}
}
