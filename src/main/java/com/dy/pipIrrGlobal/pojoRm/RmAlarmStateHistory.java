/*
 * History row of alarm and state, one per report. It adds nothing to RmAlarmState. Its full
 * constructor forwards all twenty-four values to the parent unchanged and in the same order. Rows
 * are filled either through that constructor or through the inherited valueFrom.
 */
package com.dy.pipIrrGlobal.pojoRm;

import java.util.Date;

/**
 * 控制器报警与状态历史（每次上报一条）
 */
public class RmAlarmStateHistory extends RmAlarmState {

	public RmAlarmStateHistory(){}

	public RmAlarmStateHistory(Long id, Long controllerId, Long intakeId, String rtuAddr, Date dt, Date rtuDt,
			Byte valveState, Byte alarmRemainWater, Byte alarm0WaterRemain, Byte alarmExceedYear, Byte alarmWaterMeterFault,
			Byte alarmLoss, Byte alarmWaterMeterBreak, Byte alarmEleMeterFault, Byte alarm0MoneyRemain, Byte alarmInnerDoor,
			Byte alarmOuterDoor, Byte alarmEleMiss, Byte alarmEleExceed, Byte alarmEleLowVolt, Byte stateIcEnable,
			Byte alarmBatteryVolt, Byte alarmValve, Byte alarmOther) {
		super(id, controllerId, intakeId, rtuAddr, dt, rtuDt, valveState, alarmRemainWater, alarm0WaterRemain, alarmExceedYear,
				alarmWaterMeterFault, alarmLoss, alarmWaterMeterBreak, alarmEleMeterFault, alarm0MoneyRemain, alarmInnerDoor,
				alarmOuterDoor, alarmEleMiss, alarmEleExceed, alarmEleLowVolt, stateIcEnable, alarmBatteryVolt, alarmValve, alarmOther);
	}
}
