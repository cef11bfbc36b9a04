/*
 * Records timed reports (a DataCdC0Vo payload) for each intake in two tables. saveOrUpdateLast
 * inserts or refreshes the single RmOnHourReportLast row for the intake, and then saveHistory
 * always appends an RmOnHourReportHistory row. When the reported loss reaches
 * ServerProperties.intakeAlarmLossMinValue, a text alarm is queued through SendMsCache. Exceptions
 * from either step are logged by execute and stop the rest of that report's handling.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCdC0Vo;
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
 * 处理控制器定点上报数据
 */
public class TkDealOnHourReportV2 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealOnHourReportV2.class.getName());
	/**处理控制器定点上报*/
	public final static String taskId = "TkDealOnHourReportV2";

	/**
	 * @param data Data
	 */
	@Override
	public void execute(Object data) {
		Data d = (Data) data;
		DataV2 dV2 = (DataV2) d.getSubData();
		Object cdObj = dV2.subData;
		if(cdObj !=null && cdObj instanceof DataCdC0Vo) {
			// Slot 0 of the TkPreGenObjsV2 results is the DbSv and slot 1 is the controller.
			Object[] objs = getTaskResults("TkPreGenObjsV2");
			DbSv sv = (DbSv)objs[0];
			PrController controller = (PrController)objs[1];
			try {
				doDeal(sv, controller, d.getRtuAddr(), dV2, (DataCdC0Vo)cdObj);
			}catch(Exception e) {
				log.error("保存控制器定点上报数据时发生异常", e);
			}
		}
	}
	/**
	 * @param sv DbSv
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param cdData DataCdC0Vo
	 * @throws Exception 
	 */
	private void doDeal(DbSv sv, PrController controller, String rtuAddr, DataV2 dV2, DataCdC0Vo cdData) throws Exception {
		// The last row is written before the history row. An exception in the first step means no
		// history row is written.
		saveOrUpdateLast(sv, controller, rtuAddr, dV2, cdData);
		saveHistory(sv, controller, rtuAddr, dV2, cdData);
	}
	
	/**
	 * @param sv DbSv
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param cdData DataCdC0Vo
	 * @throws Exception 
	 */
	private void saveOrUpdateLast(DbSv sv, PrController controller, String rtuAddr, DataV2 dV2, DataCdC0Vo cdData) throws Exception {
		// Looks up the last row by intake id.
		RmOnHourReportLast po = sv.getRmOnHourReportLast(controller.getIntakeId());
		
		if(po == null ) {
			po = new RmOnHourReportLast();
			po.controllerId = controller == null ? null : controller.getId();
			po.intakeId = controller == null ? null : controller.getIntakeId();
			po.rtuAddr = rtuAddr;
			po.valueFrom(dV2, cdData);
			sv.saveRmOnHourReportLast(po);
			// The threshold is inclusive: with a minimum of 5.0, a lossAmount of exactly 5.0 sends
			// the alarm. The check runs after the save, so it uses the value that valueFrom
			// stored.
			if(po.lossAmount >= ServerProperties.intakeAlarmLossMinValue) {
				sendMessage(controller, po.lossAmount);
			}
		}else {
			// An existing row gets fresh controller and intake ids. rtuAddr is not reassigned
			// here.
			po.controllerId = controller == null ? null : controller.getId();
			po.intakeId = controller == null ? null : controller.getIntakeId();
			po.valueFrom(dV2, cdData);
			sv.updateRmOnHourReportLast(po);
			if(po.lossAmount >= ServerProperties.intakeAlarmLossMinValue) {
				sendMessage(controller, po.lossAmount);
			}
		}
	}
	
	/**
	 * @param sv DbSv
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param cdData DataCdC0Vo
	 * @throws Exception 
	 */
	private void saveHistory(DbSv sv, PrController controller, String rtuAddr, DataV2 dV2, DataCdC0Vo cdData) throws Exception {
		// A new history row is added for every report, with no duplicate check.
		RmOnHourReportHistory po = new RmOnHourReportHistory();
		po.controllerId = controller == null ? null : controller.getId();
		po.intakeId = controller == null ? null : controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV2, cdData);
		sv.saveRmOnHourReportHistory(po);
	}
	
	/**
	 * The message includes the intake name and the loss in cubic metres. Caching errors are logged
	 * and swallowed, so an alarm failure does not stop the save.
	 */
	private void sendMessage(PrController controller, Double lossAmount) {
		String ms = "取水口“" +controller.getIntakeName()+ "”漏水报警，今日漏损量" +lossAmount+ "立方米";
		try {
			SendMsCache.cacheMs(ms);
		} catch (Exception e) {
			log.error("缓存钉钉消息异常：", e);
		}
	}
}
