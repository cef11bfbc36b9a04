/*
 * Handles valve-open reports (DataCd83OpenVo). execute first pushes an "open valve" message to
 * MsCenterUnit when both a client and a controller are known. It then calls doDeal, which
 * reconciles the intake's single RmOpenCloseValveLast row with the report and appends
 * RmOpenCloseValveHistory rows, linking the newest one through lastHistoryId. poLast is changed in
 * place by the helper methods and saved once at the end of doDeal. Any exception is logged.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83OpenVo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveHistory;
import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveLast;
import com.dy.pipIrrGlobal.pojoSe.SeClient;
import com.dy.rtuMw.server.msCenter.MsCenterUnit;
import com.dy.rtuMw.server.msCenter.MsObj;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理控制器开阀上报数据
 */
public class TkDealOpenValveReportV2 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealOpenValveReportV2.class.getName());
	/**处理控制器开阀上报*/
	public final static String taskId = "TkDealOpenValveReportV2";

	/**
	 * @param data Data
	 */
	@Override
	public void execute(Object data) {
		Data d = (Data) data;
		DataV2 dV2 = (DataV2) d.getSubData();
		Object cdObj = dV2.subData;
		if(cdObj !=null && cdObj instanceof DataCd83OpenVo) {
			Object[] objs = getTaskResults("TkPreGenObjsV2");
			DbSv sv = (DbSv)objs[0];
			PrController controller = (PrController)objs[1];
			// Slot 3 of the TkPreGenObjsV2 results holds the controller's client and may be null.
			SeClient clientVo = (SeClient) objs[3];
			try {
				// The message is pushed before doDeal runs, so a report that doDeal ignores as a
				// repeat still produces a message.
				toMsCenter(clientVo, controller, d.getRtuAddr(), dV2, (DataCd83OpenVo)cdObj);
				doDeal(sv, clientVo, controller, d.getRtuAddr(), dV2, (DataCd83OpenVo)cdObj);
			}catch(Exception e) {
				log.error("保存控制器开阀上报时发生异常", e);
			}
		}
	}

	/**
	 * @param clientVo SeClient
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param dataCd83OpenVo DataCd83OpenVo
	 */
	private void toMsCenter(SeClient clientVo, PrController controller, String rtuAddr, DataV2 dV2, DataCd83OpenVo dataCd83OpenVo) {
		//如果控制器没有绑定客户，不推送消息
		if(clientVo!=null && controller!=null) {
			// The message carries the client identity, the card number, the RTU address, the
			// intake id and the frame time.
			MsObj msObj = new MsObj();
			msObj.put("name", "开阀");
			msObj.put("clientId", clientVo.getId());
			msObj.put("clientName", clientVo.getName());
			msObj.put("clientAddress", clientVo.getAddress());
			msObj.put("icCardNo", dataCd83OpenVo.icCardNo);
			msObj.put("rtuAddr", rtuAddr);
			msObj.put("intakeId", controller.getIntakeId());
			msObj.put("dt", dV2.dt);
			MsCenterUnit.getInstance().pushMs(msObj);
		}
	}

	/**
	 * @param sv DbSv
	 * @param clientVo SeClient
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param dataCd83OpenVo DataCd83OpenVo
	 * @throws Exception 
	 */
	private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV2 dV2, DataCd83OpenVo dataCd83OpenVo) throws Exception {
		// The last row is keyed by intake id.
		RmOpenCloseValveLast poLast = sv.getRmOpenCloseValveLast(controller.getIntakeId());
		
		// As in the loss task, the history row is saved first, so its id is stored in poLast
		// before the insert.
		if(poLast == null ) {
			//当前取水口不存在上次开关阀记录，生成一条并入库
			poLast = newRmOpenCloseValveLast(clientVo, controller, rtuAddr, dV2, dataCd83OpenVo);
			
			newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83OpenVo, poLast);
			
			sv.saveRmOpenCloseValveLast(poLast);
		}else {
			//开阀时间、卡地址、卡号都与上次记录相同，为重复上报，不处理
			if(poLast.openDt != null 
					&& poLast.opIcCardAddr != null
					&& poLast.opIcCardNo != null
					&& poLast.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))
					&& poLast.opIcCardAddr.equals(dataCd83OpenVo.icCardAddr)
					&& poLast.opIcCardNo.equals(dataCd83OpenVo.icCardNo)
				) {
				// Returning here also skips the final update, so nothing is written for a repeat.
				return;
			}
		
			// A set opType means the last record is an open. For example, if the stored openDt is
			// 10:00, a report at 09:00 is handled as a back-filled report, while a report at 11:00
			// becomes a new open.
			if(poLast.opType != null){
				//上次记录为开阀，开阀时间不同时处理
				if(poLast.openDt == null
						|| !poLast.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))){
					//上报的开阀时间早于上次开阀时间，按补报处理
					if(poLast.openDt != null
							&& poLast.openDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))){
						// On this path poLast gets no new data and no history row is added, but
						// poLast is still saved at the end.
						dealSupplyReport();
					}else{
						// Passes true for clearLastCloseValve. No history row is passed because a
						// new one is created next.
						updateOpenValve(clientVo, controller, poLast, null, dV2, dataCd83OpenVo, true);

						newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83OpenVo, poLast);
					}
				}
			}else if(poLast.clType != null){
				//上次记录为关阀
				if(poLast.clOpenDt != null
						&& poLast.clOpenDt.before(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))){
					//新的一次开阀
					updateOpenValve(clientVo, controller, poLast, null, dV2, dataCd83OpenVo, true);

					newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83OpenVo, poLast);
				} else if(poLast.clOpenDt != null
						&& poLast.clOpenDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))){
					//上报的开阀时间早于上次关阀记录中的开阀时间，按补报处理
					dealSupplyReport();
				}else{
					//开阀时间相同，更新上次记录及对应的历史记录
					RmOpenCloseValveHistory poHistory = null;
					// When the open times are equal, the linked history row, if any, is updated in
					// place rather than adding a new one. false keeps the close data.
					if(poLast.lastHistoryId !=null ){
						poHistory  = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
					}

					updateOpenValve(clientVo, controller, poLast, poHistory, dV2, dataCd83OpenVo, false);

					if(poHistory != null){
						sv.updateRmOpenCloseValveHistory(poHistory);
					}
				}
			}else{
				// When neither opType nor clType is set, the report is treated as a fresh open.
				updateOpenValve(clientVo, controller, poLast, null, dV2, dataCd83OpenVo, true);
				newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83OpenVo, poLast);
			}

			// Saves poLast on every path that did not return as a repeat.
			sv.updateRmOpenCloseValveLast(poLast);
		}
	}

	private void dealSupplyReport(){
	}
	
	/**
	 * Creates and saves a history row, then points poLast at its id. The caller saves poLast
	 * later.
	 */
	private void newHistoryDataDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV2 dV2, DataCd83OpenVo dataCd83OpenVo, RmOpenCloseValveLast poLast) throws Exception {
		RmOpenCloseValveHistory poHistory = newRmOpenCloseValveHistory(clientVo, controller, rtuAddr, dV2, dataCd83OpenVo);

		sv.saveRmOpenCloseValveHistory(poHistory);

		poLast.lastHistoryId = poHistory == null ? null : poHistory.id;
	}
	
	/**
	 * 新建一条RmOpenCloseValveLast
	 * @param clientVo SeClient
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param dataCd83OpenVo DataCd83OpenVo
	 * @return RmOpenCloseValveLast
	 * @throws Exception 
	 */
	private RmOpenCloseValveLast newRmOpenCloseValveLast(SeClient clientVo, PrController controller, String rtuAddr, DataV2 dV2, DataCd83OpenVo dataCd83OpenVo) throws Exception {
		// The client and controller fields become null when the client or controller is missing.
		// The rest is copied by valueFrom.
		RmOpenCloseValveLast po = new RmOpenCloseValveLast();
		po.clientId = clientVo == null ? null : clientVo.getId();
		po.clientName = clientVo == null ? null : clientVo.getName();
		po.controllerId = controller == null ? null : controller.getId();
		po.intakeId = controller == null ? null : controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV2, dataCd83OpenVo);
		return po;
	}
	
	/**
	 * 新建一条RmOpenCloseValveHistory
	 * @param clientVo SeClient
	 * @param controller PrController
	 * @param rtuAddr String
	 * @param dV2 DataV2
	 * @param dataCd83OpenVo DataCd83OpenVo
	 * @return RmOpenCloseValveHistory
	 * @throws Exception 
	 */
	private RmOpenCloseValveHistory newRmOpenCloseValveHistory(SeClient clientVo, PrController controller, String rtuAddr, DataV2 dV2, DataCd83OpenVo dataCd83OpenVo) throws Exception {
		// Fills the fields the same way as newRmOpenCloseValveLast, but for a history row.
		RmOpenCloseValveHistory po = new RmOpenCloseValveHistory();
		po.clientId = clientVo == null ? null : clientVo.getId();
		po.clientName = clientVo == null ? null : clientVo.getName();
		po.controllerId = controller == null ? null : controller.getId();
		po.intakeId = controller == null ? null : controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV2, dataCd83OpenVo);
		return po;
	}
	
	/**
	 * @param poLast RmOpenCloseValveLast
	 * @param dV2 DataV2
	 * @param dataCd83OpenVo DataCd83OpenVo
	 * @throws Exception 
	 */
	private void updateOpenValve(SeClient clientVo, PrController controller, RmOpenCloseValveLast poLast, RmOpenCloseValveHistory poHistory, DataV2 dV2, DataCd83OpenVo dataCd83OpenVo, boolean clearLastCloseValve) throws Exception {
		// Refreshes the ids on poLast from the current client and controller and applies the
		// report with the given flag. A history row, if passed, is always updated with false.
		poLast.clientId   = clientVo == null ? null : clientVo.getId();
		poLast.clientName = clientVo == null ? null : clientVo.getName();
		poLast.controllerId = controller == null ? null : controller.getId();
		poLast.intakeId = controller == null ? null : controller.getIntakeId();
		poLast.updateFrom(dV2, dataCd83OpenVo, clearLastCloseValve);

		if(poHistory != null) {
			poHistory.clientId   = clientVo == null ? null : clientVo.getId();
			poHistory.clientName = clientVo == null ? null : clientVo.getName();
			poHistory.controllerId = controller == null ? null : controller.getId();
			poHistory.intakeId = controller == null ? null : controller.getIntakeId();
			poHistory.updateFrom(dV2, dataCd83OpenVo, false);
		}
	}
}
