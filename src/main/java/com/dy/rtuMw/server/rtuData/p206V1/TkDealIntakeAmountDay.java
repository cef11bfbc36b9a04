/*
 * Handles a close-valve total report (code 83) for an intake by keeping one running "last" row per
 * intake and one row per day. execute keeps only DataCd83CloseVo records, takes the DbSv and
 * PrController produced by the TkPreGenObjs task, wraps the report in an UpDataVo and passes it to
 * doDeal. doDeal loads the intake's last row and checks RTU time order, RTU address and calendar
 * day. It then creates that row, adds to it or resets it, and copies its totals into the linked
 * day row found through lastHistoryId.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83OpenVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCdC0Vo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDay;
import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDayLast;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DV1_CD-83  取水口总计值（关阀时）
 */
public class TkDealIntakeAmountDay extends TaskSurpport{
    private static final Logger   log    = LogManager.getLogger(TkDealIntakeAmountDay.class.getName());
    public static final String taskId = "TkDealIntakeAmountDay";

    @Override
    public void execute(Object data) {
        Data d = (Data)data;
        DataV1 dV1 = (DataV1)d.getSubData();
        Object cdObj = dV1.subData;
        if(cdObj == null ||
                !(cdObj instanceof DataCd83CloseVo))//非《取水口总计值（关阀时）》查询应答信息
            return;

        // Reads the outputs of the TkPreGenObjs task, which must have run earlier for the same
        // data: index 0 holds the DbSv and index 1 the PrController, and any other order breaks
        // these casts.
        Object[] objs = getTaskResults("TkPreGenObjs");
        DbSv sv = (DbSv)objs[0];
        PrController controller = (PrController)objs[1];

        try{
            UpDataVo vo = new UpDataVo();
            // This check repeats the guard above, so at this point the copy always happens.
            if(cdObj instanceof DataCd83CloseVo)
                vo.valueFrom(null,null,null,(DataCd83CloseVo)cdObj);

            doDeal(sv, controller, d.getRtuAddr(), dV1, vo);

        }catch (Exception e){
            // Failures in date parsing or database calls stop work on this report only; they are
            // logged and not rethrown.
            log.error("保存取水口日用水量和漏损量数据时发生异常",e);
        }
    }


