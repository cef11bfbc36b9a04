/*
 * Handles a controller's close-valve report: it first pushes a close message to the message
 * centre, then records the close in one last open/close record per intake and in history rows.
 * execute takes the DbSv, controller and client from the TkPreGenObjsV2 results and does not stop
 * on a null client. doDeal drops a repeat report with the same close time and card address and
 * number. It then branches on what the last record holds (open only, neither, open and close, or
 * close only) to fill the history row of the matching open or to start a new row. Closes older
 * than the last one go to dealSupplyReport, which does nothing. lastHistoryId links the last
 * record to its current history row.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83CloseVo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveHistory;
import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveLast;
import com.dy.pipIrrGlobal.pojoSe.SeClient;
import com.dy.rtuMw.server.msCenter.MsCenterUnit;
import com.dy.rtuMw.server.msCenter.MsObj;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealCloseValveReportV2 extends TaskSurpport {
    private static final Logger log = LogManager.getLogger(TkDealCloseValveReportV2.class.getName());
    public static final String taskId = "TkDealCloseValveReportV2";

    @Override
    public void execute(Object data) {
        // The casts are outside the try, so a wrong payload type is thrown rather than logged.
        Data d = (Data) data;
        DataV2 dV2 = (DataV2) d.getSubData();
        Object cdObj = dV2.subData;
        if (cdObj != null && cdObj instanceof DataCd83CloseVo) {
            // Index 0 is the DbSv, 1 the controller and 3 the client, as produced by the earlier
            // TkPreGenObjsV2 task.
            Object[] objs = getTaskResults("TkPreGenObjsV2");
            DbSv sv = (DbSv) objs[0];
            PrController controller = (PrController) objs[1];
            SeClient clientVo = (SeClient) objs[3];
            // The message is pushed before the database work, so it goes out even if doDeal then
            // fails, while an exception in toMsCenter skips doDeal.
            try {
                toMsCenter(clientVo, controller, d.getRtuAddr(), dV2, (DataCd83CloseVo) cdObj);
                doDeal(sv, clientVo, controller, d.getRtuAddr(), dV2, (DataCd83CloseVo) cdObj);
            } catch (Exception e) {
                log.error("保存控制器开阀上报时发生异常", e);
            }
        }
    }

    private void toMsCenter(SeClient clientVo, PrController controller, String rtuAddr,
                            DataV2 dV2, DataCd83CloseVo dataCd83CloseVo) {
        // No message is built without both a client and a controller, since its fields are read
        // from both.
        if (clientVo == null || controller == null) {
            return;
        }
        MsObj msObj = new MsObj();
        msObj.put("name", "关阀");
        msObj.put("clientId", clientVo.getId());
        msObj.put("clientName", clientVo.getName());
        msObj.put("clientAddress", clientVo.getAddress());
        msObj.put("icCardNo", dataCd83CloseVo.icCardNo);

        msObj.put("rtuAddr", rtuAddr);
        msObj.put("intakeId", controller.getIntakeId());
        // dt is the report header time from DataV2, not the close time inside the report.
        msObj.put("dt", dV2.dt);
        MsCenterUnit.getInstance().pushMs(msObj);
    }

    private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr,
                        DataV2 dV2, DataCd83CloseVo dataCd83CloseVo) throws Exception {
        // The last record is keyed by intake id; with no controller the lookup gets a null key.
        RmOpenCloseValveLast poLast = sv.getRmOpenCloseValveLast(controller == null ? null : controller.getIntakeId());
        if (poLast == null) {
            poLast = newRmOpenCloseValveLast(clientVo, controller, rtuAddr, dV2, dataCd83CloseVo);
            // On the first report, the history row is saved first so that its id is in
            // poLast.lastHistoryId before poLast is saved.
            newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, null);
            sv.saveRmOpenCloseValveLast(poLast);
        } else {
            /* 重复上报判断 */
            if (poLast.closeDt != null && poLast.clIcCardAddr != null && poLast.clIcCardNo != null
                    && poLast.closeDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.closeDt))
                    && poLast.clIcCardAddr.equals(dataCd83CloseVo.icCardAddr)
                    && poLast.clIcCardNo.equals(dataCd83CloseVo.icCardNo)) {
                // A close with the same time and the same card address and number as the last
                // close is a repeat: nothing is written, not even the last record.
                return;
            }
            if (poLast.clType == null) {
                /* 最后记录中无关阀 */
                if (poLast.opType != null && poLast.openDt != null) {
                    // The last record has an open but no close, so the close is matched to the
                    // history row of that open by comparing open times.
                    RmOpenCloseValveHistory poHistory = null;
                    if (poLast.lastHistoryId != null) {
                        poHistory = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
                        if (poHistory != null) {
                            if (poHistory.openDt != null) {
                                if (poHistory.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.openDt))) {
                                    // With the same open time, the close fills both the last
                                    // record and that open's history row, and the open values are
                                    // kept (false).
                                    updateCloseValve(clientVo, controller, poLast, poHistory, dV2, dataCd83CloseVo, false);
                                    /* 同一开阀时间 */
                                    sv.updateRmOpenCloseValveHistory(poHistory);
                                } else if (poHistory.openDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.openDt))) {
                                    /* 补历史数据 */
                                    dealSupplyReport();
                                } else {
                                    /* 新开阀时间 */
                                    updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                                    // The report's open is later than the stored one: the last
                                    // record takes the close with its open values cleared, and a
                                    // new history row holds this close.
                                    newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, true);
                                }
                            } else {
                                // In these fallback cases the last record takes the close with its
                                // open values cleared, and the close starts a new history row.
                                updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                                newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, true);
                            }
                        } else {
                            // A stored history id whose row is no longer found is handled like a
                            // missing open time.
                            updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                            newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, true);
                        }
                    } else {
                        // With no history id at all, there is no row to complete, so a new one is
                        // started.
                        updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                        newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, true);
                    }
                } else {
                    /* 最后记录中无开阀 */
                    updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, false);
                    // The last record holds neither an open nor a close: the close is stored
                    // without clearing open values, and a new history row is started.
                    newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, null);
                }
            } else if (poLast.opType != null) {
                /* 最后记录中有开阀也有关阀 */
                if (poLast.closeDt == null || !poLast.closeDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.closeDt))) {
                    /* 不是重复关阀 */
                    if (poLast.closeDt != null && poLast.closeDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.closeDt))) {
                        /* 补历史数据 */
                        dealSupplyReport();
                    } else {
                        // This is reached when the close time differs from the last close and is
                        // not older. A close time equal to the last one changes nothing here,
                        // though poLast is still written below.
                        RmOpenCloseValveHistory poHistory = null;
                        if (poLast.lastHistoryId != null) {
                            poHistory = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
                            if (poHistory != null) {
                                if (poHistory.openDt != null && poHistory.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.openDt))) {
                                    /* 是同一开阀 */
                                    updateCloseValve(clientVo, controller, poLast, poHistory, dV2, dataCd83CloseVo, false);
                                    // The same open closed again at a new time updates its
                                    // existing history row in place.
                                    sv.updateRmOpenCloseValveHistory(poHistory);
                                } else {
                                    /* 不是同一开阀 */
                                    updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                                    // The open values are cleared in the last record by
                                    // updateCloseValve; this call passes null, so it only saves
                                    // the row and links its id.
                                    newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, null);
                                }
                            } else {
                                /* 未找到原历史记录 */
                                updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                                newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, null);
                            }
                        } else {
                            updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                            newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, null);
                        }
                    }
                }
            } else {
                /* 最后记录中只有关阀 */
                updateCloseValve(clientVo, controller, poLast, null, dV2, dataCd83CloseVo, true);
                // When the last record holds only a close, every new non-repeat close starts its
                // own history row.
                newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV2, dataCd83CloseVo, poLast, null);
            }
            // This runs on every non-repeat path, including the ignored supply cases, where poLast
            // is written back unchanged.
            sv.updateRmOpenCloseValveLast(poLast);
        }
    }

    /**
     * Older reports leave both the last record and the history unchanged.
     */
    private void dealSupplyReport() {
        //补报数据不做处理
    }

    /**
     * This builds the row from the report, saves it and links its id. A null or false
     * clearLastOpenValue leaves the open values in poLast.
     */
    private void newHistoryDataDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr,
                                    DataV2 dV2, DataCd83CloseVo dataCd83CloseVo, RmOpenCloseValveLast poLast, Boolean clearLastOpenValue) throws Exception {
        RmOpenCloseValveHistory poHistory = newRmOpenCloseValveHistory(clientVo, controller, rtuAddr, dV2, dataCd83CloseVo);
        sv.saveRmOpenCloseValveHistory(poHistory);
        poLast.lastHistoryId = poHistory == null ? null : poHistory.id;
        if (clearLastOpenValue != null && clearLastOpenValue) {
            poLast.clearOpenValue();
        }
    }

    /**
     * The client, controller and intake fields tolerate nulls. The remaining fields come from
     * valueFrom with the header and the report.
     */
    private RmOpenCloseValveLast newRmOpenCloseValveLast(SeClient clientVo, PrController controller, String rtuAddr,
                                                         DataV2 dV2, DataCd83CloseVo dataCd83CloseVo) throws Exception {
        RmOpenCloseValveLast po = new RmOpenCloseValveLast();
        po.clientId = clientVo == null ? null : clientVo.getId();
        po.clientName = clientVo == null ? null : clientVo.getName();
        po.controllerId = controller == null ? null : controller.getId();
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.rtuAddr = rtuAddr;
        po.valueFrom(dV2, dataCd83CloseVo);
        return po;
    }

    /**
     * This fills the same identity fields as the last-record builder, so a new history row starts
     * with the same values as a new last record.
     */
    private RmOpenCloseValveHistory newRmOpenCloseValveHistory(SeClient clientVo, PrController controller, String rtuAddr,
                                                               DataV2 dV2, DataCd83CloseVo dataCd83CloseVo) throws Exception {
        RmOpenCloseValveHistory po = new RmOpenCloseValveHistory();
        po.clientId = clientVo == null ? null : clientVo.getId();
        po.clientName = clientVo == null ? null : clientVo.getName();
        po.controllerId = controller == null ? null : controller.getId();
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.rtuAddr = rtuAddr;
        po.valueFrom(dV2, dataCd83CloseVo);
        return po;
    }

    /**
     * The last record's open values are cleared only when clearLastOpenValue is true. The history
     * row, when given, is always updated with false, so it keeps its open values.
     */
    private void updateCloseValve(SeClient clientVo, PrController controller, RmOpenCloseValveLast poLast,
                                  RmOpenCloseValveHistory poHistory, DataV2 dV2, DataCd83CloseVo dataCd83CloseVo,
                                  boolean clearLastOpenValue) throws Exception {
        poLast.clientId = clientVo == null ? null : clientVo.getId();
        poLast.clientName = clientVo == null ? null : clientVo.getName();
        poLast.controllerId = controller == null ? null : controller.getId();
        poLast.intakeId = controller == null ? null : controller.getIntakeId();
        poLast.updateFrom(dV2, dataCd83CloseVo, clearLastOpenValue);
        if (poHistory != null) {
            poHistory.clientId = clientVo == null ? null : clientVo.getId();
            poHistory.clientName = clientVo == null ? null : clientVo.getName();
            poHistory.controllerId = controller == null ? null : controller.getId();
            poHistory.intakeId = controller == null ? null : controller.getIntakeId();
            poHistory.updateFrom(dV2, dataCd83CloseVo, false);
        }
    }

}
