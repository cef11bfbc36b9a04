/*
 * Handles a close-valve report (DataCd85Vo) for one intake. execute first pushes a close message
 * to the message center when both client and controller are known, then doDeal reconciles the
 * per-intake latest open/close record with the history rows. A close either completes the history
 * row whose open time equals the report's start time, or is written as a new history row that the
 * latest record then points to through lastHistoryId. An exact repeat of the stored close is
 * ignored, and any exception is logged.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd85Vo;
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
 * 关阀上报数据处理
 * 
 */
public class TkDealCloseValveReportV202404 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealCloseValveReportV202404.class.getName());
	public static final String taskId = "TkDealCloseValveReportV202404";
	
	@Override
	public void execute(Object data) {
		Data d = (Data)data;
		DataV202404 dV202404 = (DataV202404)d.getSubData();
		Object cdObj = dV202404.subData;
		// Any payload other than DataCd85Vo, including null, is ignored.
		if(cdObj==null || !(cdObj instanceof DataCd85Vo)) {
			return;
		}
		try {
			Object[] objs = getTaskResults("TkPreGenObjsV202404");
			DbSv sv = (DbSv)objs[0];
			PrController controller = (PrController)objs[1];
			// Index 3 of the TkPreGenObjsV202404 results holds the client; like the controller it
			// may be null.
			SeClient clientVo = (SeClient)objs[3];
			// The message is pushed before the database work, so it goes out even when saving
			// later fails.
			toMsCenter(clientVo, controller, d.getRtuAddr(), dV202404, (DataCd85Vo)cdObj);
			doDeal(sv, clientVo, controller, d.getRtuAddr(), dV202404, (DataCd85Vo)cdObj);
		}catch(Exception e) {
			log.error("保存控制器开阀报数据时发生异常",e);
		}
	}
	
	private void toMsCenter(SeClient clientVo,PrController controller,String rtuAddr,DataV202404 dV202404,DataCd85Vo dataCd85Vo) {
		// Without a client or controller no message is sent; the database work still runs.
		if(clientVo==null || controller==null) {
			return;
		}
		MsObj msObj = new MsObj();
		msObj.put("name", "关阀");
		msObj.put("clientId", clientVo.getId());
		msObj.put("clientName", clientVo.getName());
		msObj.put("clientAddress", clientVo.getAddress());
		msObj.put("icCardNo", dataCd85Vo.icCardNo);
		msObj.put("rtuAddr", rtuAddr);
		msObj.put("intakeId", controller.getIntakeId());
		// The frame's own dt, the same value the alarm task stores as receive time.
		msObj.put("dt", dV202404.dt);
		MsCenterUnit.getInstance().pushMs(msObj);
	}
	
	private void doDeal(DbSv sv,SeClient clientVo,PrController controller,String rtuAddr,DataV202404 dV202404,DataCd85Vo dataCd85Vo) throws Exception {
		// One latest record per intake id; with no controller the lookup uses a null id.
		RmOpenCloseValveLast poLast = sv.getRmOpenCloseValveLast(controller==null?null:controller.getIntakeId());
		if(poLast==null) { //新增
			// The history row is saved before the latest record so that its id is already in
			// lastHistoryId when the latest record is first stored.
			poLast = newRmOpenCloseValveLast(clientVo, controller, rtuAddr, dV202404, dataCd85Vo);
			//新增历史数据
			newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, null);
			sv.saveRmOpenCloseValveLast(poLast);
		}else { //更新
			// Repeat check: a report with the same end time, card address and card number as the
			// stored close returns without writing anything, not even the latest record.
			if(poLast.closeDt!=null && poLast.clIcCardAddr!=null && poLast.clIcCardNo!=null
					&& poLast.closeDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd85Vo.endDt))
					&& poLast.clIcCardAddr.equals(dataCd85Vo.icCardAddr)
					&& poLast.clIcCardNo.equals(dataCd85Vo.icCardNo)) {
				return;
			}
			// clType null means the latest record holds no close yet.
			if(poLast.clType==null) { //还没有关阀数据（首次）
				// Neither an open type nor an open time: the close goes into the latest record
				// without clearing, and a new history row is linked.
				if(poLast.opType==null || poLast.openDt==null) { //没有开阀数据
					//新增数据
					updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,false);
					newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, null);
				}else {
					RmOpenCloseValveHistory poHistory = null;
					// Open data exists but has no usable linked history. The last row takes this
					// close with its open values cleared, and a history row is inserted for it.
					if(poLast.lastHistoryId==null) { //新增历史数据
						updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
						newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, true);
					}else { //更新历史数据
						// Looks up the history row the latest record points to, to decide whether
						// this close ends that opening.
						poHistory = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
						if(poHistory==null) { //没有对应的开阀数据，新增历史数据
							updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
							newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, true);
						}else {
							// A linked row without an open time cannot be matched, so the close
							// becomes its own history row.
							if(poHistory.openDt==null) {//新增历史数据
								updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
								newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, true);
							}else if(poHistory.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd85Vo.startDt))) {
								//更新历史数据
								updateCloseValve(clientVo, controller,poLast,poHistory,dV202404,dataCd85Vo,false);
								// An open time equal to the report's startDt means this close ends
								// that opening: the latest record keeps its open values and the
								// same history row takes the close, with no new row.
								sv.updateRmOpenCloseValveHistory(poHistory);
							} else if(poHistory.openDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd85Vo.startDt))) {
								//处理供水报
								dealSupplyReport();
							}else {
								//新增历史数据
								updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
								// The linked opening is earlier than this report's start, so it is
								// another cycle: open values are cleared from the latest record
								// and a new row is inserted.
								newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, true);
							}
						}
					}
				}
			}else {
				// A close is already stored but there is no open type: open values are cleared and
				// a new history row is linked.
				if(poLast.opType==null) {
					//更新
					updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
					//新增历史数据
					newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, null);
				}else {//有开阀数据
					// Only a changed close time is processed; a report with the stored end time
					// but another card skips every branch, and the unchanged latest record is just
					// written back.
					if(poLast.closeDt==null || !poLast.closeDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd85Vo.endDt))) {
						if(poLast.closeDt!=null && poLast.closeDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd85Vo.endDt))) {
							//处理供水报
							dealSupplyReport();
						}else { //更新，并更新或新增关对应开阀的历史数据
							RmOpenCloseValveHistory poHistory = null;
							if(poLast.lastHistoryId==null) { //更新
								updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
								//新增历史数据
								newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, null);
							}else {
								poHistory = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
								if(poHistory==null) { //没有对应的开阀数据，更新并新增历史数据
									updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
									//新增历史数据
									newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, null);
								}else if(poHistory.openDt!=null && poHistory.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd85Vo.startDt))) { //更新关阀和历史数据
									// Matching open time: the close fills the latest record
									// without clearing and updates that history row in place.
									updateCloseValve(clientVo, controller,poLast,poHistory,dV202404,dataCd85Vo,false);
									//更新历史数据
									sv.updateRmOpenCloseValveHistory(poHistory);
								}else { //更新并新增历史数据
									// The linked row belongs to another opening or has no open
									// time, so a new history row is inserted.
									updateCloseValve(clientVo, controller,poLast,null,dV202404,dataCd85Vo,true);
									//新增历史数据
									newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV202404, dataCd85Vo, poLast, null);
								}
							}
						}
					}
				}
			}
			// Reached by every non-repeat path for an existing record, after any history writes.
			sv.updateRmOpenCloseValveLast(poLast);
		}
	}
	/**
	 * 处理供水报
	 */
	private void dealSupplyReport() {
	}
	
	/**
	 * Saves the history row, then points lastHistoryId at its id as read after the save. Only an
	 * explicit true clears the open values of the latest record; null and false leave them.
	 */
	private void newHistoryDataDeal(DbSv sv,SeClient clientVo,PrController controller,String rtuAddr,DataV202404 dV202404,DataCd85Vo dataCd85Vo,RmOpenCloseValveLast poLast,Boolean clearLastOpenValue) throws Exception {
		RmOpenCloseValveHistory poHistory = newRmOpenCloseValveHistory(clientVo, controller, rtuAddr, dV202404, dataCd85Vo);
		sv.saveRmOpenCloseValveHistory(poHistory);
		poLast.lastHistoryId = poHistory==null?null:poHistory.id;
		if(clearLastOpenValue!=null && clearLastOpenValue) {
			poLast.clearOpenValue();
		}
	}
	
	/**
	 * Builds the first latest record: ids from client and controller, the rest filled from the
	 * frame and report by valueFrom85.
	 */
	private RmOpenCloseValveLast newRmOpenCloseValveLast(SeClient clientVo,PrController controller,String rtuAddr,DataV202404 dV202404,DataCd85Vo dataCd85Vo) throws Exception {
		RmOpenCloseValveLast po = new RmOpenCloseValveLast();
		po.clientId  = clientVo==null?null:clientVo.getId();
		po.clientName = clientVo==null?null:clientVo.getName();
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom85(dV202404,dataCd85Vo);
		return po;
	}
	
	/**
	 * Same construction as the latest record, for a history row.
	 */
	private RmOpenCloseValveHistory newRmOpenCloseValveHistory(SeClient clientVo,PrController controller,String rtuAddr,DataV202404 dV202404,DataCd85Vo dataCd85Vo) throws Exception {
		RmOpenCloseValveHistory po = new RmOpenCloseValveHistory();
		po.clientId  = clientVo==null?null:clientVo.getId();
		po.clientName = clientVo==null?null:clientVo.getName();
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom85(dV202404,dataCd85Vo);
		return po;
	}
	
	/**
	 * Refreshes client and controller ids and applies the report to the latest record, clearing
	 * its open values when asked. A history row, when passed, gets the same ids and report values
	 * but never has its open values cleared.
	 */
	private void updateCloseValve(SeClient clientVo,PrController controller,RmOpenCloseValveLast poLast,RmOpenCloseValveHistory poHistory,DataV202404 dV202404,DataCd85Vo dataCd85Vo,boolean clearLastOpenValue) throws Exception {
		poLast.clientId  = clientVo==null?null:clientVo.getId();
		poLast.clientName = clientVo==null?null:clientVo.getName();
		poLast.controllerId = controller==null?null:controller.getId();
		poLast.intakeId = controller==null?null:controller.getIntakeId();
		poLast.updateFrom(dV202404, dataCd85Vo, clearLastOpenValue);
		if(poHistory!=null) {
			poHistory.clientId  = clientVo==null?null:clientVo.getId();
			poHistory.clientName = clientVo==null?null:clientVo.getName();
			poHistory.controllerId = controller==null?null:controller.getId();
			poHistory.intakeId = controller==null?null:controller.getIntakeId();
			poHistory.updateFrom(dV202404, dataCd85Vo, false);
		}
	}
	
}
