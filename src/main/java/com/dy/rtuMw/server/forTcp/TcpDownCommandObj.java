/*
 * Wraps one queued downlink command with its send bookkeeping. dealSelf is one pass of a state
 * step that returns true when the node should be removed. An answered command reports success. A
 * command that has used up its sends fails once cacheWaitResultTimeout has passed since its last
 * send. Otherwise it is written to a connected RTU under throttling, or held or dropped while the
 * RTU is offline.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.common.mw.protocol.MidResultToRtu;
import com.dy.common.queue.NodeObj;
import com.dy.rtuMw.server.ServerProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcpDownCommandObj implements NodeObj {
	private static Logger log = LogManager.getLogger(TcpDownCommandObj.class.getName());
	public MidResultToRtu result;
	/**
	 * Set at construction; measured against offLineCacheTimeout while the RTU is offline.
	 */
	public Long cachTime;
	/**
	 * Stays 0 until the first write; after the last allowed send, it starts the wait for an
	 * answer.
	 */
	public Long lastSendStamp;
	public byte sendedTimes;
	/**
	 * Set by TcpDownCommandCache.matchFromHead or matchFromTail when a matching uplink arrives.
	 */
	public boolean onceReceivedResult;
	
	public TcpDownCommandObj(MidResultToRtu result) {
		this.result = result;
		this.cachTime = System.currentTimeMillis();
		lastSendStamp = 0L;
		this.sendedTimes = 0;
		onceReceivedResult = false;
	}
	
	public boolean dealSelf(Long now) {
		boolean removeNodeFromCach = false;
		if(onceReceivedResult) {
			removeNodeFromCach = true;
			
			RtuStatusDealer.commandSuccess(result.rtuAddr, result.downCode, result.downCodeName);
		} else {
			// With maxSendTimes 3, the third write leads here on later passes, and the node stays
			// until the result timeout has passed since that write.
			if(sendedTimes >= result.maxSendTimes.byteValue()) {
				if(now - lastSendStamp >= ServerProperties.cacheWaitResultTimeout) {
					removeNodeFromCach = true;
					
					RtuStatusDealer.commandFailure(result.rtuAddr, result.downCode, result.downCodeName);
				}
			} else {
				TcpSession tcpSe = TcpSessionCache.getTcpSession(result.rtuAddr);
				Boolean flag = TcpSessionCache.isConnect(result.rtuAddr);
				if(tcpSe != null && flag != null && flag.booleanValue()) {
					// whenUpData sets lastUpDataTime and updateRtuStatus clears it after
					// lastUpDataTimeLive. Returning false keeps the node without counting a send.
					if(tcpSe.lastUpDataTime != null) {//有上行数据，等待下次操作
						return false;
					}
					
					boolean nowSend = false;
					// The do-while(false) is a breakable block, so the first rule that applies
					// decides. A positive countdown4Send uses up one pass without sending; a
					// countdown of 2 delays the write by two passes.
					do {
						if(result.countdown4Send > 0) {
							result.countdown4Send--;
							break;
						}
						
						Long lastDownComTime = tcpSe.lastDownComTime;
						if(result.isQuickSend) {//快速发送
							nowSend = true;
							break;
						}
						// whenUpData sets this to 0 rather than null, so after an uplink the
						// interval check below is measured from zero.
						if(lastDownComTime == null) {//从未发送过命令
							nowSend = true;
							break;
						}
						if(result.isFastCom) {//快速命令
							if(now - lastDownComTime >= ServerProperties.fastCommandSendInterval) {
								nowSend = true;
								break;
							}
						} else {//普通命令
							if(now - lastDownComTime >= ServerProperties.commandSendInterval) {
								nowSend = true;
								break;
							}
						}
					} while(false);
					
					if(nowSend) {
						tcpSe.ioSession.write(result.downBuffer);
						// The time is stored on the shared session, so the interval throttles
						// every command for that RTU, not only this one.
						tcpSe.lastDownComTime = now;
						
						// A command that expects no reply is removed right after its first write.
						if(!result.hasResponse) {//没有结果反馈也移除
							removeNodeFromCach = true;
						}
						
						sendedTimes++;
						lastSendStamp = now;
						
						RtuLogDealer.log(result.rtuAddr, "下行数据 " + result.downCode + (result.downCodeName == null ? "" : "（" + result.downCodeName + "）") + "：" + result.downBufHex);
						
						RtuStatusDealer.downData(result.rtuAddr, result.downCode, result.downCodeName, result.downBuffer.length);
						
						log.info("下行RTU（地址=" + result.rtuAddr + "）命令[功能码=" + result.downCode + (result.downCodeName == null ? "" : "（" + result.downCodeName + "）") + "] " + result.downBufHex);
					}
				} else {
					// This branch covers a missing session as well as a closed one.
					if(!result.isCachForOffLine) {//离线时不缓存的命令，移除
						removeNodeFromCach = true;
					} else {
						if(now - cachTime >= ServerProperties.offLineCacheTimeout) {//超过最大缓存时间，移除
							removeNodeFromCach = true;
						}
					}
				}
			}
		}
		
		return removeNodeFromCach;
	}
}
