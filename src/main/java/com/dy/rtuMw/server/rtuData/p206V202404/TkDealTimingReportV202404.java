/*
 * Stores timing reports (DataCd83Vo) in two writes. Each report overwrites the intake's single
 * last timing record, or creates it when absent. It then always appends a history row. The store
 * and controller come from the TkPreGenObjsV202404 results at indexes 0 and 1, and any exception
 * is logged rather than rethrown.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd83Vo;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmTimingReportHistory;
import com.dy.pipIrrGlobal.pojoRm.RmTimingReportLast;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 定时报数据
 */
public class TkDealTimingReportV202404 extends TaskSurpport {
	
	private static final Logger log = LogManager.getLogger(TkDealTimingReportV202404.class.getName());

	public static final String taskId="TkDealTimingReportV202404";

	@Override
	public void execute(Object data) {
		Data d=(Data) data;
		DataV202404 dV202404=(DataV202404) d.getSubData();
		Object cdObj=dV202404.subData;
		// Anything other than a timing report, including a null sub-data, is left alone.
		if(cdObj==null||!(cdObj instanceof DataCd83Vo)) {
			return;
		}
		
		try {
			//保存定时报数据
			Object[] objs=this.getTaskResults("TkPreGenObjsV202404");
			DbSv sv=(DbSv) objs[0];
			PrController controller=(PrController) objs[1];
			doDeal(sv,controller,d.getRtuAddr(),dV202404,(DataCd83Vo) cdObj);
		}catch(Exception e) {
			log.error("保存控制器控制器定时报数据时发生异常",e);
		}
	}

	private void doDeal(DbSv sv, PrController controller, String rtuAddr, DataV202404 dataV202404,
			DataCd83Vo cdData) throws Exception {
		// The last record is handled before the history row, as two separate store calls.
		saveOrUpdateLast(sv,controller,rtuAddr,dataV202404,cdData);
		saveHistory(sv,controller,rtuAddr,dataV202404,cdData);
	}

	/**
	 * 最新数据
	 */
	private void saveOrUpdateLast(DbSv sv, PrController controller, String rtuAddr, DataV202404 dataV202404,
			DataCd83Vo cdData) throws Exception {
		// The last timing record is looked up by intake id, so there is at most one such row per
		// intake.
		RmTimingReportLast po=sv.getRmTimingReportLast(controller.getIntakeId());
		
		if(po==null) {
			po=new RmTimingReportLast();
			po.controllerId=controller==null?null:controller.getId();
			po.intakeId=controller==null?null:controller.getIntakeId();
			po.rtuAddr=rtuAddr;
			po.valueFrom(dataV202404, cdData);
			sv.saveRmTimingReportLast(po);
		}
		else {
			// On update, rtuAddr is not reassigned, so the row keeps the address it was created
			// with.
			po.controllerId=controller==null?null:controller.getId();
			po.intakeId=controller==null?null:controller.getIntakeId();
			po.valueFrom(dataV202404, cdData);
			sv.updateRmTimingReportLast(po);
		}
	}

	/**
	 * 历史数据
	 */
	private void saveHistory(DbSv sv, PrController controller, String rtuAddr, DataV202404 dataV202404,
			DataCd83Vo cdData) throws Exception {
		// A new history row is built for every timing report, while the last table keeps one row
		// per intake.
		RmTimingReportHistory po=new RmTimingReportHistory();
		po.controllerId=controller==null?null:controller.getId();
		po.intakeId=controller==null?null:controller.getIntakeId();
		po.rtuAddr=rtuAddr;
		po.valueFrom(dataV202404, cdData);
		sv.saveRmTimingReportHistory(po);
	}

}
