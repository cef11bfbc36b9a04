/*
 * Latest alarm and state for an intake, adding sendMsTime to RmAlarmState. updateFrom reuses the
 * inherited valueFrom, so each new report overwrites both times and replaces only the alarm or
 * state groups it carries. Groups a report leaves out, and sendMsTime, stay as they were.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V2.DataV2;

import java.util.Date;

/**
 * 取水口最新报警与状态（每取水口一条）
 */
public class RmAlarmStateLast extends RmAlarmState {
	/**
	 * Set only by the constructor or by direct assignment; updateFrom never changes it.
	 */
	public Long sendMsTime;//最近发送钉钉报警消息的时刻（毫秒）

	public RmAlarmStateLast(){}

	public RmAlarmStateLast(Long id, Long controllerId, Long intakeId, String rtuAddr, Date dt, Date rtuDt,
			Byte valveState, Byte alarmRemainWater, Byte alarm0WaterRemain, Byte alarmExceedYear, Byte alarmWaterMeterFault,
			Byte alarmLoss, Byte alarmWaterMeterBreak, Byte alarmEleMeterFault, Byte alarm0MoneyRemain, Byte alarmInnerDoor,
			Byte alarmOuterDoor, Byte alarmEleMiss, Byte alarmEleExceed, Byte alarmEleLowVolt, Byte stateIcEnable,
			Byte alarmBatteryVolt, Byte alarmValve, Byte alarmOther, Long sendMsTime) {
		super(id, controllerId, intakeId, rtuAddr, dt, rtuDt, valveState, alarmRemainWater, alarm0WaterRemain, alarmExceedYear,
				alarmWaterMeterFault, alarmLoss, alarmWaterMeterBreak, alarmEleMeterFault, alarm0MoneyRemain, alarmInnerDoor,
				alarmOuterDoor, alarmEleMiss, alarmEleExceed, alarmEleLowVolt, stateIcEnable, alarmBatteryVolt, alarmValve, alarmOther);
		this.sendMsTime = sendMsTime;
	}

	/**
	 * 用新上报更新：时间总是更新；报警或状态对象为空时保留原值；sendMsTime不变
	 */
	public void updateFrom(DataV1 dV1, String rtuDt, com.dy.common.mw.protocol.p206V1.upVos.DataAlarmVo alarmVo,
			com.dy.common.mw.protocol.p206V1.upVos.DataStateVo stateVo) throws Exception {
		// Delegates to valueFrom, so a ParseException from either time reaches the caller.
		this.valueFrom(dV1, rtuDt, alarmVo, stateVo);
	}

	public void updateFrom(DataV2 dV2, String rtuDt, com.dy.common.mw.protocol.p206V2.upVos.DataAlarmVo alarmVo,
			com.dy.common.mw.protocol.p206V2.upVos.DataStateVo stateVo) throws Exception {
		this.valueFrom(dV2, rtuDt, alarmVo, stateVo);
	}
}
