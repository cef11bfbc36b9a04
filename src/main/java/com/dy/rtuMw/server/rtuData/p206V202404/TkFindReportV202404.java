/*
 * Is the counterpart of the command-result check. Data with a null or blank command id continues
 * to the next tasks, but only when its DataV202404 sub-data and that sub-data's own payload are
 * both non-null.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 判断是否是非命令结果的上报数据
 */
public class TkFindReportV202404 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkFindReportV202404.class.getName());
	
	public static final String taskId="TkFindReportV202404";
	
	@Override
	public void execute(Object data) {
		Data d=(Data) data;
		if(d.getCommandId()==null||d.getCommandId().trim().equals("")) {
			DataV202404 dataP206V202404=(DataV202404) d.getSubData();
			if(dataP206V202404!=null&&dataP206V202404.subData!=null) {
				toNextTasks(data);
			}
		}
	}

}