    /**
     * Picks one of several paths from the intake's last row. A report whose rtuDt is not after
     * rtuDtLast changes no totals. Otherwise a different RTU address is treated as a controller
     * change. The day part of dV1.dt then decides whether to keep adding to the current day or to
     * start a new one.
     */
    private void doDeal(DbSv sv,PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception {

        // The last row is keyed by intake, not by controller, so reports from a replaced RTU on
        // the same intake continue the same row.
        RmIntakeAmountDayLast poLast = sv.getRmIntakeAmountLast(controller.getIntakeId());

        if(poLast == null){//上次数据为空，需要新增
            poLast = newRmIntakeAmountLast(controller,rtuAddr,dV1,cdData);
            // The day row is saved before the last row, so lastHistoryId, set inside
            // newAndSaveRmIntakeAmountHistory, is already on poLast when it is first stored.
            newAndSaveRmIntakeAmountHistory(sv,controller,rtuAddr,dV1,cdData,poLast);
            sv.saveRmIntakeAmountLast(poLast);

        }else{
            // Both strings are parsed as full date-times; for example, a resend with the same
            // rtuDt adds nothing to amount or times.
            if(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt).before(poLast.rtuDtLast)
                    || DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt).equals(poLast.rtuDtLast)){//RTU时间有序性
                // The row is written back as it was read; no field changes on this path.
                sv.updateRmIntakeAmountLast(poLast);

            }else{
                // An address that differs from rtuAddrLast is handled as a controller swap on the
                // same intake.
                if(!rtuAddr.equals(poLast.rtuAddrLast)){//RTU更换
                    // Only the date part of dV1.dt is compared with the stored dt.
                    if(DateTime.dateFrom_yyyy_MM_dd1(dV1.dt).equals(poLast.dt)){//同一日期
                        // Adds this report to the current day's totals even though the RTU
                        // changed.
                        poLast = updateRmIntakeAmountLastBySameDateByControllerChange(poLast, controller, rtuAddr, dV1, cdData);
                        RmIntakeAmountDay poHistory = null;
                        if(poLast.lastHistoryId != null)
                            poHistory = sv.getRmIntakeAmountDay(poLast.lastHistoryId);

                        if(poHistory == null){//上次RTU没有保存对应的记录信息（即未查到以上历史ID），需要新增
                            newAndSaveRmIntakeAmountHistory( sv, controller,  rtuAddr,  dV1, cdData, poLast);

                        }else{//上次RTU更换前有保存对应的记录信息，需要更新
                            // Copies the totals already added into poLast onto the day row, so
                            // after this step the day row equals the last row.
                            poHistory = updateRmIntakeAmountBySameDateByControllerChange(poHistory,poLast, controller, rtuAddr, dV1, cdData);
                            sv.updateRmIntakeAmountDay(poHistory);
                        }

                    }else{//不同日期
                        // Any other date, earlier or later, resets the totals to this report
                        // alone; unlike the unchanged-RTU branch, there is no after check here.
                        poLast = updateRmIntakeAmountLastByNewDateByControllerChange(poLast, controller, rtuAddr, dV1, cdData);
                        newAndSaveRmIntakeAmountHistory( sv, controller,  rtuAddr,  dV1, cdData, poLast);
                    }

                }else{//未更换
                    if(DateTime.dateFrom_yyyy_MM_dd1(dV1.dt).equals(poLast.dt)){//同一日期
                        // Example: stored amount 3.5, money 2.0 and times 2, with a report of 1.2
                        // and 0.8, give 4.7, 2.8 and 3.
                        poLast = updateRmIntakeAmountLastBySameDateNewData(poLast, controller, rtuAddr, dV1, cdData);
                        RmIntakeAmountDay poHistory = null;
                        if(poLast.lastHistoryId != null)
                            poHistory = sv.getRmIntakeAmountDay(poLast.lastHistoryId);

                        if(poHistory == null){//未查到上次历史数据，需要新增
                            newAndSaveRmIntakeAmountHistory( sv, controller,  rtuAddr,  dV1, cdData, poLast);

                        }else{
                            poHistory = updateRmIntakeAmountBySameDateNewData(poHistory,poLast, controller, rtuAddr, dV1, cdData);
                            sv.updateRmIntakeAmountDay(poHistory);
                        }

                    }else if(DateTime.dateFrom_yyyy_MM_dd1(dV1.dt).after(poLast.dt)){//不同日期
                        poLast = updateRmIntakeAmountLastByNewDateNewData(poLast, controller, rtuAddr, dV1, cdData);
                        newAndSaveRmIntakeAmountHistory( sv, controller,  rtuAddr,  dV1, cdData, poLast);
                    }

                }
                // Stores the changed last row after any day-row work, so a new lastHistoryId set
                // while saving the day row is persisted too.
                sv.updateRmIntakeAmountLast(poLast);

            }
        }

    }

    /**
     * Builds the first last row for an intake: totals come from this report alone and times starts
     * at 1; a null controller leaves the intake and controller ids null.
     */
    private RmIntakeAmountDayLast newRmIntakeAmountLast(PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception{
        RmIntakeAmountDayLast po = new RmIntakeAmountDayLast();
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.controllerIdLast = controller == null ? null : controller.getId();
        po.totalAmountLast = cdData.totalAmount;
        po.dt = DateTime.dateFrom_yyyy_MM_dd1(dV1.dt);
        po.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
        po.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        po.amount = cdData.amount;
        po.money = cdData.money;
        po.times = 1;
        po.rtuAddrLast = rtuAddr;
        return po;
    }
    /**
     * Creates a day row for the day of dV1.dt whose amount, money and times are copied from
     * poLast, not from cdData, so it matches the last row as already updated. The row is saved,
     * and then its id is stored in poLast.lastHistoryId; every caller here passes a non-null
     * poLast, which that final step writes to.
     */
    private RmIntakeAmountDay newAndSaveRmIntakeAmountHistory(DbSv sv, PrController controller, String rtuAddr, DataV1 dV1, UpDataVo cdData, RmIntakeAmountDayLast poLast) throws Exception{
        RmIntakeAmountDay poHistory = new RmIntakeAmountDay();
        poHistory.intakeId = controller == null ? null : controller.getIntakeId();
        poHistory.controllerIdLast = controller == null ? null : controller.getId();
        poHistory.rtuAddrLast = rtuAddr;
        poHistory.dt = DateTime.dateFrom_yyyy_MM_dd1(dV1.dt);
        poHistory.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
        poHistory.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        poHistory.totalAmountLast = cdData.totalAmount;
        if(poLast != null){
            poHistory.amount = poLast.amount;
            poHistory.money = poLast.money;
            poHistory.times = poLast.times;
        }else{
            poHistory.amount = 0d;
            poHistory.money = 0d;
            poHistory.times = 0;
        }
        sv.saveRmIntakeAmountDay(poHistory);
        poLast.lastHistoryId = (poHistory == null ? null : poHistory.id);
        return poHistory;
    }
    /**
     * Same-day controller change: identity, timestamps and totalAmountLast take the new report's
     * values. Amount, money and times keep adding, and each starts from this report's value when
     * the field is null.
     */
    private RmIntakeAmountDayLast updateRmIntakeAmountLastBySameDateByControllerChange(RmIntakeAmountDayLast lastPo,PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception{
        lastPo.intakeId = controller == null ? null : controller.getIntakeId();
        lastPo.controllerIdLast = controller == null ? null : controller.getId();
        lastPo.rtuAddrLast = rtuAddr;
        lastPo.dt = DateTime.dateFrom_yyyy_MM_dd1(dV1.dt);
        lastPo.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
        lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        lastPo.totalAmountLast = cdData.totalAmount;
        if(lastPo.amount == null){
            lastPo.amount = cdData.amount;
        }else
            lastPo.amount += cdData.amount;

        if(lastPo.money == null){
            lastPo.money = cdData.money;
        }else
            lastPo.money += cdData.money;

        if(lastPo.times == null){
            lastPo.times = 1;
        }else
            lastPo.times += 1;

        return lastPo;
    }
    /**
     * Overwrites the day row with the new controller identity and every date and total already
     * placed on lastPo, so it relies on lastPo having been updated first.
     */
    private RmIntakeAmountDay updateRmIntakeAmountBySameDateByControllerChange(RmIntakeAmountDay po,RmIntakeAmountDayLast lastPo,PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception{
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.controllerIdLast = controller == null ? null : controller.getId();
        po.rtuAddrLast = rtuAddr;
        po.dt = lastPo.dt;
        po.dtLast = lastPo.dtLast;
        po.rtuDtLast = lastPo.rtuDtLast;
        po.totalAmountLast = lastPo.totalAmountLast;
        po.amount = lastPo.amount;
        po.money = lastPo.money;
        po.times = lastPo.times;

        return po;
    }
    /**
     * New day after a controller change: every field restarts from this report, with times set to
     * 1.
     */
    private RmIntakeAmountDayLast updateRmIntakeAmountLastByNewDateByControllerChange(RmIntakeAmountDayLast lastPo,PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception{
        lastPo.intakeId = controller == null ? null : controller.getIntakeId();
        lastPo.controllerIdLast = controller == null ? null : controller.getId();
        lastPo.rtuAddrLast = rtuAddr;
        lastPo.dt = DateTime.dateFrom_yyyy_MM_dd1(dV1.dt);
        lastPo.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
        lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        lastPo.totalAmountLast = cdData.totalAmount;
        lastPo.amount = cdData.amount;
        lastPo.money =cdData.money;
        lastPo.times = 1;
        return lastPo;
    }
    /**
     * Keeps the stored dt, since the day already matches, and adds amount, money and times the
     * same way as the controller-change variant.
     */
    private RmIntakeAmountDayLast updateRmIntakeAmountLastBySameDateNewData(RmIntakeAmountDayLast lastPo,PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception{
        lastPo.intakeId = controller == null ? null : controller.getIntakeId();
        lastPo.controllerIdLast = controller == null ? null : controller.getId();
        lastPo.rtuAddrLast = rtuAddr;
        lastPo.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
        lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        // For example, a stored total of 120.5 stays 120.5 when a report carries a total of 0.
        if(cdData.totalAmount!= 0)//总水量不为零才更新
            lastPo.totalAmountLast = cdData.totalAmount;

        if(lastPo.amount == null){
            lastPo.amount = cdData.amount;
        }else
            lastPo.amount += cdData.amount;

        if(lastPo.money == null){
            lastPo.money = cdData.money;
        }else
            lastPo.money += cdData.money;

        if(lastPo.times == null){
            lastPo.times = 1;
        }else
            lastPo.times += 1;
        return lastPo;
    }
    /**
     * Same RTU on a later day: all fields reset as in the controller-change variant, and the
     * earlier day's totals remain only in the day row already saved.
     */
    private RmIntakeAmountDayLast updateRmIntakeAmountLastByNewDateNewData(RmIntakeAmountDayLast lastPo,PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception{
        lastPo.intakeId = controller == null ? null : controller.getIntakeId();
        lastPo.controllerIdLast = controller == null ? null : controller.getId();
        lastPo.rtuAddrLast = rtuAddr;
        lastPo.dt = DateTime.dateFrom_yyyy_MM_dd1(dV1.dt);
        lastPo.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt);
        lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
        lastPo.totalAmountLast = cdData.totalAmount;
        lastPo.amount = cdData.amount;
        lastPo.money = cdData.money;
        lastPo.times = 1;
        return lastPo;
    }
    /**
     * Like the controller-change variant, every value written to the day row comes from lastPo
     * after its update.
     */
    private RmIntakeAmountDay updateRmIntakeAmountBySameDateNewData(RmIntakeAmountDay po,RmIntakeAmountDayLast lastPo,PrController controller,String rtuAddr,DataV1 dV1, UpDataVo cdData) throws Exception{
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.controllerIdLast = controller == null ? null : controller.getId();
        po.rtuAddrLast = rtuAddr;
        po.dt = lastPo.dt;
        po.dtLast = lastPo.dtLast;
        po.rtuDtLast = lastPo.rtuDtLast;
        po.totalAmountLast = lastPo.totalAmountLast;
        po.amount = lastPo.amount;
        po.money = lastPo.money;
        po.times = lastPo.times;
        return po;
    }
    /**
     * Holds the fields that doDeal reads from a report: amount and money are this report's own
     * amounts, which are either added into the last row or replace it.
     */
    public class UpDataVo{
        public Double totalAmount;
        public Double amount;
        public Double money;
        public Boolean isCloseValve;//是否关阀
        public String rtuDt;

        /**
         * Copies from the close-valve record, mapping thisAmount and thisMoney to amount and money
         * and setting isCloseValve to true; vo83Cl must be non-null.
         */
        public void valueFrom(DataCdC0Vo voC0,DataCd84Vo vo84,DataCd83OpenVo vo83Op,DataCd83CloseVo vo83Cl){
            this.totalAmount = vo83Cl.totalAmount;
            this.amount = vo83Cl.thisAmount;
            this.money = vo83Cl.thisMoney;
            this.isCloseValve = true;
            this.rtuDt = vo83Cl.rtuDt;
        }
    }
}
