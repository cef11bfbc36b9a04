/*
 * Uses the results of the TkDealAlarmStatusV2 task: slot 0 is the intake id and slot 1 is the
 * valve state. When the state is 1 (open), it asks DbSv to update that intake's virtual-card use
 * state with the current time. The data argument is not used.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理开阀时虚拟卡的使用状态
 */
public class TkDealVirCardStateV2 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealVirCardStateV2.class.getName());
	/**处理虚拟卡使用状态*/
	public final static String taskId = "TkDealVirCardStateV2";

	@Override
	public void execute(Object data) {
		Object[] objs = getTaskResults("TkDealAlarmStatusV2");
		// Skips the update when those results are missing or have fewer than two entries.
		if(objs != null && objs.length >=2){
			Long intakeId = (Long)objs[0];
			Byte valveState = (Byte)objs[1];
			//阀门处于打开状态
			if(intakeId != null && valveState == 1){
				objs = getTaskResults("TkPreGenObjsV2");
				DbSv sv = (DbSv)objs[0];

				//更新该取水口虚拟卡的使用状态
				sv.updateVirCardNoUseState(intakeId, new Date());
			}
		}
	}
}
