/*
 * Stores alarm and status reports from the V202404 protocol. execute takes the DbSv and controller
 * produced by the TkPreGenObjsV202404 task. For each of five report types it first updates or
 * creates the single latest alarm-state record for the intake, then inserts a history record. When
 * the report carries a valve state of 0 and the controller has an intake id, the intake id and 0
 * become this task's result and the data goes on to the next tasks; an exception is logged and
 * stops the chain here.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.AlarmVo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd80_5BVo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd81Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd93_A3Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCdC2Vo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateHistory;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateLast;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 报警和状态数据处理
 * 
 */
public class TkDealAlarmStatusV202404 extends TaskSurpport {
	private static final Logger log = LogManager.getLogger(TkDealAlarmStatusV202404.class.getName());
	public static final String taskId = "TkDealAlarmStatusV202404";
	
	@Override
	public void execute(Object data) {
		// These casts sit outside the try block, so data that is not a Data holding a DataV202404
		// throws out of execute instead of being logged.
		Data d = (Data)data;
		DataV202404 dV202404 = (DataV202404)d.getSubData();
		// The payload type picks the branch; a payload of any other type, or null, matches none,
		// saves nothing and does not continue the chain.
		Object cdObj = dV202404.subData;
		// Set only after both saves have succeeded, so a failed save leaves it false and the
		// following tasks are skipped.
		boolean toNext = false;
		try {
			// Relies on TkPreGenObjsV202404 having run earlier in this chain: index 0 holds the
			// DbSv, index 1 the controller, which may be null and is handled as null in the save
			// methods.
			Object[] objs = getTaskResults("TkPreGenObjsV202404");
			DbSv sv = (DbSv)objs[0];
			PrController controller = (PrController)objs[1];
			if(cdObj instanceof DataCd81Vo) {
				DataCd81Vo cdData = (DataCd81Vo)cdObj;
				// The device time passed differs by type: rtuDt here and for DataCd80_5BVo and
				// DataCdC2Vo, endDt for DataCd93_A3Vo, openDt for DataCd84Vo; dV202404.dt is
				// always stored as the receive time.
				saveOrUpdateLast(sv, controller, d.getRtuAddr(), cdData.rtuDt, cdData, dV202404.dt);
				saveHistory(sv, controller, d.getRtuAddr(), cdData.rtuDt, cdData, dV202404.dt);
				// A statePump byte of 0 is treated as a closed valve; without a known intake id
				// there is nothing to hand on.
				if(cdData.statePump!=null && cdData.statePump.byteValue()==0 
						&& controller!=null && controller.getIntakeId()!=null) { //闭阀
					// Result layout read by later tasks: index 0 the intake id, index 1 the valve
					// state 0.
					taskResult = new Object[] {controller.getIntakeId(),(byte)0};
					toNext = true;
				}
			}else if(cdObj instanceof DataCd80_5BVo) {
				DataCd80_5BVo cdData = (DataCd80_5BVo)cdObj;
				saveOrUpdateLast(sv, controller, d.getRtuAddr(), cdData.rtuDt, cdData, dV202404.dt);
				saveHistory(sv, controller, d.getRtuAddr(), cdData.rtuDt, cdData, dV202404.dt);
				if(cdData.statePump!=null && cdData.statePump.byteValue()==0 
						&& controller!=null && controller.getIntakeId()!=null) { //闭阀
					taskResult = new Object[] {controller.getIntakeId(),(byte)0};
					toNext = true;
				}
			}else if(cdObj instanceof DataCd93_A3Vo) {
				DataCd93_A3Vo cdData = (DataCd93_A3Vo)cdObj;
				saveOrUpdateLast(sv, controller, d.getRtuAddr(), cdData.endDt, cdData, dV202404.dt);
				saveHistory(sv, controller, d.getRtuAddr(), cdData.endDt, cdData, dV202404.dt);
				if(cdData.statePump!=null && cdData.statePump.byteValue()==0 
						&& controller!=null && controller.getIntakeId()!=null) { //闭阀
					taskResult = new Object[] {controller.getIntakeId(),(byte)0};
					toNext = true;
				}
			}else if(cdObj instanceof DataCd84Vo) {
				DataCd84Vo cdData = (DataCd84Vo)cdObj;
				saveOrUpdateLast(sv, controller, d.getRtuAddr(), cdData.openDt, cdData, dV202404.dt);
				saveHistory(sv, controller, d.getRtuAddr(), cdData.openDt, cdData, dV202404.dt);
				if(cdData.statePump!=null && cdData.statePump.byteValue()==0 
						&& controller!=null && controller.getIntakeId()!=null) { //闭阀
					taskResult = new Object[] {controller.getIntakeId(),(byte)0};
					toNext = true;
				}
			}else if(cdObj instanceof DataCdC2Vo) {
				DataCdC2Vo cdData = (DataCdC2Vo)cdObj;
				saveOrUpdateLast(sv, controller, d.getRtuAddr(), cdData.rtuDt, cdData, dV202404.dt);
				saveHistory(sv, controller, d.getRtuAddr(), cdData.rtuDt, cdData, dV202404.dt);
				if(cdData.statePump!=null && cdData.statePump.byteValue()==0 
						&& controller!=null && controller.getIntakeId()!=null) { //闭阀
					taskResult = new Object[] {controller.getIntakeId(),(byte)0};
					toNext = true;
				}
			}
				
		}catch(Exception e) {
			log.error("保存控制器报警和状态数据时发生异常",e);
		}
		if(toNext) {
			toNextTasks(d);
		}
	}
	
