/*
 * Reads the intake id and valve state produced by TkDealAlarmStatusV202404. When the intake is
 * known and the state is 0, it calls updateVirCardNoUseState for that intake with the current
 * time, through the DbSv from TkPreGenObjsV202404.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 根据取水口在虚拟卡表里找到虚拟卡，更新已用状态
 */
public class TkDealVirCardStateV202404 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkDealVirCardStateV202404.class.getName());

	public static final String taskId="TkDealVirCardStateV202404";
	
	@Override
	public void execute(Object data) {
		Object[] objs=this.getTaskResults("TkDealAlarmStatusV202404");
		// The alarm/status results are read as [intakeId, valveState]. A missing array, or one
		// with fewer than two entries, ends the task.
		if(objs==null||objs.length<2) {
			return;
		}
		Long intakeId=(Long) objs[0];
		Byte valveState=(Byte) objs[1];
		
		//当前阀门状态为0时，根据取水口更新虚拟卡已用状态
		if(intakeId!=null&&valveState==0) {
			objs=this.getTaskResults("TkPreGenObjsV202404");
			DbSv sv=(DbSv) objs[0];
			Date now=new Date();
			sv.updateVirCardNoUseState(intakeId,now);
		}
	}

}
