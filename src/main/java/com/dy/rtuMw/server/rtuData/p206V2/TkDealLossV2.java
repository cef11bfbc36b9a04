/*
 * Stores per-intake daily leak-loss figures from a protocol V2 upload whose payload is a
 * DataCdC0Vo. Each intake has one RmLossDayLast row and a series of RmLossDay rows, one per day,
 * and the last row points at its current day row through lastHistoryId. execute takes the DbSv and
 * the controller from the TkPreGenObjsV2 results and calls doDeal, which chooses between three
 * paths: first record, same-day refresh, or a new day. Any exception is logged and not rethrown.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCdC0Vo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmLossDay;
import com.dy.pipIrrGlobal.pojoRm.RmLossDayLast;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理取水口漏损统计数据
 */
public class TkDealLossV2 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealLossV2.class.getName());
	/**漏损统计数据*/
	public final static String taskId = "TkDealLossV2";
	/**
	 * @param data Data
	 */
	@Override
	public void execute(Object data) {
		Data d = (Data) data;
		DataV2 dV2 = (DataV2) d.getSubData();
		Object cdObj = dV2.subData;
		if(cdObj !=null && cdObj instanceof DataCdC0Vo) {
			// Slot 0 of the TkPreGenObjsV2 results is used as the DbSv and slot 1 as the
			// PrController.
			Object[] objs = getTaskResults("TkPreGenObjsV2");
			DbSv sv = (DbSv)objs[0];
			PrController controller = (PrController)objs[1];
			try {
				doDeal(sv, controller, d.getRtuAddr(), dV2, (DataCdC0Vo)cdObj);
			}catch(Exception e) {
				log.error("保存取水口漏损统计数据时发生异常", e);
			}
		}
	}
	/**
	 * @param sv DbSv
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param dataCdC0Vo DataCdC0Vo
	 * @throws Exception 
	 */
	private void doDeal(DbSv sv, PrController controller, String rtuAddr, DataV2 dV2, DataCdC0Vo dataCdC0Vo) throws Exception {
		// The two dates are compared as yyyy-MM-dd strings. If the controller was operated at
		// 08:30 and the report arrives at 20:00 on the same day, a loss of 0 is stored.
		Date operateDt = controller.getOperateDt();
		if(operateDt != null) {
			String operateDtStr = DateTime.yyyy_MM_dd(operateDt);
			if(operateDtStr.equals(DateTime.yyyy_MM_dd())){
				//如果校准时间为当天，使用0为漏损量
				dataCdC0Vo.lossAmount = 0D;
			}
		}
		// The last row is found by intake id, not by RTU address.
		RmLossDayLast poLast = sv.getRmLossLast(controller.getIntakeId());
		
		// The history row is saved first, so its id can be copied into poLast.lastHistoryId before
		// the last row itself is saved.
		if(poLast == null ) {
			//当前取水口不存在上次流损记录，生成一条并入库
			poLast = newRmLossLast(controller, rtuAddr, dV2, dataCdC0Vo);
			
			newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV2, dataCdC0Vo, poLast);
			
			sv.saveRmLossLast(poLast);
		}else {
			// When the RTU clock time equals the stored dtRtu, the report is a repeat and both
			// date branches are skipped.
			if( !DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt).equals(poLast.dtRtu) ){
				RmLossDay poHistory = null;
				if(poLast.lastHistoryId !=null ){
					poHistory  = sv.getRmLossHistory(poLast.lastHistoryId);
				}
				//不存在历史数据，添加历史数据对象，以免后面空指针异常
				if(poHistory == null && DateTime.dateFrom_yyyy_MM_dd1(dV2.dt).equals(poLast.dt)) {
					poHistory = newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV2, dataCdC0Vo, poLast);
				}

				// For a same-day report, the loss and both timestamps are overwritten on the last
				// row and on its linked day row, while poLast.dt stays unchanged.
				if(DateTime.dateFrom_yyyy_MM_dd1(dV2.dt).equals(poLast.dt)){
					//更新RmLossHistory和RmLossLast
					poLast.lossAmount = dataCdC0Vo.lossAmount;
					poLast.dtLast     = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
					poLast.dtRtu      = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt);
					sv.updateRmLossLast(poLast);
	
					poHistory.lossAmount = dataCdC0Vo.lossAmount;
					poHistory.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
					poHistory.dtRtu      = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt);
					sv.updateRmLossHistory(poHistory);
				}else if(DateTime.dateFrom_yyyy_MM_dd1(dV2.dt).after(poLast.dt)){
					poLast.lossAmount = dataCdC0Vo.lossAmount;
					poLast.dt         = DateTime.dateFrom_yyyy_MM_dd1(dV2.dt);
					poLast.dtLast     = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
					poLast.dtRtu      = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt);
					
					// The new day row is saved before the last row is updated, so the update
					// stores the new lastHistoryId.
					newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV2, dataCdC0Vo, poLast);
					
					sv.updateRmLossLast(poLast);
				}
			}
			// This update runs for every existing last row, including repeats and reports for
			// earlier days.
			sv.updateRmLossLast(poLast);
		}
	}
	
	/**
	 * 新建一条RmLossDayLast
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param cdData DataCdC0Vo
	 * @return RmLossDayLast
	 * @throws Exception 
	 */
	private RmLossDayLast newRmLossLast(PrController controller, String rtuAddr, DataV2 dV2, DataCdC0Vo cdData) throws Exception {
		// The id fields become null when no controller is given. valueFrom fills the remaining
		// fields from the frame and the payload.
		RmLossDayLast po = new RmLossDayLast();
		po.controllerId = controller == null ? null : controller.getId();
		po.intakeId = controller == null ? null : controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV2, cdData);
		return po;
	}
	/**
	 * 新建一条RmLossDay
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param cdData DataCdC0Vo
	 * @return RmLossDay
	 * @throws Exception 
	 */
	private RmLossDay newRmLossHistory(PrController controller, String rtuAddr, DataV2 dV2, DataCdC0Vo cdData) throws Exception {
		// Fills the fields the same way as newRmLossLast, but for a day row.
		RmLossDay po = new RmLossDay();
		po.controllerId = controller == null ? null : controller.getId();
		po.intakeId = controller == null ? null : controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV2, cdData);
		return po;
	}

	/**
	 * Builds and saves a day row, then links poLast to it. The caller saves poLast afterwards. The
	 * row is returned so the same-day path can update it at once.
	 */
	private RmLossDay newAndSaveHistoryDataDeal(DbSv sv, PrController controller, String rtuAddr, DataV2 dV2, DataCdC0Vo dataCdC0Vo, RmLossDayLast poLast) throws Exception {
		RmLossDay poHistory = newRmLossHistory(controller, rtuAddr, dV2, dataCdC0Vo);
		
		sv.saveRmLossHistory(poHistory);

		poLast.lastHistoryId = poHistory == null ? null : poHistory.id;

		return poHistory;
	}
}
