/*
 * Handles an hourly report from a controller. For a DataCdC0Vo payload it takes the DbSv and
 * PrController produced by the TkPreGenObjs task. It then writes the intake's single latest-report
 * row and appends a history row, in that order. After the latest row is saved or updated, a loss
 * amount at or above ServerProperties.intakeAlarmLossMinValue queues a leak alarm text through
 * SendMsCache. Exceptions from the database work are logged and not rethrown, so a failed save
 * ends only this report's handling.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCdC0Vo;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmOnHourReportHistory;
import com.dy.pipIrrGlobal.pojoRm.RmOnHourReportLast;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forMs.SendMsCache;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 整点上报数据处理
 */
public class TkDealOnHourReport extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealOnHourReport.class.getName());
	public static final String taskId = "TkDealOnHourReport";
	
	@Override
	public void execute(Object data) {
		Data d = (Data)data;
		DataV1 dV1 = (DataV1)d.getSubData();
		Object cdObj = dV1.subData;
		// Only DataCdC0Vo payloads are handled here; any other report type returns without
		// touching the database.
		if (cdObj == null || !(cdObj instanceof DataCdC0Vo)) {
			return;
		}
		
		// Slot 0 of the TkPreGenObjs results holds the DbSv and slot 1 the PrController, and this
		// task relies on that layout.
		Object[] objs = this.getTaskResults("TkPreGenObjs");
		DbSv sv = (DbSv) objs[0];
		PrController controller = (PrController) objs[1];
		try {
			doDeal(sv, controller, d.getRtuAddr(), dV1, (DataCdC0Vo) cdObj);
		} catch (Exception e) {
			log.error("保存控制器定点上报数据时发生异常", e);
		}

	}
	
	private void doDeal(DbSv sv, PrController controller,
								String rtuAddr, DataV1 dV1, DataCdC0Vo cdData) throws Exception {
		saveOrUpdateLast(sv, controller, rtuAddr, dV1, cdData);
		saveHistory(sv, controller, rtuAddr, dV1, cdData);
	}
	
	private void saveOrUpdateLast(DbSv sv, PrController controller,
			String rtuAddr, DataV1 dV1, DataCdC0Vo cdData) throws Exception {
		// The latest row is looked up by intake id, so each intake keeps one row that is inserted
		// on its first report and overwritten on later ones.
		RmOnHourReportLast po = sv.getRmOnHourReportLast(controller.getIntakeId());
		if (po == null) {
			po = new RmOnHourReportLast();
			po.controllerId = controller==null?null:controller.getId();
			po.intakeId = controller==null?null:controller.getIntakeId();
			po.rtuAddr = rtuAddr;
			po.valueFrom(dV1, cdData);
			sv.saveRmOnHourReportLast(po);	
			// The check uses the loss amount that valueFrom has just filled from the report; with
			// a threshold of 5, a loss of 5.0 raises the alarm and 4.9 does not.
			if(po.lossAmount>=ServerProperties.intakeAlarmLossMinValue){
				sendMessage(controller,po.lossAmount);
			}
		} else {
			po.controllerId = controller==null?null:controller.getId();
			po.intakeId = controller==null?null:controller.getIntakeId();
			po.valueFrom(dV1, cdData);
			sv.updateRmOnHourReportLast(po);
			if(po.lossAmount>=ServerProperties.intakeAlarmLossMinValue){
				sendMessage(controller,po.lossAmount);
			}
		}
	}
	
	private void saveHistory(DbSv sv, PrController controller, String rtuAddr, DataV1 dV1, DataCdC0Vo cdData) throws Exception {
		RmOnHourReportHistory po = new RmOnHourReportHistory();
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV1, cdData);
		sv.saveRmOnHourReportHistory(po);
	}
	
	private void sendMessage(PrController controller,Double lossAmount){
		String ms="取水口“"+controller.getIntakeName()+"”漏水报警，今日漏损量"+lossAmount+"立方米";
		// Caching failures are only logged, so saveHistory still runs after an alarm that could
		// not be queued.
		try {
			SendMsCache.cacheMs(ms);
		} catch (Exception e) {
			log.error("缓存钉钉消息异常：",e);
		}
		
	}
}
