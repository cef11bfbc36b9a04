/*
 * Lets data continue to the next tasks only when its protocol name is exactly "p206V202404". A
 * null or any other protocol stops here.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

/**
 * 判断是否是p206V202404协议数据
 */
public class TkFindP206V202404 extends TaskSurpport {

	public static final String taskId="TkFindP206V202404";
	
	@Override
	public void execute(Object data) {
		Data d=(Data) data;
		if(d.getProtocol()!=null&&d.getProtocol().equals("p206V202404")) {
			toNextTasks(data);
		}
	}

}
