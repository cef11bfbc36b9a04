/*
 * Keeps each client's water amount and money from close-valve reports in two kinds of record: one
 * "last" record per client and one daily row per client and close day. execute takes the DbSv,
 * controller and client that TkPreGenObjsV2 left in the shared task results, and drops reports
 * whose client has no id. doDeal compares the report's rtuDt and close day with the last record. A
 * report whose rtuDt equals rtuDtLast is ignored. A newer report adds to the current day or starts
 * a new day, and an older one is added into the daily row of its own close day. The last record's
 * lastHistoryId points at the daily row being built, so that later reports on the same day can
 * find it.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83CloseVo;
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

/**
 * 处理关阀上报中的农户用水量与金额：
 * 同一日期的上报累加到当日记录，新日期新建日记录，
 * 早于最后上报时间的数据补入对应日期的记录。
 */
public class TkDealClientAmountDayV2 extends TaskSurpport {
    private static final Logger log = LogManager.getLogger(TkDealClientAmountDayV2.class.getName());
    public static final String taskId = "TkDealClientAmountDayV2";

    @Override
    public void execute(Object data) {
        // These casts run outside the try, so a payload that is not a Data holding a DataV2 throws
        // to the caller instead of being logged.
        Data d = (Data) data;
        DataV2 dV2 = (DataV2) d.getSubData();
        Object cdObj = dV2.subData;
        // Only close reports are handled here; any other sub data passes through without database
        // work.
        if (cdObj != null && cdObj instanceof DataCd83CloseVo) {
            // The array comes from an earlier task in the same chain: index 0 is the DbSv, 1 the
            // controller and 3 the client; index 2 is not read here.
            Object[] objs = getTaskResults("TkPreGenObjsV2");
            DbSv sv = (DbSv) objs[0];
            PrController controller = (PrController) objs[1];
            SeClient clientVo = (SeClient) objs[3];
            // Both record kinds are keyed by client id, so a report without one has nowhere to go
            // and is dropped.
            if (clientVo == null || clientVo.getId() == null) {
                return;
            }
            // Parse and database exceptions from doDeal are logged here and not rethrown.
            try {
                doDeal(sv, clientVo, controller, d.getRtuAddr(), dV2, (DataCd83CloseVo) cdObj);
            } catch (Exception e) {
                log.error("保存取水口日用水量和漏损量数据时发生异常", e);
            }
        }
    }

