/*
 * Handles open-valve reports (DataCd84Vo) from a controller in two steps. First it pushes an
 * open-valve message to the message centre. Then doDeal reconciles the report with the intake's
 * single last open/close record and its history rows. The store, controller and client come from
 * the TkPreGenObjsV202404 results at indexes 0, 1 and 3. doDeal drops a repeat of the stored open,
 * picks a path by whether the last record shows an open, a close or neither, and writes the record
 * back. Any exception from either step is logged and not rethrown.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd84Vo;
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
 * 开闭阀报数据
 */
public class TkDealOpenValveReportV202404 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkDealOpenValveReportV202404.class.getName());

	public static final String taskId="TkDealOpenValveReportV202404";
	
	@Override
	public void execute(Object data) {
		Data d=(Data) data;
		DataV202404 dV202404=(DataV202404) d.getSubData();
		Object cdObj=dV202404.subData;
		// A null or non-84 sub-data is not an open-valve report, so this task ignores it.
		if(cdObj==null||!(cdObj instanceof DataCd84Vo)) {
			return;
		}
		try {
			Object[] objs=this.getTaskResults("TkPreGenObjsV202404");
			DbSv sv=(DbSv) objs[0];
			PrController controller=(PrController) objs[1];
			SeClient clientVo = (SeClient)objs[3];
			
			// The message is pushed before doDeal runs, so a report that doDeal later drops as a
			// repeat still produces a message.
			toMsCenter(clientVo, controller, d.getRtuAddr(),dV202404,(DataCd84Vo) cdObj);
			doDeal(sv,clientVo,controller,d.getRtuAddr(),dV202404,(DataCd84Vo) cdObj);
		}catch(Exception e) {
			log.error("保存控制器开阀报数据时发生异常",e);
		}
	}

	private void toMsCenter(SeClient clientVo, PrController controller, String rtuAddr,
			DataV202404 dataV202404, DataCd84Vo dataCd84Vo) {
    	// No message is built unless both a client and a controller are present; the message
    	// carries the card number and the report's dt.
    	if(clientVo==null||controller==null) {
    		return;
    	}
    	MsObj msObj=new MsObj();
		msObj.put("name", "开阀");
		msObj.put("clientId", clientVo.getId());
		msObj.put("clientName", clientVo.getName());
		msObj.put("clientAddress", clientVo.getAddress());
		msObj.put("icCardNo", dataCd84Vo.icCardNo);
		msObj.put("rtuAddr", rtuAddr);
		msObj.put("intakeId", controller.getIntakeId());
		msObj.put("dt", dataV202404.dt);
		MsCenterUnit.getInstance().pushMs(msObj);
	}

	private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV202404 dataV202404,
			DataCd84Vo dataCd84Vo) throws Exception {
		// There is one last record per intake id. When none exists yet, the history row is saved
		// first so that its id is already in lastHistoryId when the last record is inserted.
		RmOpenCloseValveLast poLast=sv.getRmOpenCloseValveLast(controller.getIntakeId());
		if(poLast==null) {
			poLast=newRmOpenCloseValveLast(clientVo, controller, rtuAddr,dataV202404,dataCd84Vo);
			newHistoryDataDeal(sv,clientVo,controller,rtuAddr,dataV202404,dataCd84Vo,poLast);
			sv.saveRmOpenCloseValveLast(poLast);
		}
		else {
			// A report whose open time, card address and card number all match the stored open is
			// a repeat. It returns before the last record is written back.
			if(poLast.openDt!=null&&poLast.opIcCardAddr!=null&&poLast.opIcCardNo!=null
					&&poLast.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd84Vo.openDt))
					&&poLast.opIcCardAddr.equals(dataCd84Vo.icCardAddr)
					&&poLast.opIcCardNo.equals(dataCd84Vo.icCardNo)){
				return;//时间相同的消息丢弃
			}
				
			// opType set means the last record shows an open. If the report's open time is earlier
			// (stored 08:00, report 07:30), it goes to dealSupplyReport. If it is later (09:00),
			// the open is replaced, close values are cleared and a history row is added. An equal
			// time with a different card changes nothing before the write-back.
			if(poLast.opType!=null) {//当前是开阀状态
				if(poLast.openDt==null
						||!poLast.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd84Vo.openDt))) {
					if(poLast.openDt!=null&&poLast.openDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd84Vo.openDt))) {
						dealSupplyReport();
					}
					else {
						updateOpenValve(clientVo, controller, poLast,
								null, dataV202404, dataCd84Vo,true);
						newHistoryDataDeal(sv,clientVo,controller,rtuAddr,dataV202404,dataCd84Vo,poLast);
					}
				}
			}
			else if(poLast.clType!=null){//当前是闭阀状态
				// clType set means the last record shows a close. If the report's open time is
				// later than clOpenDt, a new cycle starts with a new history row. If it is
				// earlier, the report goes to dealSupplyReport.
				if(poLast.clOpenDt!=null
						&&poLast.clOpenDt.before(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd84Vo.openDt))) {
					updateOpenValve(clientVo, controller, poLast,
							null, dataV202404, dataCd84Vo,true);
					newHistoryDataDeal(sv,clientVo,controller,rtuAddr,dataV202404,dataCd84Vo,poLast);
				}
				else if(poLast.clOpenDt!=null
						&&poLast.clOpenDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd84Vo.openDt))) {
					dealSupplyReport();
				}
				else {
					RmOpenCloseValveHistory poHistory=null;
					if(poLast.lastHistoryId!=null) {
						poHistory=sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
					}
					updateOpenValve(clientVo, controller, poLast,
							poHistory, dataV202404, dataCd84Vo, false);
					if(poHistory!=null) {
						sv.updateRmOpenCloseValveHistory(poHistory);
					}
				}
			}
			else {//当前是正常状态
				// With neither opType nor clType set, the report starts a cycle: close values are
				// cleared and a new history row is added.
				updateOpenValve(clientVo, controller, poLast,
						null, dataV202404, dataCd84Vo, true);
				newHistoryDataDeal(sv,clientVo,controller,rtuAddr,dataV202404,dataCd84Vo,poLast);
			}
			// Every path that did not return rewrites the last record here, including paths that
			// left it unchanged.
			sv.updateRmOpenCloseValveLast(poLast);
		}
	}

	private void dealSupplyReport() {
	}

	/*
	 * 处理历史数据
	 */
	private void newHistoryDataDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr,
			DataV202404 dataV202404, DataCd84Vo dataCd84Vo, RmOpenCloseValveLast poLast) throws Exception {
		// poHistory.id is read after the save, so lastHistoryId points at the row just stored.
		// Callers persist poLast themselves afterwards.
		RmOpenCloseValveHistory poHistory=newRmOpenCloseValveHistory(clientVo, controller, rtuAddr,dataV202404,dataCd84Vo);
		sv.saveRmOpenCloseValveHistory(poHistory);
		poLast.lastHistoryId=poHistory==null?null:poHistory.id;
	}

	/*
	 * 生成最新开闭阀数据版本
	 */
	private RmOpenCloseValveLast newRmOpenCloseValveLast(SeClient clientVo, PrController controller, String rtuAddr,
			DataV202404 dataV202404, DataCd84Vo dataCd84Vo) throws Exception {
		RmOpenCloseValveLast po=new RmOpenCloseValveLast();
		// Client and controller fields fall back to null when their source object is absent; the
		// report values come from valueFrom84.
		po.clientId=clientVo==null?null:clientVo.getId();
		po.clientName=clientVo==null?null:clientVo.getName();
		po.controllerId=controller==null?null:controller.getId();
		po.intakeId=controller==null?null:controller.getIntakeId();
		po.rtuAddr=rtuAddr;
		po.valueFrom84(dataV202404, dataCd84Vo);
		return po;
	}

	/*
	 * 生成历史数据
	 */
	private RmOpenCloseValveHistory newRmOpenCloseValveHistory(SeClient clientVo, PrController controller,
			String rtuAddr, DataV202404 dataV202404, DataCd84Vo dataCd84Vo) throws Exception {
		RmOpenCloseValveHistory po=new RmOpenCloseValveHistory();
		// This is built the same way as the last record, so a new cycle's history row starts with
		// the same field values as the last record.
		po.clientId=clientVo==null?null:clientVo.getId();
		po.clientName=clientVo==null?null:clientVo.getName();
		po.controllerId=controller==null?null:controller.getId();
		po.intakeId=controller==null?null:controller.getIntakeId();
		po.rtuAddr=rtuAddr;
		po.valueFrom84(dataV202404, dataCd84Vo);
		return po;
	}

	/*
	 * 更新当前开闭阀版本数据
	 */
	private void updateOpenValve(SeClient clientVo, PrController controller, RmOpenCloseValveLast poLast,
			RmOpenCloseValveHistory poHistory, DataV202404 dataV202404, DataCd84Vo dataCd84Vo,
			boolean clearLastCloseValve) throws Exception {
		// Client and controller fields are refreshed before updateFrom applies the report.
		// clearLastCloseValve reaches only the last record; the history row always gets false.
		poLast.clientId=clientVo==null?null:clientVo.getId();
		poLast.clientName=clientVo==null?null:clientVo.getName();
		poLast.controllerId=controller==null?null:controller.getId();
		poLast.intakeId=controller==null?null:controller.getIntakeId();
		poLast.updateFrom(dataV202404, dataCd84Vo, clearLastCloseValve);
		
		if(poHistory!=null) {
			poHistory.clientId=clientVo==null?null:clientVo.getId();
			poHistory.clientName=clientVo==null?null:clientVo.getName();
			poHistory.controllerId=controller==null?null:controller.getId();
			poHistory.intakeId=controller==null?null:controller.getIntakeId();
			poHistory.updateFrom(dataV202404, dataCd84Vo, false);
		}
	}

}
