/*
 * Lets a report from a known controller move on: it reads the tramp record at TkPreGenObjs index 2
 * and passes data to the next tasks only when that record is null.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd02Vo;
import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealControllerNoTramp extends TaskSurpport {

    private static final Logger log = LogManager.getLogger(TkDealControllerNoTramp.class.getName());
    public static final String taskId = "TkDealControllerNoTramp";

    @Override
    public void execute(Object data) {
        Data d = (Data) data;
        Object[] objs = this.getTaskResults("TkPreGenObjs");
        PrControllerTramp tramp = (PrControllerTramp) objs[2];
        if (tramp == null) {
            boolean toNext = true;
            if (d.getSubData() != null) {
                DataV1 dataV1 = (DataV1) d.getSubData();
                // A cd02 report stops here even from a known controller; when a tramp record
                // exists, execute also ends without passing data on.
                if (dataV1 != null && dataV1.subData != null
                        && dataV1.subData instanceof DataCd02Vo) {
                    toNext = false;
                }
            }
            if (toNext)
                toNextTasks(data);
        }
    }

}
