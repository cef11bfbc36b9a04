/*
 * Handles controller reports that carry alarm and state data, for three report body types that
 * share one path. Each takes the database service and controller from the "TkPreGenObjs" task
 * result, pushes any alarm to the message center, saves or updates the latest alarm-state row for
 * the intake, then appends a history row. The latest row also holds sendMsTime, the time alarm
 * text was last queued, so a lasting alarm is queued again only after a configured number of
 * minutes. For the two body types checked for valve state, an open valve (state 1) with a known
 * intake sets the task result and passes the data to the following tasks.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataAlarmVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd81Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCdC0Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataStateVo;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateHistory;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateLast;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forMs.SendMsCache;
import com.dy.rtuMw.server.msCenter.MsCenterUnit;
import com.dy.rtuMw.server.msCenter.MsObj;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理控制器报警和状态数据
 * 输入：Data
 * 输出：阀门状态为1时，taskResult:[0]取水口id;[1]byte：1
 */
public class TkDealAlarmStatus  extends TaskSurpport {

    private static final Logger log = LogManager.getLogger(TkDealAlarmStatus.class.getName());
    /**
     * Task id string; task results are fetched by such ids, as "TkPreGenObjs" is below.
     */
    public static final String taskId = "TkDealAlarmStatus";

    /**
     * An exception from the push or the saves is logged and not rethrown. Since toNext is set only
     * after all three steps finish, a failed save keeps the following tasks from running.
     */
    @Override
    public void execute(Object data) {
        Data d = (Data) data;
        Object subD = d.getSubData();
        if (subD != null) {
            boolean toNext = false;
            DataV1 dV1 = (DataV1) subD;
            if (dV1 != null && dV1.subData != null) {
                Object cdObj = dV1.subData;
                try {
                    if(cdObj instanceof DataCd81Vo) {
                        DataCd81Vo dataCd81Vo = (DataCd81Vo) cdObj;
                        if (dataCd81Vo.alarmVo != null || dataCd81Vo.stateVo != null) {
                            // Result slots read here: [0] the database service, [1] the
                            // controller, which the helpers allow to be null.
                            Object[] objs = getTaskResults("TkPreGenObjs");
                            DbSv sv = (DbSv) objs[0];
                            PrController controller = (PrController) objs[1];
                            // The push runs before the saves, so a failing save does not stop the
                            // message-center alarm.
                            toMsCenter(controller, d.getRtuAddr(), dV1, dataCd81Vo.alarmVo, dataCd81Vo.stateVo);
                            saveOrUpdateLast(sv, controller, d.getRtuAddr(), dataCd81Vo.rtuDt, dV1, dataCd81Vo.alarmVo, dataCd81Vo.stateVo);
                            saveHistory(sv, controller, d.getRtuAddr(), dataCd81Vo.rtuDt, dV1, dataCd81Vo.alarmVo, dataCd81Vo.stateVo);
                            // valveState is boxed, so it is checked for null before == 1 unboxes
                            // it.
                            if (dataCd81Vo.stateVo != null && dataCd81Vo.stateVo.valveState != null
                                    && dataCd81Vo.stateVo.valveState == 1) {
                                // A closed valve or an unknown intake leaves taskResult unset and
                                // toNext false, which ends the chain for this report.
                                if (controller != null && controller.getIntakeId() != null) {
                                    taskResult = new Object[]{controller.getIntakeId(), (byte) 1};
                                    toNext = true;
                                }
                            }
                        }
                    }else if(cdObj instanceof DataCd84Vo) {
                        // No valve check is made for this body type, so its reports are saved but
                        // never passed to the following tasks.
                        DataCd84Vo dataCd84Vo = (DataCd84Vo) cdObj;
                        if (dataCd84Vo.alarmVo != null || dataCd84Vo.stateVo != null) {
                            Object[] objs = getTaskResults("TkPreGenObjs");
                            DbSv sv = (DbSv) objs[0];
                            PrController controller = (PrController) objs[1];
                            toMsCenter(controller, d.getRtuAddr(), dV1, dataCd84Vo.alarmVo, dataCd84Vo.stateVo);
                            saveOrUpdateLast(sv, controller, d.getRtuAddr(), dataCd84Vo.rtuDt, dV1, dataCd84Vo.alarmVo, dataCd84Vo.stateVo);
                            saveHistory(sv, controller, d.getRtuAddr(), dataCd84Vo.rtuDt, dV1, dataCd84Vo.alarmVo, dataCd84Vo.stateVo);
                        }
                    }else if(cdObj instanceof DataCdC0Vo) {
                        DataCdC0Vo dataCdC0Vo = (DataCdC0Vo) cdObj;
                        if (dataCdC0Vo.alarmVo != null || dataCdC0Vo.stateVo != null) {
                            Object[] objs = getTaskResults("TkPreGenObjs");
                            DbSv sv = (DbSv) objs[0];
                            PrController controller = (PrController) objs[1];
                            toMsCenter(controller, d.getRtuAddr(), dV1, dataCdC0Vo.alarmVo, dataCdC0Vo.stateVo);
                            saveOrUpdateLast(sv, controller, d.getRtuAddr(), dataCdC0Vo.rtuDt, dV1, dataCdC0Vo.alarmVo, dataCdC0Vo.stateVo);
                            saveHistory(sv, controller, d.getRtuAddr(), dataCdC0Vo.rtuDt, dV1, dataCdC0Vo.alarmVo, dataCdC0Vo.stateVo);
                            if (dataCdC0Vo.stateVo != null && dataCdC0Vo.stateVo.valveState != null
                                    && dataCdC0Vo.stateVo.valveState == 1) {
                                if (controller != null && controller.getIntakeId() != null) {
                                    taskResult = new Object[]{controller.getIntakeId(), (byte) 1};
                                    toNext = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("保存控制器报警和状态数据时发生异常", e);
                }
            }
            if(toNext) {
                toNextTasks(d);
            }
        }
    }

    //推送至消息中心
    private void toMsCenter(PrController controller, String rtuAddr, DataV1 dV1, DataAlarmVo alarmVo, DataStateVo stateVo) {
        // A report is pushed only when its alarm part passes hasAlarm and the controller is known.
        // The message holds the name, RTU address, intake id, alarm text and the report time
        // dV1.dt.
        if(alarmVo != null) {
            if(controller != null) {
                if(alarmVo.hasAlarm()) {
                    MsObj msObj = new MsObj();
                    msObj.put("name", "报警");
                    msObj.put("rtuAddr", rtuAddr);
                    msObj.put("intakeId", controller.getIntakeId());
                    msObj.put("alarm", alarmVo.alarmContent());
                    msObj.put("dt", dV1.dt);
                    MsCenterUnit.getInstance().pushMs(msObj);
                }
            }
        }
    }

    //保存或更新最新状态数据
    private void saveOrUpdateLast(DbSv sv, PrController controller, String rtuAddr, String rtuDt, DataV1 dV1,
                                  DataAlarmVo alarmVo, DataStateVo stateVo) throws Exception {
        // The latest row is looked up by intake id, so a report with no controller looks it up
        // with a null key.
        RmAlarmStateLast po = sv.getRmAlarmStateLast(controller == null ? null : controller.getIntakeId());
        if(po == null) {
            po = new RmAlarmStateLast();
            po.controllerId = controller == null ? null : controller.getId();
            po.intakeId = controller == null ? null : controller.getIntakeId();
            po.rtuAddr = rtuAddr;
            po.valueFrom(dV1, rtuDt, alarmVo, stateVo);
            // Queueing tests hasAlarmExcludeLoss while the push tests hasAlarm, so an alarm that
            // passes only hasAlarm is pushed but not queued as text.
            if(alarmVo != null && alarmVo.hasAlarmExcludeLoss()) {
                po.sendMsTime = System.currentTimeMillis();
                //发送钉钉报警消息
                sendMessage(controller, alarmVo);
            }
            sv.saveRmAlarmStateLast(po);
        }else {
            // A null sendMsTime means no alarm text has been queued for this row yet, so the first
            // qualifying alarm is queued at once.
            if(po.sendMsTime == null) {
                if(alarmVo != null && alarmVo.hasAlarmExcludeLoss()) {
                    po.sendMsTime = System.currentTimeMillis();
                    //发送钉钉报警消息
                    sendMessage(controller, alarmVo);
                }
            }else {
                if(alarmVo != null && alarmVo.hasAlarmExcludeLoss()) {
                    Long now = System.currentTimeMillis();
                    // Elapsed milliseconds are cut to whole minutes before the strict compare.
                    // With an interval of 30, a gap of 30 min 59 s gives 30 and sends nothing,
                    // while 31 min gives 31 and sends.
                    if((now - po.sendMsTime) / (60 * 1000) > ServerProperties.sendDingDingAlarmMsInterval) {
                       //间隔时间大于一定长度时，才会发送新的报警
                        po.sendMsTime = System.currentTimeMillis();
                        //发送钉钉报警消息
                        sendMessage(controller, alarmVo);
                    }
                }
            }
            // The update runs whether or not a message was sent, so a new sendMsTime is written in
            // the same update as the report values.
            po = update(controller, po, rtuDt, dV1, alarmVo, stateVo);
            sv.updateRmAlarmStateLast(po);
        }
    }

    //保存历史状态数据
    private void saveHistory(DbSv sv, PrController controller, String rtuAddr, String rtuDt, DataV1 dV1, DataAlarmVo alarmVo, DataStateVo stateVo) throws Exception {
        // Every report that reaches this step adds a new history row; nothing here reads or
        // changes earlier history rows.
        RmAlarmStateHistory po = new RmAlarmStateHistory();
        po.controllerId = controller == null ? null : controller.getId();
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.rtuAddr = rtuAddr;
        po.valueFrom(dV1, rtuDt, alarmVo, stateVo);
        sv.saveRmAlarmStateHistory(po);
    }

    //更新最新状态数据
    private RmAlarmStateLast update(PrController controller, RmAlarmStateLast po, String rtuDt, DataV1 dV1, DataAlarmVo alarmVo, DataStateVo stateVo) throws Exception {
        po.controllerId = controller == null ? null : controller.getId();
        po.intakeId = controller == null ? null : controller.getIntakeId();
        po.updateFrom(dV1, rtuDt, alarmVo, stateVo);
        return po;
    }

    //发送警报内容
    private void sendMessage(PrController controller, DataAlarmVo alarmVo) {
        if(controller == null) return;//取水口未知，不发送
        // The text joins the intake name with alarmContentExcludeLoss, matching the
        // hasAlarmExcludeLoss test that led here.
        String ms = "取水口“" + controller.getIntakeName() +"”产生报警：" + alarmVo.alarmContentExcludeLoss();
        // A cache failure is only logged, so the caller's save of the latest row still goes ahead.
        try {
            SendMsCache.cacheMs(ms);
        } catch (Exception e) {
            log.error("缓存钉钉消息异常：", e);
        }
    }
}
