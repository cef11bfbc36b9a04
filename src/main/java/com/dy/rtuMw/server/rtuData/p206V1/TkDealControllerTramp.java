/*
 * Saves the tramp controller record prepared by TkPreGenObjs at index 2, and does nothing when
 * there is none.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealControllerTramp extends TaskSurpport {

    private static final Logger log = LogManager.getLogger(TkDealControllerTramp.class.getName());
    public static final String taskId = "TkDealControllerTramp";

    @Override
    public void execute(Object data) {
        Object[] objs = this.getTaskResults("TkPreGenObjs");
        PrControllerTramp tramp = (PrControllerTramp) objs[2];
        if (tramp != null) {
            DbSv sv = (DbSv) objs[0];
            // A record with no id is new and is saved; one that already has an id gets findDt set
            // to the current time and is updated.
            if (tramp.id == null) {
                sv.savePrConctrollerTramp(tramp);
            } else {
                tramp.findDt = new Date();
                sv.updatePrConctrollerTramp(tramp);
            }
        }
    }

}
