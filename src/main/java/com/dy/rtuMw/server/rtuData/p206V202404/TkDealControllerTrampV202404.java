/*
 * Saves or updates the controller tramp record taken from the TkPreGenObjsV202404 results. A
 * record with no id is inserted. A record that has an id gets findDt set to the current time and
 * is then updated.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 保存或更新控制器流浪数据
 */
public class TkDealControllerTrampV202404 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkDealControllerTrampV202404.class.getName());
	
	public static final String taskId="TkDealControllerTrampV202404";

	@Override
	public void execute(Object data) {
		// In those results, index 0 holds the DbSv and index 2 holds the tramp object. When the
		// tramp is null, the task writes nothing.
		Object[] objs=this.getTaskResults("TkPreGenObjsV202404");
		PrControllerTramp tramp=(PrControllerTramp) objs[2];
		if(tramp!=null) {
			DbSv sv=(DbSv) objs[0];
			if(tramp.id==null) {
				sv.savePrConctrollerTramp(tramp);
			}
			else {
				tramp.findDt=new Date();
				sv.updatePrConctrollerTramp(tramp);
			}
		}
	}

}
