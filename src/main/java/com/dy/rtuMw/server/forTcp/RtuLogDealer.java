/*
 * Checks an RTU log entry and hands it to ResourceUnit for recording; bad input is only logged as
 * an error, and nothing is recorded.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.rtuMw.resource.ResourceUnit;
import com.dy.rtuMw.resource.rtuLog.RtuLogNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 记录Rtu日志
 */
public class RtuLogDealer {

	private static Logger log = LogManager.getLogger(RtuLogDealer.class.getName());
	
	public static void log(String rtuAddr,String content){
		if(rtuAddr == null || rtuAddr.trim().equals("")){
			log.error("严重错误，记录Rtu日志时，rtu地址未提供！");
		}else{
			// Unlike the address, content is not trimmed: "" is rejected, but "  " is recorded.
			if(content == null || content.equals("")){
				log.error("严重错误，记录Rtu日志时，日志内容未提供！");
			}else{
				RtuLogNode logNode = new RtuLogNode(rtuAddr,content);
				ResourceUnit.getInstance().rtuLog(logNode);
			}
		}
	}
	
}
