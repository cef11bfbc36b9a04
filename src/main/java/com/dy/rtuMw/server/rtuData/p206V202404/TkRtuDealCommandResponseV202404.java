/*
 * Handles the command-response step for 206 V202404 data. It reads the sub-data of the received
 * Data and, when there is any, casts it to DataV202404. The task sets no result and calls no
 * further tasks.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理RTU命令应答数据
 */
public class TkRtuDealCommandResponseV202404 extends TaskSurpport{
	private final static Logger log = LogManager.getLogger(TkRtuDealCommandResponseV202404.class.getName());
	public static final String taskId="TkRtuDealCommandResponseV202404";
	@Override
	public void execute(Object data) {
		Data d = (Data) data;
		Object protocolData = d.getSubData();
		if(protocolData != null) {
			DataV202404 dV202404 = (DataV202404) protocolData;
		}
	}
}