	/**
	 * Keyed by intake id, so there is one latest record per intake; with no controller the lookup
	 * is made with a null id. A missing record is created from every alarm field, otherwise the
	 * found one is overwritten through update.
	 */
	private void saveOrUpdateLast(DbSv sv,PrController controller,String rtuAddr,String rtuDt,AlarmVo alarmVo,String receiveDt) throws Exception {
		RmAlarmStateLast po =  sv.getRmAlarmStateLast(controller==null?null:controller.getIntakeId());
		if(po==null) {
			// alarmDoor is passed twice, filling both door alarm fields, as update does below.
			po = new RmAlarmStateLast(null, controller==null?null:controller.getId(), controller==null?null:controller.getIntakeId(), rtuAddr, DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(receiveDt), 
					DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(rtuDt), alarmVo==null?null:alarmVo.statePump, alarmVo==null?null:alarmVo.alarmWaterRemain, 
					alarmVo==null?null:alarmVo.alarm0WaterRemain, alarmVo==null?null:alarmVo.alarmExceedYear, alarmVo==null?null:alarmVo.alarmWaterMeterFault, alarmVo==null?null:alarmVo.alarmSteal, 
					alarmVo==null?null:alarmVo.alarmWaterMeterBreak, alarmVo==null?null:alarmVo.alarmEleMeterFault, alarmVo==null?null:alarmVo.alarm0MoneyRemain, 
					alarmVo==null?null:alarmVo.alarmDoor, alarmVo==null?null:alarmVo.alarmDoor, alarmVo==null?null:alarmVo.alarmEleMiss, alarmVo==null?null:alarmVo.alarmEleExceed, 
					alarmVo==null?null:alarmVo.alarmEleLowVolt, alarmVo==null?null:alarmVo.stateIcEnable, alarmVo==null?null:alarmVo.alarmBatteryVolt, 
					alarmVo==null?null:alarmVo.alarmBlockValve, (byte)0, System.currentTimeMillis());
			sv.saveRmAlarmStateLast(po);
		}else {
			po = update(po, controller, rtuDt, alarmVo, receiveDt);
			sv.updateRmAlarmStateLast(po);
		}
	}
	/**
	 * Every call inserts a new row, so the same report received twice is stored twice; the fields
	 * match the latest record apart from the currentTimeMillis argument.
	 */
	private void saveHistory(DbSv sv,PrController controller,String rtuAddr,String rtuDt,AlarmVo alarmVo,String receiveDt) throws Exception {
		RmAlarmStateHistory po = new RmAlarmStateHistory(null, controller==null?null:controller.getId(), controller==null?null:controller.getIntakeId(), rtuAddr, 
				DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(receiveDt), DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(rtuDt), 
				alarmVo==null?null:alarmVo.statePump, alarmVo==null?null:alarmVo.alarmWaterRemain, 
				alarmVo==null?null:alarmVo.alarm0WaterRemain, alarmVo==null?null:alarmVo.alarmExceedYear, alarmVo==null?null:alarmVo.alarmWaterMeterFault, 
				alarmVo==null?null:alarmVo.alarmSteal, alarmVo==null?null:alarmVo.alarmWaterMeterBreak, alarmVo==null?null:alarmVo.alarmEleMeterFault, 
				alarmVo==null?null:alarmVo.alarm0MoneyRemain, alarmVo==null?null:alarmVo.alarmDoor, alarmVo==null?null:alarmVo.alarmDoor, 
				alarmVo==null?null:alarmVo.alarmEleMiss, alarmVo==null?null:alarmVo.alarmEleExceed, 
				alarmVo==null?null:alarmVo.alarmEleLowVolt, alarmVo==null?null:alarmVo.stateIcEnable, alarmVo==null?null:alarmVo.alarmBatteryVolt, 
				alarmVo==null?null:alarmVo.alarmBlockValve, (byte)0);
		sv.saveRmAlarmStateHistory(po);
	}
	/**
	 * Controller ids and both times are always replaced; the alarm fields are replaced only when
	 * alarmVo is non-null, so a null report keeps the previous alarm values.
	 */
	private RmAlarmStateLast update(RmAlarmStateLast po,PrController controller,String rtuDt,AlarmVo alarmVo,String receiveDt) throws Exception {
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		// dt holds when the frame was received, rtuDt the time reported by the device.
		po.dt = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(receiveDt);
		po.rtuDt = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(rtuDt);
		if(alarmVo!=null) {
			po.valveState = alarmVo.statePump; //阀门状态
			po.alarmRemainWater = alarmVo.alarmWaterRemain; //剩余水量报警
			po.alarm0WaterRemain = alarmVo.alarm0WaterRemain; //零剩水量报警
			po.alarmExceedYear = alarmVo.alarmExceedYear; //年度用量超标报警
			po.alarmWaterMeterFault = alarmVo.alarmWaterMeterFault; //水表故障报警
			po.alarmLoss = alarmVo.alarmSteal; //盗水报警

			po.alarmWaterMeterBreak = alarmVo.alarmWaterMeterBreak; //水表断线报警
			po.alarmEleMeterFault = alarmVo.alarmEleMeterFault; //电表故障报警
			po.alarm0MoneyRemain = alarmVo.alarm0MoneyRemain; //零剩金额报警
			po.alarmInnerDoor = alarmVo.alarmDoor; //内门报警
			// Both door alarms take the same alarmDoor value.
			po.alarmOuterDoor = alarmVo.alarmDoor; //外门报警
			po.alarmEleMiss = alarmVo.alarmEleMiss; //用电异常报警
			po.alarmEleExceed = alarmVo.alarmEleExceed; //用电超限报警
			po.alarmEleLowVolt = alarmVo.alarmEleLowVolt; //用电低压报警
			po.stateIcEnable = alarmVo.stateIcEnable; //IC卡可用状态
			po.alarmBatteryVolt = alarmVo.alarmBatteryVolt; //电池欠压报警
			po.alarmValve = alarmVo.alarmBlockValve; //阀门报警
		}
		return po;
	}
}
