/*
 * Handles a valve-open report. For a DataCd83OpenVo payload it pushes an open event to
 * MsCenterUnit, then reconciles the intake's latest open/close row with the report. A report
 * matching that row's open time, card address and card number is dropped. Otherwise the row's open
 * and close fields decide whether to refresh it and add a history row, amend the history row it
 * points to, or route the report to dealSupplyReport. lastHistoryId links the latest row to the
 * history row of its current open.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83OpenVo;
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
 * 开阀上报处理
 */
public class TkDealOpenValveReport extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealOpenValveReport.class.getName());
	public static final String taskId = "TkDealOpenValveReport";

	
	@Override
	public void execute(Object data) {
		Data d = (Data)data;
		DataV1 dV1 = (DataV1)d.getSubData();
		Object cdObj = dV1.subData;
		if (cdObj == null || !(cdObj instanceof DataCd83OpenVo)) {
			return;
		}
		
		// Slots 0, 1 and 3 of the TkPreGenObjs results hold the DbSv, PrController and SeClient.
		Object[] objs = this.getTaskResults("TkPreGenObjs");
		DbSv sv = (DbSv) objs[0];
		PrController controller = (PrController) objs[1];
		SeClient clientVo = (SeClient) objs[3];
		try {
			// The event is pushed before any database work, so it goes out even if saving later
			// fails; an exception from either step is only logged.
			toMsCenter(clientVo, controller, d.getRtuAddr(), dV1, (DataCd83OpenVo)cdObj);
			doDeal(sv, clientVo, controller, d.getRtuAddr(), dV1, (DataCd83OpenVo)cdObj);			
		} catch (Exception e) {
			log.error("保存控制器开阀上报时发生异常", e);
		}

	}
	
	private void toMsCenter(SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83OpenVo dataCd83OpenVo) {
		if (clientVo == null || controller == null) return;
		MsObj msObj = new MsObj();
		msObj.put("name", "开阀");
		msObj.put("clientId", clientVo.getId());
		msObj.put("clientName", clientVo.getName());
		msObj.put("clientAddress", clientVo.getAddress());
		msObj.put("icCardNo", dataCd83OpenVo.icCardNo);
		msObj.put("rtuAddr", rtuAddr);
		msObj.put("intakeId", controller.getIntakeId());
		msObj.put("dt", dV1.dt);
		MsCenterUnit.getInstance().pushMs(msObj);
	}
	
	private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83OpenVo dataCd83OpenVo) throws Exception {
		final RmOpenCloseValveLast poLast = sv.getRmOpenCloseValveLast(controller.getIntakeId());
		
		// First open for this intake: the history row is saved first, so its id is already in
		// lastHistoryId when the latest row is inserted.
		if (poLast == null) {
			RmOpenCloseValveLast poLastNew = newRmOpenCloseValveLast(clientVo, controller, rtuAddr, dV1, dataCd83OpenVo);
			newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83OpenVo, poLastNew);
			sv.saveRmOpenCloseValveLast(poLastNew);
		} else {
			// 当前最新开阀上报数据,已经存在,重复的报果忽略
			if (poLast.openDt != null && poLast.opIcCardAddr != null && poLast.opIcCardNo != null
					&& poLast.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt)) 
					&& poLast.opIcCardAddr.equals(dataCd83OpenVo.icCardAddr)
					&& poLast.opIcCardNo.equals(dataCd83OpenVo.icCardNo)){
				// A repeat needs all three stored fields to be non-null and equal to the report's,
				// with the report's openDt text parsed to a Date before comparing; nothing is
				// written for a repeat.
				return;
			}
			
			// 阀门是打开状态,之前上报过开阀,没有上报过关阀操作
			if (poLast.opType != null) {
				// 两个开阀时间是否一致，不一致时间如何处理？？？
				if (poLast.openDt == null || !poLast.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))) {
					// 当前最新开阀上报数据的时间 早于已经存在的最新开阀上报数据的时间,补录
					if (poLast.openDt != null && poLast.openDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))) {
						// A report older than the stored open, for example stored 10:00 against
						// reported 09:30, goes to dealSupplyReport instead of overwriting the
						// newer open.
						dealSupplyReport();
					} else { // 新到达上报开阀数据的时间 晚于已经存在的最新开阀上报数据的时间,数据有效,直接更新
						// A later report, or one arriving when the stored open time is null, is
						// applied with clearLastCloseValve set to true and gets its own history
						// row.
						updateOpenValve(clientVo, controller, poLast, null, dV1, dataCd83OpenVo, true);// 同时也要在History表中存数据
						newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83OpenVo, poLast);
					}
				}
			// 阀门是关闭状态,之前上报过开阀,也上报过关阀操作
			} else if (poLast.clType != null) {
				// 之前上报的最新是关阀数据, 新到的上报数据时间大于之前上报关阀的时间,数据有效,作为启动上报处理
				if (poLast.clOpenDt != null && poLast.clOpenDt.before(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))) {
					// clOpenDt holds the open time of the closed cycle, so a report opening after
					// it starts a new cycle and is handled like a later open above.
					updateOpenValve(clientVo, controller, poLast, null, dV1, dataCd83OpenVo, true);// 同时也要在History表中存数据
					newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83OpenVo, poLast);
				// 之前上的最新是关阀,新的上报的时间小于关
				} else if (poLast.clOpenDt != null && poLast.clOpenDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83OpenVo.openDt))) {
					dealSupplyReport();
				} else {
					// Reached when clOpenDt is null or equals the report's open time. The latest
					// row and its linked history row are updated in place with clearLastCloseValve
					// false, and no new history row is added.
					RmOpenCloseValveHistory poHistory = null;
					if (poLast.lastHistoryId != null) {
						poHistory = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
					}
					updateOpenValve(clientVo, controller, poLast, poHistory, dV1, dataCd83OpenVo, false);
					if (poHistory != null) {
						sv.updateRmOpenCloseValveHistory(poHistory);
					}
				}
			} else { // 更新数据操作
				// Neither opType nor clType is set, so the report is taken as a new open with its
				// own history row.
				updateOpenValve(clientVo, controller, poLast, null, dV1, dataCd83OpenVo, true);// 同时也要在History表中存数据
				newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83OpenVo, poLast);
			}
			// Every path past the repeat check writes poLast back, including paths that leave it
			// unchanged, such as an equal open time with a different card.
			sv.updateRmOpenCloseValveLast(poLast);
		}
	}
	
	private void dealSupplyReport() {
		
	}
	
	/**
	 * Saves a new history row built from the report and points poLast.lastHistoryId at it; the
	 * caller still has to persist poLast.
	 */
	private void newHistoryDataDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83OpenVo dataCd83OpenVo, RmOpenCloseValveLast poLast) throws Exception {
		RmOpenCloseValveHistory poHistory = newRmOpenCloseValveHistory(clientVo, controller, rtuAddr, dV1, dataCd83OpenVo);
		sv.saveRmOpenCloseValveHistory(poHistory);
		poLast.lastHistoryId = poHistory == null?null:poHistory.id;
	}
	
	private RmOpenCloseValveLast newRmOpenCloseValveLast(SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83OpenVo dataCd83OpenVo) throws Exception {
		RmOpenCloseValveLast po = new RmOpenCloseValveLast();
		po.clientId = clientVo==null?null:clientVo.getId();
		po.clientName = clientVo==null?null:clientVo.getName();
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV1, dataCd83OpenVo);
		return po;
	}
	
	private RmOpenCloseValveHistory newRmOpenCloseValveHistory(SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83OpenVo dataCd83OpenVo) throws Exception {
		RmOpenCloseValveHistory po = new RmOpenCloseValveHistory();
		po.clientId = clientVo==null?null:clientVo.getId();
		po.clientName = clientVo==null?null:clientVo.getName();
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV1, dataCd83OpenVo);
		return po;
	}
	
	/**
	 * 更新last数据 和 History数据
	 */
	private void updateOpenValve(SeClient clientVo, PrController controller, RmOpenCloseValveLast poLast, RmOpenCloseValveHistory poHistory, DataV1 dV1, DataCd83OpenVo dataCd83OpenVo, boolean clearLastCloseValve) throws Exception {
		poLast.clientId = clientVo==null?null:clientVo.getId();
		poLast.clientName = clientVo==null?null:clientVo.getName();
		poLast.controllerId = controller==null?null:controller.getId();
		poLast.intakeId = controller==null?null:controller.getIntakeId();
		// The clearLastCloseValve flag reaches only the latest row; the history row is always
		// updated with false.
		poLast.updateFrom(dV1, dataCd83OpenVo, clearLastCloseValve);
		if (poHistory != null) {
			poHistory.clientId = clientVo==null?null:clientVo.getId();
			poHistory.clientName = clientVo==null?null:clientVo.getName();
			poHistory.controllerId = controller==null?null:controller.getId();
			poHistory.intakeId = controller==null?null:controller.getIntakeId();
			poHistory.updateFrom(dV1, dataCd83OpenVo, false);
		}
	}
}
