/*
 * Puts each result bound for an RTU into TcpDownCommandCache, where MidResultActionFromRtu can
 * later match it against the RTU's response.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.common.mw.protocol.MidResult;
import com.dy.common.mw.protocol.MidResultAction;
import com.dy.common.mw.protocol.MidResultToRtu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 下发给Rtu的中间结果进行相关处理
 */
public class MidResultActionToRtu implements MidResultAction{

	private static Logger log = LogManager.getLogger(MidResultActionToRtu.class.getName());

	public void doAction(MidResult result) {
		if(result != null && result instanceof MidResultToRtu){
			try {
				MidResultToRtu resToRtu = (MidResultToRtu)result;
				// If caching throws, the error is logged and the info line below is skipped.
				TcpDownCommandCache.cacheCommand(resToRtu);
				log.info("下行命令(toRtu，id="+resToRtu.commandId+")"+resToRtu.downCode+"中间数据(MidResult)已经放入下行命令缓存中");
			} catch (Exception e) {
				log.error(e);
			}
		}
	}
	
}
