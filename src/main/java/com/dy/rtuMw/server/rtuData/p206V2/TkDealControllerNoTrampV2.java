package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd02Vo;
import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理采控一体化设备已失去与WN控制器采控关系的数据
 *
 */
public class TkDealControllerNoTrampV2 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkDealControllerNoTrampV2.class
			.getName());

	public final static String taskId = "TkDealControllerNoTrampV2";

	/**
	 * Only runs its checks when TkPreGenObjsV2 found no tramp (objs[2] is null). A DataCd02Vo
	 * payload stops the chain here and any other payload goes on. When a tramp is present nothing
	 * is forwarded.
	 */
	@Override
	public void execute(Object data) {
		Data d = (Data) data;
		Object[] objs = getTaskResults("TkPreGenObjsV2");
		PrControllerTramp tramp = (PrControllerTramp) objs[2];
		if (tramp == null) {
			
			boolean toNext = true;

			if (d.getSubData() != null) {
				DataV2 dataV2 = (DataV2) d.getSubData();
				if (dataV2 != null && dataV2.subData != null
						&& dataV2.subData instanceof DataCd02Vo) {
					toNext = false;
				}
			}

			if (toNext)
				toNextTasks(data);
		}
	}
}
