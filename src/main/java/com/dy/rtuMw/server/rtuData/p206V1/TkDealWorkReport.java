/*
 * Handles a controller's valve work report. For a DataCd84Vo payload it counts reports per RTU
 * address and processes only one in every ServerProperties.workReportDealOneByTimes. A processed
 * report inserts or updates the intake's latest work-report row, then appends a history row. It
 * uses the DbSv, PrController and SeClient from slots 0, 1 and 3 of the TkPreGenObjs results.
 * Database exceptions are logged and not rethrown.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd84Vo;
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
 * 阀门开关工作数据处理
 */
public class TkDealWorkReport extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealWorkReport.class.getName());
	/**
	 * Per-RTU report counter in a static map, so it is shared by every instance of this task and
	 * lasts for the life of the process.
	 */
	private static final Map<String, Integer> RtuReportTimes = new HashMap<String, Integer>();
	public static final String taskId = "TkDealWorkReport";
	
	@Override
	public void execute(Object data) {
		Data d = (Data)data;
		DataV1 dV1 = (DataV1)d.getSubData();
		Object cdObj = dV1.subData;
		if (cdObj == null || !(cdObj instanceof DataCd84Vo)) {
			return;
		}
		
		boolean deal = false;
		// Trace with workReportDealOneByTimes = 3: reports 1 to 4 give counts 1, 2, 3 and then 4.
		// The fourth exceeds 3 and resets to 1, so reports 1 and 4 are processed and 2 and 3 are
		// skipped. A first report from an address is always processed.
		Integer times = RtuReportTimes.get(d.rtuAddr);
		if (times == null) {
			times = 1;
			RtuReportTimes.put(d.rtuAddr, times);
			deal = true;
		} else {
			times++;
			if(times>ServerProperties.workReportDealOneByTimes){
				times=1;
				deal = true;
			}
			// Integer is immutable, so the incremented count must be put back for the next report
			// from this address to see it.
			RtuReportTimes.put(d.rtuAddr, times);
		}
		
		if (deal) {
			Object[] objs = this.getTaskResults("TkPreGenObjs");
			DbSv sv = (DbSv) objs[0];
			PrController controller = (PrController) objs[1];
			SeClient clientVo = (SeClient) objs[3];
			try {
				doDeal(sv, clientVo, controller, d.getRtuAddr(), dV1, (DataCd84Vo)cdObj);
			} catch (Exception e) {
				log.error("保存控制器阀开工作报时发生异常", e);
			}
		}
	}

	private void doDeal(DbSv sv, SeClient clientVo, PrController controller,
			String rtuAddr, DataV1 dV1, DataCd84Vo dataCd84Vo) throws Exception {
		saveOrUpdateLast(sv, clientVo,controller, rtuAddr, dV1, dataCd84Vo);
		saveHistory(sv, clientVo,controller, rtuAddr, dV1, dataCd84Vo);
	}
	
	private void saveOrUpdateLast(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd84Vo cdData) throws Exception {
		// A null controller leads to a lookup with a null intake id.
		RmWorkReportLast po = sv.getRmWorkReportLast(controller==null?null:controller.getIntakeId());
		if (po == null) {
			po = new RmWorkReportLast();
			po.clientId = clientVo==null?null:clientVo.getId();
			po.clientName = clientVo==null?null:clientVo.getName();
			po.controllerId = controller==null?null:controller.getId();
			po.intakeId = controller==null?null:controller.getIntakeId();
			po.rtuAddr = rtuAddr;
			po.valueFrom(dV1, cdData);
			sv.saveRmWorkReportLast(po);		
		} else {
			po.clientId = clientVo==null?null:clientVo.getId();
			po.clientName = clientVo==null?null:clientVo.getName();
			po.controllerId = controller==null?null:controller.getId();
			po.intakeId = controller==null?null:controller.getIntakeId();
			po.valueFrom(dV1, cdData);
			sv.updateRmWorkReportLast(po);
		}
	}
	
	private void saveHistory(DbSv sv, SeClient clientVo, PrController controller,
			String rtuAddr, DataV1 dV1, DataCd84Vo cdData) throws Exception {
		RmWorkReportHistory po = new RmWorkReportHistory();
		po.clientId = clientVo==null?null:clientVo.getId();
		po.clientName = clientVo==null?null:clientVo.getName();
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV1, cdData);
		sv.saveRmWorkReportHistory(po);
	}
}