    private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr,
                        DataV2 dV2, DataCd83CloseVo cdData) throws Exception {
        // A null result means this is the client's first report, so both records are created from
        // it.
        RmClientAmountDayLast poLast = sv.getRmClientAmountLast(clientVo.getId());
        if (poLast == null) {
            poLast = newRmClientAmountLast(clientVo, dV2, cdData);
            // The daily row is saved before the last record so that its id is already in
            // poLast.lastHistoryId when poLast is saved.
            newAndSaveHistoryDataDeal(sv, clientVo, dV2, cdData, poLast);
            sv.saveRmClientAmountLast(poLast);
        } else {
            /* 实用数据判断 */
            if (!DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt).equals(poLast.rtuDtLast)) {
                // Only a report newer than the last one, closed on or after its day, moves the last
                // record forward. Any other is treated as supplementary data for its own close day.
                if (DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt).after(poLast.rtuDtLast)
                        && !DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt).before(poLast.dt)) {
                    // The outer condition rules out a close day earlier than poLast.dt, so with
                    // last day D a close on D takes the same-day branch, a close on D+1 takes the
                    // new-day branch, and no third case is needed.
                    Date upYmd = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
                    // poLast.dt and upYmd both come from dateFrom_yyyy_MM_dd1, so equals compares
                    // the two close days as parsed by the same rule.
                    if (upYmd.equals(poLast.dt)) {
                        /* 同一个日期 */
                        poLast = updateRmClientAmountLastBySameDateNewData(clientVo, dV2, cdData, poLast);
                        RmClientAmountDay poHistory = null;
                        // If there is no stored id, or the row is not found, a new daily row is
                        // built from poLast, which already holds the running totals including this
                        // report.
                        if (poLast.lastHistoryId != null) {
                            poHistory = sv.getRmClientAmountDay(poLast.lastHistoryId);
                        }
                        if (poHistory == null) {
                            newAndSaveHistoryDataDeal(sv, clientVo, dV2, cdData, poLast);
                        } else {
                            // The daily row gets the same increment on its own, and its last
                            // fields are copied from poLast, which was updated just above.
                            poHistory = updateRmClientAmountBySameDateNewData(clientVo, poHistory, poLast, dV2, cdData);
                            sv.updateRmClientAmountDay(poHistory);
                        }
                    } else if (upYmd.after(poLast.dt)) {
                        /* 新日期 */
                        poLast = updateRmClientAmountLastByNewDateNewData(clientVo, dV2, cdData, poLast);
                        // For a new day, poLast's totals are replaced by this report's values, and
                        // the new daily row copies them and puts its id into lastHistoryId.
                        newAndSaveHistoryDataDeal(sv, clientVo, dV2, cdData, poLast);
                    }
                    // This runs after both branches so that a lastHistoryId set by
                    // newAndSaveHistoryDataDeal is also written.
                    sv.updateRmClientAmountLast(poLast);
                } else {
                    // This path handles an older report, or one closed before the last record's
                    // day. Its own close day is looked up, and the last record is left as it is.
                    Date upYmd = DateTime.dateFrom_yyyy_MM_dd1(cdData.closeDt);
                    RmClientAmountDay poHistory = sv.getRmClientAmountByClientAndDate(clientVo.getId(), upYmd);
                    // No row for that day yet: the row is built from the report alone (lastPo
                    // null), so lastHistoryId does not move to an old day.
                    if (poHistory == null) {
                        /* 补数 */
                        newAndSaveHistoryDataDeal(sv, clientVo, dV2, cdData, null);
                    } else {
                        /* 补数 */
                        poHistory = updateOldRmClientAmountBySupplyData(clientVo, poHistory, dV2, cdData);
                        // The old day's totals grow by the supplied amounts, and its last fields
                        // are overwritten by this report even though it is older.
                        sv.updateRmClientAmountDay(poHistory);
                    }
                }
            }
        }
    }

    /**
     * dt keeps only the close day from closeDt, while closeDtLast keeps the full close time. The
     * day's totals start at this report's amount and money.
     */
    private RmClientAmountDayLast newRmClientAmountLast(SeClient clientVo, DataV2 dV2, DataCd83CloseVo cdData) throws Exception {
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
     * With lastPo, the row copies its totals and last fields, so it mirrors the last record.
     * Without lastPo (supply data), every field comes from the report.
     */
    private RmClientAmountDay newRmClientAmountDay(SeClient clientVo, DataV2 dV2, DataCd83CloseVo cdData,
                                                   RmClientAmountDayLast lastPo) throws Exception {
        RmClientAmountDay poHistory = new RmClientAmountDay();
        poHistory.clientId = clientVo.getId();
        if (lastPo != null) {
            // The null checks fall back to lastPo's value when the new row holds no amount or
            // money of its own.
            if (poHistory.amount != null) {
                poHistory.amount = poHistory.amount + lastPo.amount;
            } else {
                poHistory.amount = lastPo.amount;
            }
            if (poHistory.money != null) {
                poHistory.money = poHistory.money + lastPo.money;
            } else {
                poHistory.money = lastPo.money;
            }
            poHistory.dt = lastPo.dt;
            poHistory.openDtLast = lastPo.openDtLast;
            poHistory.closeDtLast = lastPo.closeDtLast;
            poHistory.thisAmountLast = lastPo.thisAmountLast;
            poHistory.thisMoneyLast = lastPo.thisMoneyLast;
            poHistory.thisTimeLast = lastPo.thisTimeLast;
            poHistory.rtuDtLast = lastPo.rtuDtLast;
        } else {
            poHistory.amount = cdData.thisAmount;
            poHistory.money = cdData.thisMoney;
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
     * lastHistoryId takes poHistory.id as it stands after the save. With a null lastPo, the row is
     * saved without linking it to any last record.
     */
    private RmClientAmountDay newAndSaveHistoryDataDeal(DbSv sv, SeClient clientVo, DataV2 dV2, DataCd83CloseVo cdData,
                                                        RmClientAmountDayLast lastPo) throws Exception {
        RmClientAmountDay poHistory = newRmClientAmountDay(clientVo, dV2, cdData, lastPo);
        sv.saveRmClientAmountDay(poHistory);
        if (lastPo != null) {
            lastPo.lastHistoryId = poHistory == null ? null : poHistory.id;
        }
        return poHistory;
    }

    /**
     * Used for another report on the current day. Example: amount 5 with thisAmount 3 gives 8, and
     * money is summed the same way. A null total starts from the report's value.
     */
    private RmClientAmountDayLast updateRmClientAmountLastBySameDateNewData(SeClient clientVo, DataV2 dV2, DataCd83CloseVo cdData,
                                                                            RmClientAmountDayLast lastPo) throws Exception {
        lastPo.clientId = clientVo.getId();
        if (lastPo.amount != null) {
            lastPo.amount = lastPo.amount + cdData.thisAmount;
        } else {
            lastPo.amount = cdData.thisAmount;
        }
        if (lastPo.money != null) {
            lastPo.money = lastPo.money + cdData.thisMoney;
        } else {
            lastPo.money = cdData.thisMoney;
        }
        // The last fields, with the day taken from closeDt, move to this report so that the next
        // report is compared against it.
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
     * For a new day, totals are replaced, not added. Example: amount 8 with thisAmount 3 gives 3.
     */
    private RmClientAmountDayLast updateRmClientAmountLastByNewDateNewData(SeClient clientVo, DataV2 dV2, DataCd83CloseVo cdData,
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
     * This must be called after updateRmClientAmountLastBySameDateNewData, because the last fields
     * are copied from lastPo and must already describe this report.
     */
    private RmClientAmountDay updateRmClientAmountBySameDateNewData(SeClient clientVo, RmClientAmountDay poHistory,
                                                                    RmClientAmountDayLast lastPo, DataV2 dV2, DataCd83CloseVo cdData) throws Exception {
        poHistory.clientId = clientVo.getId();
        if (poHistory.amount != null) {
            poHistory.amount = poHistory.amount + cdData.thisAmount;
        } else {
            poHistory.amount = cdData.thisAmount;
        }
        if (poHistory.money != null) {
            poHistory.money = poHistory.money + cdData.thisMoney;
        } else {
            poHistory.money = cdData.thisMoney;
        }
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
     * For a supplied older report, its amounts are added into that day's totals and the row's last
     * fields take this report.
     */
    private RmClientAmountDay updateOldRmClientAmountBySupplyData(SeClient clientVo, RmClientAmountDay poHistory,
                                                                  DataV2 dV2, DataCd83CloseVo cdData) throws Exception {
        poHistory.clientId = clientVo.getId();
        if (poHistory.amount != null) {
            poHistory.amount = poHistory.amount + cdData.thisAmount;
        } else {
            poHistory.amount = cdData.thisAmount;
        }
        if (poHistory.money != null) {
            poHistory.money = poHistory.money + cdData.thisMoney;
        } else {
            poHistory.money = cdData.thisMoney;
        }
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
