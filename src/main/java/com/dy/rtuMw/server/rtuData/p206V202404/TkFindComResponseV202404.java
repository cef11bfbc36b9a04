/*
 * Passes the data to the next tasks only when it carries a non-blank command id, that is, when it
 * is a command result. A null, empty or whitespace-only id stops the chain here.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 判断是否是命令结果数据
 */
public class TkFindComResponseV202404 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkFindComResponseV202404.class.getName());
	
	public static final String taskId="TkFindComResponseV202404";

	@Override
	public void execute(Object data) {
		Data d=(Data) data;
		if(d.getCommandId()!=null&&!d.getCommandId().trim().equals("")) {
			toNextTasks(data);
		}
	}

}
