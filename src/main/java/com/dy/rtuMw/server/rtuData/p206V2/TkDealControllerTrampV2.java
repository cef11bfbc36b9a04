/*
 * Persists the controller relation prepared by the TkPreGenObjsV2 task, taking the DbSv from its
 * results as well. A tramp with no id is inserted; one that already has an id gets its find time
 * set to now and is updated. Nothing happens when no tramp was prepared, and execute does not call
 * toNextTasks.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理采控一体化对应的WN采控关系
 */
public class TkDealControllerTrampV2 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealControllerTrampV2.class
			.getName());

	public final static String taskId = "TkDealControllerTrampV2";

	/**
	 * Reads the TkPreGenObjsV2 results: objs[0] is the DbSv and objs[2] is the tramp.
	 */
	@Override
	public void execute(Object data) {

		Object[] objs = getTaskResults("TkPreGenObjsV2");
		PrControllerTramp tramp = (PrControllerTramp) objs[2];

		if (tramp != null) {
			DbSv sv = (DbSv) objs[0];
			if (tramp.id == null) {
				sv.savePrConctrollerTramp(tramp);
			} else {
				tramp.findDt=new Date();
				sv.updatePrConctrollerTramp(tramp);
			}
		}

	}

}
