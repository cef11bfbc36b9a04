/*
 * Forwards data to the next tasks only when it has no command id, or a blank one, and a non-null
 * sub-data object; data carrying a command id stops here.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkFindReport extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkFindReport.class.getName());
	public static final String taskId = "TkFindReport";
	
	@Override
	public void execute(Object data) {
		Data dataObj = (Data)data;
		if (dataObj.getCommandId() != null && !dataObj.getCommandId().trim().equals("")) {
			return;
		}
		Object dataP206V1 = dataObj.getSubData();
		if (dataP206V1 != null) {
			toNextTasks(data);
		}
	}
}
