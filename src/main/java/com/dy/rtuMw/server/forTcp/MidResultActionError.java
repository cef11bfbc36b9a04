/*
 * Logs results that report a failure to parse or build RTU data; any other result type, or null,
 * is ignored.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.common.mw.protocol.MidResult;
import com.dy.common.mw.protocol.MidResultAction;
import com.dy.common.mw.protocol.MidResultError;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rtu发送的中间结果对其数据进行出错相关处理
 */
public class MidResultActionError implements MidResultAction{

	private static Logger log = LogManager.getLogger(MidResultActionError.class.getName());

	public void doAction(MidResult result) {
		if(result != null && result instanceof MidResultError){
			MidResultError rs = (MidResultError)result;
			// Each null part is dropped from the text; e.g. with a null protocolName, rtuAddr
			// "123" and a null message, the log reads 解析或构造RTU(地址123)数据出错.
			log.error("解析或构造"+(rs.protocolName==null?"":"通信协议"+rs.protocolName+"的")+"RTU"+
					(rs.rtuAddr==null?"":"(地址"+rs.rtuAddr+")")+"数据出错"+
					(rs.message==null?"":"："+rs.message));
			if(rs.e != null){
				log.error(rs.e);
				rs.e.printStackTrace();
			}
		}
	}
	
}
