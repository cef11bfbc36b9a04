/*
 * Passes the frame to the next tasks only when TkPreGenObjsV202404 found no tramp record (index 2
 * null) and the payload is neither DataCd8AVo nor DataCd02Vo.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd02Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd8AVo;
import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 控制器不是流浪控制器时，转入后续任务处理（8A、02数据除外）
 * 
 */
public class TkDealControllerNoTrampV202404 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealControllerNoTrampV202404.class.getName());
	public static final String taskId = "TkDealControllerNoTrampV202404";
	
	@Override
	public void execute(Object data) {
		Data d = (Data)data;
		Object[] objs = getTaskResults("TkPreGenObjsV202404");
		PrControllerTramp tramp = (PrControllerTramp)objs[2];
		// With a tramp record the chain stops here for every payload.
		if(tramp==null) {
			boolean toNext = true;
			// A frame without sub-data, or whose sub-data has a null payload, is still passed on.
			if(d.getSubData()!=null) {
				DataV202404 dataV202404 = (DataV202404)d.getSubData();
				if(dataV202404!=null && dataV202404.subData!=null) {
					if(dataV202404.subData instanceof DataCd8AVo || dataV202404.subData instanceof DataCd02Vo) {
						toNext = false;
					}
				}
			}
			if(toNext) {
				toNextTasks(data);
			}
		}
	}
}
