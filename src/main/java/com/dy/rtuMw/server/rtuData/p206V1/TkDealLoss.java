/*
 * Records daily loss values for an intake from C0 reports, in one last row per intake and one day
 * row per date. execute keeps only DataCdC0Vo records, takes the DbSv and PrController from the
 * TkPreGenObjs task results, and calls doDeal. doDeal zeroes the loss if the controller was
 * operated on the current date. Then, when the RTU time has changed, it either overwrites the
 * current day's loss in both rows or starts a new day row. lossAmount is replaced, never summed.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCdC0Vo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmLossDay;
import com.dy.pipIrrGlobal.pojoRm.RmLossDayLast;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DV1_CD-C0  RTU漏损数据
 */
public class TkDealLoss extends TaskSurpport {
    private static final Logger log = LogManager.getLogger(TkDealLoss.class.getName());
    public static final String taskId = "TkDealLoss";

    @Override
    public void execute(Object data) {
        Data d = (Data) data;
        DataV1 dV1 = (DataV1) d.getSubData();
        Object cdObj = dV1.subData;
        if (cdObj == null ||
                !(cdObj instanceof DataCdC0Vo))//非《RTU漏损数据》
            return;

        // Depends on the earlier TkPreGenObjs task: element 0 is the DbSv and element 1 the
        // PrController.
        Object[] objs = getTaskResults("TkPreGenObjs");
        DbSv sv = (DbSv) objs[0];
        PrController controller = (PrController) objs[1];

        try {
            doDeal(sv, controller, d.getRtuAddr(), dV1, (DataCdC0Vo) cdObj);

        } catch (Exception e) {
            // Errors are logged and the task returns normally.
            log.error("保存取水口漏损统计数据时发生异常", e);
        }
    }


    private void doDeal(DbSv sv, PrController controller, String rtuAddr, DataV1 dV1, DataCdC0Vo dataCdC0Vo) throws Exception {
        // Compares the controller's operate date with the current date as yyyy-MM-dd strings; for
        // example, an operation earlier today sets lossAmount to 0 for every report that day,
        // before either row is written.
        Date operateDt = controller.getOperateDt();
        if (operateDt != null) {
            String operateDtStr = DateTime.yyyy_MM_dd(operateDt);
            if (operateDtStr.equals(DateTime.yyyy_MM_dd()))//控制器当天有操作的，漏损量记为0
                dataCdC0Vo.lossAmount = 0d;
        }

        // The last row is looked up by intake id.
        RmLossDayLast poLast = sv.getRmLossLast(controller.getIntakeId());
        if (poLast == null) {//上次数据为空
            poLast = newRmLossLast(controller, rtuAddr, dV1, dataCdC0Vo);
            // Runs before saveRmLossLast so that the new row's lastHistoryId is set when the last
            // row is first stored.
            newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV1, dataCdC0Vo, poLast);

            sv.saveRmLossLast(poLast);

        } else {//处理上次数据不为空
            // An unchanged rtuDt means a repeated report, and only the write-back at the end runs.
            if (!DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt).equals(poLast.dtRtu)) {//RTU时间有变化
                RmLossDay poHistory = null;
                if (poLast.lastHistoryId != null) {//获取上次历史数据
                    poHistory = sv.getRmLossHistory(poLast.lastHistoryId);
                }
                // If the linked day row of the same day is missing, it is recreated from this
                // record, and lastHistoryId is repointed to it.
                if (poHistory == null && DateTime.dateFrom_yyyy_MM_dd1(dV1.dt).equals(poLast.dt)) {//上次数据不为空，但获取上次历史数据为空
                    poHistory = newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV1, dataCdC0Vo, poLast);
                }

                // Same day: lossAmount is overwritten; for example, reports of 0.8 and then 1.1
                // leave 1.1 in both rows.
                if (DateTime.dateFrom_yyyy_MM_dd1(dV1.dt).equals(poLast.dt)) {//同一天
                    poLast.lossAmount = dataCdC0Vo.lossAmount;
                    poLast.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
                    poLast.dtRtu = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt);
                    sv.updateRmLossLast(poLast);

                    poHistory.lossAmount = dataCdC0Vo.lossAmount;
                    poHistory.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
                    poHistory.dtRtu = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt);
                    sv.updateRmLossHistory(poHistory);

                } else if (DateTime.dateFrom_yyyy_MM_dd1(dV1.dt).after(poLast.dt)) {//新的一天
                    poLast.lossAmount = dataCdC0Vo.lossAmount;
                    poLast.dt = DateTime.dateFrom_yyyy_MM_dd1(dV1.dt);
                    poLast.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
                    poLast.dtRtu = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCdC0Vo.rtuDt);
                    newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV1, dataCdC0Vo, poLast);

                    sv.updateRmLossLast(poLast);
                }
            }
            // Writes the last row on every path where one already existed, including after the
            // inner updates.
            sv.updateRmLossLast(poLast);
        }
    }

    /**
     * Sets the controller ids and rtuAddr; RmLossDayLast.valueFrom fills the remaining fields from
     * the report.
     */
    private RmLossDayLast newRmLossLast(PrController controller, String rtuAddr, DataV1 dV1, DataCdC0Vo cdData) throws Exception {
        RmLossDayLast po = new RmLossDayLast();
        po.controllerId = (controller == null ? null : controller.getId());
        po.intakeId = (controller == null ? null : controller.getIntakeId());
        po.rtuAddr = rtuAddr;
        po.valueFrom(dV1, cdData);
        return po;
    }

    private RmLossDay newRmLossHistory(PrController controller, String rtuAddr, DataV1 dV1, DataCdC0Vo cdData) throws Exception {
        RmLossDay po = new RmLossDay();
        po.controllerId = (controller == null ? null : controller.getId());
        po.intakeId = (controller == null ? null : controller.getIntakeId());
        po.rtuAddr = rtuAddr;
        po.valueFrom(dV1, cdData);
        return po;
    }

    /**
     * Saves a new day row and then links poLast to it through the row's id as read after the save;
     * poLast itself is not saved here.
     */
    private RmLossDay newAndSaveHistoryDataDeal(DbSv sv, PrController controller, String rtuAddr, DataV1 dV1, DataCdC0Vo dataCdC0Vo, RmLossDayLast poLast) throws Exception {
        RmLossDay poHistory = newRmLossHistory(controller, rtuAddr, dV1, dataCdC0Vo);
        sv.saveRmLossHistory(poHistory);
        poLast.lastHistoryId = (poHistory == null ? null : poHistory.id);
        return poHistory;
    }

}
