/*
 * Checks that a Data item carries a non-blank RTU address, a non-blank protocol name and a
 * protocol version before forwarding it to child tasks. The first missing field is logged and
 * stops the data at this node.
 */
package com.dy.rtuMw.server.rtuData;

import com.dy.common.mw.protocol.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkRtuData extends TaskSurpport {

	private static Logger log  = LogManager.getLogger(TkRtuData.class.getName());
	public static final String taskId = "TkRtuData";

	@Override
	public void execute(Object data) {
		// Unchecked cast: a non-Data value throws ClassCastException here.
		Data d = (Data) data;
		//通用校验：RTU地址、协议
		String rtuAddr = d.getRtuAddr();
		if(rtuAddr==null||rtuAddr.trim().equals("")){
			log.error("严重错误，RTU上行数据中无RTU地址！");
			return;
		}
		String protocol = d.getProtocol();
		Short pVer = d.getProtocolVer();
		if(protocol==null||protocol.trim().equals("")){
			log.error("严重错误，RTU上行数据中无协议名称！");
			return;
		}
		if(pVer==null){
			log.error("严重错误，RTU上行数据中无协议版本号！");
			return;
		}
		
		this.toNextTasks(data);
	}

}
