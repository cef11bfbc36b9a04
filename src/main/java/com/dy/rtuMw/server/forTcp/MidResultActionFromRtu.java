/*
 * Routes each result decoded from an RTU into the data caches. Auto reports go straight to
 * RtuDataCache. Responses are first matched against pending downlink commands through
 * TcpDownCommandCache.matchFromHead. A matched response is cached both as RTU data and as a
 * command result; an unmatched one is logged, cached as data only and passed to
 * RtuStatusDealer.commandFail2Success. Null results and any other MidResult type are ignored.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.common.mw.protocol.MidResult;
import com.dy.common.mw.protocol.MidResultAction;
import com.dy.common.mw.protocol.MidResultFromRtu;
import com.dy.common.mw.protocol.MidResultToRtu;
import com.dy.rtuMw.server.rtuData.RtuComResultCache;
import com.dy.rtuMw.server.rtuData.RtuComResultNode;
import com.dy.rtuMw.server.rtuData.RtuDataCache;
import com.dy.rtuMw.server.rtuData.RtuDataNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rtu发送的中间结果对其数据进行相关处理
 */
public class MidResultActionFromRtu implements MidResultAction{

	private static Logger log = LogManager.getLogger(MidResultActionFromRtu.class);
	
	public void doAction(MidResult result) {
		if(result != null && result instanceof MidResultFromRtu){
			MidResultFromRtu resFromRtu = (MidResultFromRtu)result;
			// A false flag means the frame answers a command; true means the RTU reported on its
			// own.
			if(!resFromRtu.reportOrResponse_trueOrFalse){
				//若非主动上报数据,则执行命令匹配，为后续数据处理做准备
				MidResultToRtu resToRtu = TcpDownCommandCache.matchFromHead(resFromRtu);
				if(resToRtu!=null){
					// matchedCommand runs before both cache calls, so whatever it sets is already
					// in place when resFromRtu.data is wrapped in the two nodes.
					resFromRtu.matchedCommand(resToRtu.commandId,resToRtu.rtuResultSendWebUrl);
					//是下发命令反馈
					nextDealRtuData(false,resFromRtu);
					nextDealRtuComResult(resFromRtu);
				}else{
					// Without a pending command to pair with, no command result is produced, but
					// the data is still kept.
					log.error("匹配命令失败，功能码是："+resFromRtu.upCode);
					//不是下发命令反馈,要做数据
					nextDealRtuData(false,resFromRtu);

					//处理RTU状态
					RtuStatusDealer.commandFail2Success(resFromRtu.rtuAddr);
				}
			}else{
				//主动上报
				nextDealRtuData(true,resFromRtu);
			}
		}
	}

	//数据放入数据缓存
	private void nextDealRtuData(boolean reportOrResponse_trueOrFalse,MidResultFromRtu resFromRtu){
		// Each cache step catches and logs its own exception, so a failure here does not stop the
		// command-result step that follows it.
		try {
			RtuDataCache.cacheRtuUpData(reportOrResponse_trueOrFalse,new RtuDataNode(resFromRtu.data));
		} catch (Exception e) {
			log.error(e.getMessage(),e);//打印堆栈
		}
	}
	
	//下发命令反馈进行结果处理，进行后续处理
	//仅下发命令反馈时执行
	private void nextDealRtuComResult(MidResultFromRtu resFromRtu){
		try {
			RtuComResultCache.cacheRtuComResult(new RtuComResultNode(resFromRtu.data));
		} catch (Exception e) {
			log.error(e.getMessage(),e);//打印堆栈
		}
	}
	
}
