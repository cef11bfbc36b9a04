/*
 * Forwards data to the next tasks only when its command id is non-null and not blank after
 * trimming; other data stops here, the opposite of the test in TkFindReport.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkFindComResponse extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkFindComResponse.class.getName());
	public static final String taskId = "TkFindComResponse";
	
	@Override
	public void execute(Object data) {
		Data dataObj = (Data)data;
		if (dataObj.getCommandId() != null && !dataObj.getCommandId().trim().equals("")) {
			toNextTasks(data);
		}
	}

}
