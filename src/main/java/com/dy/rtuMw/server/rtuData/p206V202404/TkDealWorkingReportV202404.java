/*
 * Stores controller working reports (DataCd80_5BVo), but only one report in every N per RTU
 * address, where N is ServerProperties.workReportDealOneByTimes. A static per-address counter
 * decides whether a report is processed. A processed report updates or creates the intake's last
 * work record and then appends a history row, each carrying client, controller and address fields.
 * Exceptions during storage are logged, not rethrown.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd80_5BVo;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmWorkReportHistory;
import com.dy.pipIrrGlobal.pojoRm.RmWorkReportLast;
import com.dy.pipIrrGlobal.pojoSe.SeClient;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理保存控制器工作数据
 */
public class TkDealWorkingReportV202404 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkDealWorkingReportV202404.class.getName());
	/**
	 * Holds one counter per RTU address, shared by every instance of this task. The value is the
	 * latest report's position in the current interval, from 1 to N when N is at least 1.
	 */
	private static final Map<String,Integer> RtuReportTimes=new HashMap<String,Integer>();
	
	public static final String taskId="TkDealWorkingReportV202404";
	
	@Override
	public void execute(Object data) {
		Data d=(Data) data;
		DataV202404 dV202404=(DataV202404) d.getSubData();
		Object cdObj=dV202404.subData;
		// instanceof is false for null, so a missing sub-data also ends the task here.
		if(!(cdObj instanceof DataCd80_5BVo)) {
			return;
		}
		//每个控制器的工作报按配置的次数间隔处理一次
		boolean deal=false;
		// Trace with N=3: report 1 finds no entry and is processed. Reports 2 and 3 store 2 and 3.
		// Report 4 reaches 4, exceeds 3, resets to 1 and is processed. So reports 1, 4, 7 and so
		// on are stored.
		Integer times=RtuReportTimes.get(d.rtuAddr);
		if(times==null) {
			times=1;
			RtuReportTimes.put(d.rtuAddr,times);
			deal=true;
		}
		else {
			times++;
			if(times>ServerProperties.workReportDealOneByTimes) {
				times=1;
				deal=true;
			}
			RtuReportTimes.put(d.rtuAddr, times);
		}
		
		if(deal) {
			try {
				//保存工作报数据
				Object[] objs=this.getTaskResults("TkPreGenObjsV202404");
				DbSv sv=(DbSv) objs[0];
				PrController controller=(PrController) objs[1];
				SeClient clientVo = (SeClient)objs[3];
				doDeal(sv,clientVo,controller,d.getRtuAddr(),dV202404,(DataCd80_5BVo) cdObj);
			}catch(Exception e) {
				log.error("处理保存控制器工作报数据时发生异常",e);
			}
		}
	}

	private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV202404 dataV202404,
			DataCd80_5BVo cdData) throws Exception {
		saveOrUpdateLast(sv,clientVo,controller,rtuAddr,dataV202404,cdData);
		saveHistory(sv,clientVo,controller,rtuAddr,dataV202404,cdData);
	}

	private void saveOrUpdateLast(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr,
			DataV202404 dataV202404, DataCd80_5BVo cdData) throws Exception {
		// The last work record is keyed by intake id. On update, client and controller fields are
		// refreshed, but rtuAddr keeps its stored value.
		RmWorkReportLast po=sv.getRmWorkReportLast(controller.getIntakeId());
		
		if(po==null) {
			po=new RmWorkReportLast();
			po.clientId=clientVo==null?null:clientVo.getId();
			po.clientName=clientVo==null?null:clientVo.getName();
			po.controllerId=controller==null?null:controller.getId();
			po.intakeId=controller==null?null:controller.getIntakeId();
			po.rtuAddr=rtuAddr;
			po.valueFrom(dataV202404, cdData);
			sv.saveRmWorkReportLast(po);
		}
		else {
			po.clientId=clientVo==null?null:clientVo.getId();
			po.clientName=clientVo==null?null:clientVo.getName();
			po.controllerId=controller==null?null:controller.getId();
			po.intakeId=controller==null?null:controller.getIntakeId();
			po.valueFrom(dataV202404, cdData);
			sv.updateRmWorkReportLast(po);
		}
	}

	private void saveHistory(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr,
			DataV202404 dataV202404, DataCd80_5BVo cdData) throws Exception {
		// Each processed report adds exactly one history row; skipped reports add none.
		RmWorkReportHistory po=new RmWorkReportHistory();
		po.clientId=clientVo==null?null:clientVo.getId();
		po.clientName=clientVo==null?null:clientVo.getName();
		po.controllerId=controller==null?null:controller.getId();
		po.intakeId=controller==null?null:controller.getIntakeId();
		po.rtuAddr=rtuAddr;
		po.valueFrom(dataV202404, cdData);
		sv.saveRmWorkReportHistory(po);
	}

}
