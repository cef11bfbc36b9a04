/*
 * Keeps each client's daily water amount and money totals from close reports of type
 * DataCd83CloseVo. A client has one last row holding the current day's running totals and the
 * details of its newest report, plus history rows for its days; the last row points to the current
 * day's history row through lastHistoryId. doDeal compares the report's RTU time and close day
 * with the last row to decide whether the report starts the first record, adds to the current day,
 * opens a newer day, or is merged into an older day's history row. The other helpers only fill
 * fields, and DbSv calls persist them.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmClientAmountDay;
import com.dy.pipIrrGlobal.pojoRm.RmClientAmountDayLast;
import com.dy.pipIrrGlobal.pojoSe.SeClient;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealClientAmountDay extends TaskSurpport {

    private static final Logger log = LogManager.getLogger(TkDealClientAmountDay.class.getName());
    public static final String taskId = "TkDealClientAmountDay";

    /**
     * Reports without a client or client id are skipped, and exceptions from doDeal are logged and
     * not rethrown. This task never calls toNextTasks.
     */
    @Override
    public void execute(Object data) {
        Data d = (Data) data;
        DataV1 dV1 = (DataV1) d.getSubData();
        Object cdObj = dV1.subData;
        if(cdObj != null && cdObj instanceof DataCd83CloseVo) {
            // Result slots read here: [0] DbSv, [1] the controller and [3] the client, which must
            // have an id for anything to be saved.
            Object[] objs = getTaskResults("TkPreGenObjs");
            DbSv sv = (DbSv) objs[0];
            PrController controller = (PrController) objs[1];
            SeClient clientVo = (SeClient) objs[3];
            if(clientVo != null && clientVo.getId() != null) {
                try {
                    doDeal(sv, clientVo, controller, d.getRtuAddr(), dV1, (DataCd83CloseVo) cdObj);
                } catch (Exception e) {
                    log.error("保存取水口日用水量和漏损量数据时发生异常", e);
                }
            }
        }
    }

    private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1,
                        DataCd83CloseVo cdData) throws Exception {
        // Reports are ordered by rtuDt against rtuDtLast. An equal value is treated as a duplicate
        // and ignored. A later one is counted toward the current or a newer day. An earlier one, or
        // a later one whose close day is before the current day, is treated as backfill into that
        // day's history row.
        RmClientAmountDayLast poLast = sv.getRmClientAmountLast(clientVo.getId());
        // For a client's first report, the history row is saved first so its id can be put into
        // lastHistoryId before the last row itself is saved.
        if (poLast == null) {  //处理新的数据
            poLast = newRmClientAmountLast(clientVo, dV1, cdData);
            newAndSaveHistoryDataDeal(sv, clientVo, dV1, cdData, poLast);
            sv.saveRmClientAmountLast(poLast);
        } else {  //已有最新数据
            // closeDt is read by dateFrom_yyyy_MM_dd1 for day decisions, while the same string is
            // stored in closeDtLast through the full date-time parser.
            if(!DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt).equals(poLast.rtuDtLast)) {
                if(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt).after(poLast.rtuDtLast)
                        && !DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt).before(poLast.dt)) {
                    // Example: the last row holds day D with amount 10. A later report closing on
                    // D with thisAmount 3 makes it 13 and adds 3 to the history row. A report
                    // closing on D+1 with thisAmount 4 resets the last row to 4 and opens a new
                    // history row.
                    Date upYmd = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
                    if (upYmd.equals(poLast.dt)) {  //同一天的数据
                        poLast = updateRmClientAmountLastBySameDateNewData(clientVo, dV1, cdData, poLast);
                        RmClientAmountDay poHistory = null;
                        // If lastHistoryId is null or finds no row, a new history row is built
                        // from the last row and linked to it.
                        if (poLast.lastHistoryId != null) {
                            poHistory = sv.getRmClientAmountDay(poLast.lastHistoryId);
                        }
                        if (poHistory == null) { //历史数据新申请处理
                            // The new history row copies the last row's totals, which already
                            // include this report, so its amount is not added twice.
                            newAndSaveHistoryDataDeal(sv, clientVo, dV1, cdData, poLast);
                        } else {
                            // The history row adds this report's amount and money itself and
                            // copies its detail fields from lastPo, which was just set from the
                            // same report.
                            poHistory = updateRmClientAmountBySameDateNewData(clientVo, poHistory, poLast, dV1, cdData);
                            sv.updateRmClientAmountDay(poHistory);
                        }
                    } else if(upYmd.after(poLast.dt)) {  //更新的天数的数据
                        // A newer day drops the old day's running totals from the last row; that
                        // day's history row keeps them.
                        poLast = updateRmClientAmountLastByNewDateNewData(clientVo, dV1, cdData, poLast);
                        newAndSaveHistoryDataDeal(sv, clientVo, dV1, cdData, poLast);
                    }
                    // This write runs for every report counted toward the current or a newer day.
                    sv.updateRmClientAmountLast(poLast);
                }else {  //补录的数据
                    // Backfill finds the history row by client and close day and never changes the
                    // last row, so a late report does not touch the current day's totals.
                    Date upYmd = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
                    RmClientAmountDay poHistory = sv.getRmClientAmountByClientAndDate(clientVo.getId(), upYmd);
                    if(poHistory == null) {
                        // A null lastPo makes the row come straight from the report and leaves
                        // lastHistoryId as it is.
                        newAndSaveHistoryDataDeal(sv, clientVo, dV1, cdData, null);
                    }else {
                        // For an existing row for that day, amount, money and times are added to,
                        // and the detail fields take this report's values.
                        poHistory = updateOldRmClientAmountBySupplyData(clientVo, poHistory, dV1, cdData);
                        sv.updateRmClientAmountDay(poHistory);
                    }
                }
            }
        }
    }

    /**
     * Day totals start at this report's amount and money, and dt is its close day. lastHistoryId
     * is left for newAndSaveHistoryDataDeal to set after the history row is saved.
     */
    private RmClientAmountDayLast newRmClientAmountLast(SeClient clientVo, DataV1 dV1, DataCd83CloseVo cdData) throws Exception {
        RmClientAmountDayLast po = new RmClientAmountDayLast();
        po.clientId = clientVo.getId();
        po.amount = cdData.thisAmount;
        po.money = cdData.thisMoney;
        po.dt = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
        po.openDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.openDt);
        po.closeDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.closeDt);
        po.thisAmountLast = cdData.thisAmount;
        po.thisMoneyLast = cdData.thisMoney;
        po.thisTimeLast = cdData.thisTime;
        po.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        return po;
    }

    /**
     * With lastPo the row copies the last row's day totals and detail fields; without it the row
     * is built from the report alone. In both cases times starts at 1.
     */
    private RmClientAmountDay newRmClientAmountDay(SeClient clientVo, DataV1 dV1, DataCd83CloseVo cdData, RmClientAmountDayLast lastPo) throws Exception {
        RmClientAmountDay poHistory = new RmClientAmountDay();
        poHistory.clientId = clientVo.getId();
        if(lastPo != null) {
            if(poHistory.amount != null) {
                poHistory.amount = poHistory.amount + lastPo.amount;
            }else {
                poHistory.amount = lastPo.amount;
            }
            if(poHistory.money != null) {
                poHistory.money = poHistory.money + lastPo.money;
            }else {
                poHistory.money = lastPo.money;
            }
            poHistory.times = 1;
            poHistory.dt = lastPo.dt;
            poHistory.openDtLast = lastPo.openDtLast;
            poHistory.closeDtLast = lastPo.closeDtLast;
            poHistory.thisAmountLast = lastPo.thisAmountLast;
            poHistory.thisMoneyLast = lastPo.thisMoneyLast;
            poHistory.thisTimeLast = lastPo.thisTimeLast;
            poHistory.rtuDtLast = lastPo.rtuDtLast;
        }else {
            poHistory.amount = cdData.thisAmount;
            poHistory.money = cdData.thisMoney;
            poHistory.times = 1;
            poHistory.dt = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
            poHistory.openDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.openDt);
            poHistory.closeDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.closeDt);
            poHistory.thisAmountLast = cdData.thisAmount;
            poHistory.thisMoneyLast = cdData.thisMoney;
            poHistory.thisTimeLast = cdData.thisTime;
            poHistory.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        }
        return poHistory;
    }

    /**
     * Saves the row before linking lastPo to its id, so the caller must still save or update
     * lastPo for the link to be stored, as doDeal does after each call with a non-null lastPo.
     */
    private RmClientAmountDay newAndSaveHistoryDataDeal(DbSv sv, SeClient clientVo, DataV1 dV1, DataCd83CloseVo cdData, RmClientAmountDayLast lastPo) throws Exception {
        RmClientAmountDay poHistory = newRmClientAmountDay(clientVo, dV1, cdData, lastPo);
        sv.saveRmClientAmountDay(poHistory);
        if (lastPo != null) {
            lastPo.lastHistoryId = poHistory == null ? null : poHistory.id; //使最新的指向该数据的id值
        }
        return poHistory;
    }

    /**
     * Adds this report to the running day totals, starting from the report when a total is null,
     * and replaces every last-report field. dt is rewritten but equals the old day on this path.
     */
    private RmClientAmountDayLast updateRmClientAmountLastBySameDateNewData(SeClient clientVo,
                                                                            DataV1 dV1,
                                                                            DataCd83CloseVo cdData,
                                                                            RmClientAmountDayLast lastPo) throws Exception {
        lastPo.clientId = clientVo.getId();
        if(lastPo.amount != null) {
            lastPo.amount = lastPo.amount + cdData.thisAmount;
        }else {
            lastPo.amount = cdData.thisAmount;
        }
        if(lastPo.money != null) {
            lastPo.money = lastPo.money + cdData.thisMoney;
        }else {
            lastPo.money = cdData.thisMoney;
        }
        lastPo.dt = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
        lastPo.openDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.openDt);
        lastPo.closeDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.closeDt);
        lastPo.thisAmountLast = cdData.thisAmount;
        lastPo.thisMoneyLast = cdData.thisMoney;
        lastPo.thisTimeLast = cdData.thisTime;
        lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        return lastPo;
    }

    /**
     * Unlike the same-day update, amount and money are replaced rather than added, so the new day
     * starts at this report's values.
     */
    private RmClientAmountDayLast updateRmClientAmountLastByNewDateNewData(SeClient clientVo,
                                                                           DataV1 dV1,
                                                                           DataCd83CloseVo cdData,
                                                                           RmClientAmountDayLast lastPo) throws Exception {
        lastPo.clientId = clientVo.getId();
        lastPo.amount = cdData.thisAmount;
        lastPo.money = cdData.thisMoney;
        lastPo.dt = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
        lastPo.openDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.openDt);
        lastPo.closeDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.closeDt);
        lastPo.thisAmountLast = cdData.thisAmount;
        lastPo.thisMoneyLast = cdData.thisMoney;
        lastPo.thisTimeLast = cdData.thisTime;
        lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        return lastPo;
    }

    /**
     * times counts reports merged into the row: null becomes 1, otherwise it goes up by one.
     */
    private RmClientAmountDay updateRmClientAmountBySameDateNewData(SeClient clientVo,
                                                                    RmClientAmountDay poHistory,
                                                                    RmClientAmountDayLast lastPo,
                                                                    DataV1 dV1,
                                                                    DataCd83CloseVo cdData) throws Exception {
        poHistory.clientId = clientVo.getId();
        if(poHistory.amount != null) {
            poHistory.amount = poHistory.amount + cdData.thisAmount;
        }else {
            poHistory.amount = cdData.thisAmount;
        }
        if(poHistory.money != null) {
            poHistory.money = poHistory.money + cdData.thisMoney;
        }else {
            poHistory.money = cdData.thisMoney;
        }
        if(poHistory.times != null) {
            poHistory.times = poHistory.times + 1;
        }else {
            poHistory.times = 1;
        }
        // Detail fields are copied from lastPo rather than the report; both hold the same values
        // here because lastPo was just updated from this report.
        poHistory.dt = lastPo.dt;
        poHistory.openDtLast = lastPo.openDtLast;
        poHistory.closeDtLast = lastPo.closeDtLast;
        poHistory.thisAmountLast = lastPo.thisAmountLast;
        poHistory.thisMoneyLast = lastPo.thisMoneyLast;
        poHistory.thisTimeLast = lastPo.thisTimeLast;
        poHistory.rtuDtLast = lastPo.rtuDtLast;
        return poHistory;
    }

    /**
     * Same sums as the same-day history update, but detail fields come straight from the report,
     * since the last row is not used for backfill.
     */
    private RmClientAmountDay updateOldRmClientAmountBySupplyData(SeClient clientVo,
                                                                  RmClientAmountDay poHistory,
                                                                  DataV1 dV1,
                                                                  DataCd83CloseVo cdData) throws Exception {
        poHistory.clientId = clientVo.getId();
        if(poHistory.amount != null) {
            poHistory.amount = poHistory.amount + cdData.thisAmount;
        }else {
            poHistory.amount = cdData.thisAmount;
        }
        if(poHistory.money != null) {
            poHistory.money = poHistory.money + cdData.thisMoney;
        }else {
            poHistory.money = cdData.thisMoney;
        }
        if(poHistory.times != null) {
            poHistory.times = poHistory.times + 1;
        }else {
            poHistory.times = 1;
        }
        // dt is set to the close day, which equals the day the row was found by.
        poHistory.dt = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
        poHistory.openDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.openDt);
        poHistory.closeDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.closeDt);
        poHistory.thisAmountLast = cdData.thisAmount;
        poHistory.thisMoneyLast = cdData.thisMoney;
        poHistory.thisTimeLast = cdData.thisTime;
        poHistory.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        return poHistory;
    }
}
