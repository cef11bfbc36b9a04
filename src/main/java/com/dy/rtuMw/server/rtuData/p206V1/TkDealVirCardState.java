/*
 * Calls updateVirCardNoUseState with the current time for the intake named by the
 * TkDealAlarmStatus results. That needs a non-null intake id in slot 0 and a valve state equal to
 * 1 in slot 1; missing or short results end the task.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealVirCardState extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealVirCardState.class.getName());
	public static final String taskId = "TkDealVirCardState";
	
	@Override
	public void execute(Object data) {
		Object[] objs = this.getTaskResults("TkDealAlarmStatus");
		if (objs == null || objs.length < 2) return;
		Long intakeId = (Long) objs[0];
		Byte valveState = (Byte) objs[1];
		if (intakeId == null || valveState != 1) return;
		
		objs = this.getTaskResults("TkPreGenObjs");
		DbSv sv = (DbSv) objs[0];
		Date now = new Date();
		sv.updateVirCardNoUseState(intakeId, now);
	}

}
