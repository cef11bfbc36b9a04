/*
 * Passes data to the next tasks only when its protocol name equals "p206V1" exactly; a null or any
 * other protocol ends the chain here.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

public class TkFindP206V1 extends TaskSurpport {
	public static final String taskId = "TkFindP206V1";
	
	@Override
	public void execute(Object data) {
		Data dataObj = (Data)data;
		if (dataObj.getProtocol() != null && dataObj.getProtocol().equals("p206V1")) {
			toNextTasks(data);
		}
	}

}
