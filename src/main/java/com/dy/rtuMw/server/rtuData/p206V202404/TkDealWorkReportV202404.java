/*
 * Receives controller work reports for protocol p206V202404. execute casts the incoming object to
 * Data and its sub-data to DataV202404, so any other type raises ClassCastException.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd80_5BVo;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理控制器工作的数据
 */
public class TkDealWorkReportV202404 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkDealWorkReportV202404.class.getName());

	public static final String taskId="TkDealWorkReportV202404";
	
	@Override
	public void execute(Object data) {
		Data d=(Data) data;
		DataV202404 dV202404=(DataV202404) d.getSubData();
	}

	private void saveHistory(DbSv sv, PrController controller, String rtuAddr, DataV202404 dV202404,
			DataCd80_5BVo dataCd80_5BVo) {
	}

}
