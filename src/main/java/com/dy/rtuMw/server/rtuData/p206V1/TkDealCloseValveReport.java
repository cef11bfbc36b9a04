/*
 * Handles a controller's close-valve report (cd83 close) in two steps: it pushes an instant alert
 * to the message center, then reconciles the report with the stored last open/close row for the
 * intake and with the history row that last row points at. execute takes the shared DbSv,
 * controller and client from the TkPreGenObjs task results and calls toMsCenter before doDeal.
 * doDeal either creates a new last row or compares close times, open times and card fields. From
 * that it drops repeats, hands older reports to dealSupplyReport, updates the current history row
 * in place, or starts a new history row. newHistoryDataDeal always saves the history row before
 * the last row is saved or updated, so lastHistoryId is set first.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo;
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

// 处理关阀上报 cd83
public class TkDealCloseValveReport extends TaskSurpport {

    private static final Logger log = LogManager.getLogger(TkDealCloseValveReport.class.getName());
    public static final String taskId = "TkDealCloseValveReport";

    @Override
    public void execute(Object data) {
        Data d = (Data) data;
        DataV1 dV1 = (DataV1) d.getSubData();
        Object cdObj = dV1.subData;
        // Only close reports are handled; any other subData, or null, makes execute do nothing.
        if (cdObj != null && cdObj instanceof DataCd83CloseVo) {
            // Shared objects from TkPreGenObjs: index 0 is the DbSv, 1 the controller and 3 the
            // client; index 2 is not read here.
            Object[] objs = this.getTaskResults("TkPreGenObjs");
            DbSv sv = (DbSv) objs[0];
            PrController controller = (PrController) objs[1];
            SeClient clientVo = (SeClient) objs[3];
            // The alert goes out before doDeal and its repeat checks, so every repeated close
            // report still pushes an alert. doDeal reads controller.getIntakeId() at once and
            // needs a non-null controller. An exception from either step is logged here and not
            // rethrown, and one from toMsCenter skips doDeal.
            try {
                // 即时告警
                toMsCenter(clientVo, controller, d.getRtuAddr(), dV1, (DataCd83CloseVo) cdObj);
                // 处理关阀上报
                doDeal(sv, clientVo, controller, d.getRtuAddr(), dV1, (DataCd83CloseVo) cdObj);
            } catch (Exception e) {
                log.error("保存控制器开阀上报时发生异常", e);
            }
        }
    }

    // 即时告警
    private void toMsCenter(SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83CloseVo dataCd83CloseVo) {
        // No alert is sent without both a client and a controller, since their id, name, address
        // and intake id fill the message.
        if (clientVo == null || controller == null) return;
        MsObj msObj = new MsObj();
        msObj.put("name", "关阀");
        msObj.put("clientId", clientVo.getId());
        msObj.put("clientName", clientVo.getName());
        msObj.put("clientAddress", clientVo.getAddress());
        msObj.put("icCardNo", dataCd83CloseVo.icCardNo);
        msObj.put("rtuAddr", rtuAddr);
        msObj.put("intakeId", controller.getIntakeId());
        msObj.put("dt", dV1.dt);
        MsCenterUnit.getInstance().pushMs(msObj);
    }

    // 处理关阀上报
    private void doDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83CloseVo dataCd83CloseVo) throws Exception {
        // The last row is looked up by intake id, not by RTU address, so every controller on one
        // intake shares it.
        RmOpenCloseValveLast poLast = sv.getRmOpenCloseValveLast(controller.getIntakeId());
        // First close seen for this intake: a last row and a history row are both built from the
        // report, and the history row is saved first so its id lands in poLast.lastHistoryId
        // before the last row is saved.
        if (poLast == null) {
            poLast = this.newRmOpenCloseValveLast(clientVo, controller, rtuAddr, dV1, dataCd83CloseVo);
            this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, null);
            sv.saveRmOpenCloseValveLast(poLast);
        } else {
            // An exact repeat (same close time, card address and card number) returns at once, so
            // neither the last row nor any history row is written.
            if (poLast.closeDt != null
                    && poLast.clIcCardAddr != null && poLast.clIcCardNo != null
                    && poLast.closeDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.closeDt))
                    && poLast.clIcCardAddr.equals(dataCd83CloseVo.icCardAddr) && poLast.clIcCardNo.equals(dataCd83CloseVo.icCardNo)) {
                // 控制器不断的发过来的！
                return;
            } else if (poLast.clType == null) {
                // No close is recorded on the last row yet; if an open is recorded, the report's
                // open time decides whether this close ends the current history row.
                if (poLast.opType != null && poLast.openDt != null) {
                    RmOpenCloseValveHistory poHistory = null;
                    if (poLast.lastHistoryId != null) {
                        poHistory = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
                        if (poHistory != null) {
                            if (poHistory.openDt != null) {
                                // Same open time: this close ends the session held in the current
                                // history row, so both rows are updated from the report and no new
                                // history row is made.
                                if (poHistory.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.openDt))) {
                                    this.updateCloseValve(clientVo, controller, poLast, poHistory, dV1, dataCd83CloseVo, false);
                                    sv.updateRmOpenCloseValveHistory(poHistory);
                                } else if (poHistory.openDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.openDt))) {
                                    // The recorded open is later than the report's open, e.g.
                                    // recorded 08:00 and reported 07:30, so the report is older;
                                    // dealSupplyReport does nothing and poLast is still written
                                    // unchanged at the end.
                                    this.dealSupplyReport(); // 可能重发
                                } else {
                                    // The reported open is newer than recorded, or there is no
                                    // usable history row. The last row takes this close with its
                                    // open values cleared, and a new history row starts.
                                    this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                                    this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, true);
                                }
                            } else {
                                // A history row with no open time, a lastHistoryId that finds no
                                // row, and no lastHistoryId at all are each handled like the
                                // newer-open case above.
                                this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                                this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, true);
                            }
                        } else {
                            this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                            this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, true);
                        }
                    } else {
                        this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                        this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, true);
                    }
                } else {
                    // No open recorded either. The last row takes this close, keeping its open
                    // values as they are, and a new history row starts.
                    this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, false);
                    this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, null);
                }
            } else if (poLast.opType != null) {
                // Both an open and a close are recorded. A report with the same close time changes
                // nothing, though poLast is still written at the end. An older close time goes to
                // dealSupplyReport, and a newer close time goes on to the history check.
                if (poLast.closeDt != null && poLast.closeDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.closeDt))) {
                    // 控制器不断的发过来的！
                } else if (poLast.closeDt != null && poLast.closeDt.after(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.closeDt))) {
                    this.dealSupplyReport(); // 可能重发
                } else {
                    RmOpenCloseValveHistory poHistory = null;
                    if (poLast.lastHistoryId != null) {
                        poHistory = sv.getRmOpenCloseValveHistory(poLast.lastHistoryId);
                        if (poHistory != null) {
                            // Only a history row whose open time equals the report's open time is
                            // updated in place; otherwise a new history row is started.
                            if (poHistory.openDt != null && poHistory.openDt.equals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataCd83CloseVo.openDt))) {
                                this.updateCloseValve(clientVo, controller, poLast, poHistory, dV1, dataCd83CloseVo, false);
                                sv.updateRmOpenCloseValveHistory(poHistory);
                            } else {
                                // 缺少open数据
                                this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                                // Here null is passed, so newHistoryDataDeal does not call
                                // clearOpenValue itself; updateCloseValve was already given true
                                // for the last row.
                                this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, null);
                            }
                        } else {
                            this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                            this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, null);
                        }
                    } else {
                        this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                        this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, null);
                    }
                }
            } else {
                // A close type is recorded but no open type: the last row takes this close with
                // its open values cleared, and a new history row starts.
                this.updateCloseValve(clientVo, controller, poLast, null, dV1, dataCd83CloseVo, true);
                this.newHistoryDataDeal(sv, clientVo, controller, rtuAddr, dV1, dataCd83CloseVo, poLast, null);
            }
            // Every path that does not return early reaches this write, so poLast is written back
            // even when nothing in it changed.
            sv.updateRmOpenCloseValveLast(poLast);
        }
    }

    /**
     * Receives reports older than what is stored; since it does nothing, such reports leave both
     * rows as they are.
     */
    private void dealSupplyReport() {
        // 补报的数据暂不处理
    }

    /**
     * Builds a history row from the report, saves it, then points poLast.lastHistoryId at it,
     * reading the id only after the save. Only an explicit true clears poLast's open values; null
     * and false leave them.
     */
    private void newHistoryDataDeal(DbSv sv, SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83CloseVo dataCd83CloseVo
            , RmOpenCloseValveLast poLast, Boolean clearLastOpenValue) throws Exception {
        RmOpenCloseValveHistory poHistory = this.newRmOpenCloseValveHistory(clientVo, controller, rtuAddr, dV1, dataCd83CloseVo);
        sv.saveRmOpenCloseValveHistory(poHistory);
        poLast.lastHistoryId = poHistory == null ? null : poHistory.id;
        if (clearLastOpenValue != null && clearLastOpenValue == true)
            poLast.clearOpenValue();
    }

    /**
     * Fills the client and controller fields, allowing either to be null, sets the RTU address,
     * then copies the report values in with valueFrom.
     */
    private RmOpenCloseValveLast newRmOpenCloseValveLast(SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83CloseVo dataCd83CloseVo) throws Exception {
        RmOpenCloseValveLast po = new RmOpenCloseValveLast();
        po.clientId = clientVo == null ? null : clientVo.getId();
        po.clientName = clientVo == null ? null : clientVo.getName();
        po.controllerId = controller == null ? null : controller.getId();
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.rtuAddr = rtuAddr;
        po.valueFrom(dV1, dataCd83CloseVo);
        return po;
    }

    /**
     * Fills the same fields as newRmOpenCloseValveLast but for a history row; it never returns
     * null.
     */
    private RmOpenCloseValveHistory newRmOpenCloseValveHistory(SeClient clientVo, PrController controller, String rtuAddr, DataV1 dV1, DataCd83CloseVo dataCd83CloseVo) throws Exception {
        RmOpenCloseValveHistory po = new RmOpenCloseValveHistory();
        po.clientId = clientVo == null ? null : clientVo.getId();
        po.clientName = clientVo == null ? null : clientVo.getName();
        po.controllerId = controller == null ? null : controller.getId();
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.rtuAddr = rtuAddr;
        po.valueFrom(dV1, dataCd83CloseVo);
        return po;
    }

    /**
     * Refreshes the client and controller fields on poLast, then applies the report through
     * updateFrom, passing clearLastOpenValue on. A given history row gets the same fields and the
     * report with false, so its open values are never cleared here.
     */
    private void updateCloseValve(SeClient clientVo, PrController controller, RmOpenCloseValveLast poLast, RmOpenCloseValveHistory poHistory, DataV1 dV1, DataCd83CloseVo dataCd83CloseVo, boolean clearLastOpenValue) throws Exception {
        poLast.clientId = clientVo == null ? null : clientVo.getId();
        poLast.clientName = clientVo == null ? null : clientVo.getName();
        poLast.controllerId = controller == null ? null : controller.getId();
        poLast.intakeId = controller == null ? null : controller.getIntakeId();
        poLast.updateFrom(dV1, dataCd83CloseVo, clearLastOpenValue);

        if (poHistory != null) {
            poHistory.clientId = clientVo == null ? null : clientVo.getId();
            poHistory.clientName = clientVo == null ? null : clientVo.getName();
            poHistory.controllerId = controller == null ? null : controller.getId();
            poHistory.intakeId = controller == null ? null : controller.getIntakeId();
            poHistory.updateFrom(dV1, dataCd83CloseVo, false);
        }
    }

}
