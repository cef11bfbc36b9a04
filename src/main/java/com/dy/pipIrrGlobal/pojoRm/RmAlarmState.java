/*
 * Shared fields and filling logic for alarm and state rows, extended by the history and latest
 * classes in this package. The full constructor sets identity, times, valve and IC state, and
 * alarmOther directly, and passes the other fifteen alarm bytes through alarms. valueFrom, for
 * either protocol version, funnels into values. values parses both times with RmDt and copies
 * flags only from the alarm or state objects that are present. valueFrom never changes id,
 * controllerId, intakeId, rtuAddr or alarmOther.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V2.DataV2;

import java.util.Date;

/**
 * 控制器报警与状态（最新与历史共用部分），标志1报警（或开），0正常（或关）
 */
abstract class RmAlarmState {
	public Long id;
	public Long controllerId;
	public Long intakeId;
	public String rtuAddr;
	public Date dt;//接收时间
	public Date rtuDt;//控制器时钟
	public Byte valveState;//阀门状态
	public Byte alarmRemainWater;//剩余水量报警
	public Byte alarm0WaterRemain;//零剩余水量报警
	public Byte alarmExceedYear;//年度用水超量报警
	public Byte alarmWaterMeterFault;//水表故障报警
	public Byte alarmLoss;//漏损（盗水）报警
	public Byte alarmWaterMeterBreak;//水表断线报警
	public Byte alarmEleMeterFault;//电表故障报警
	public Byte alarm0MoneyRemain;//零剩余金额报警
	public Byte alarmInnerDoor;//内门报警
	public Byte alarmOuterDoor;//外门报警
	public Byte alarmEleMiss;//用电异常报警
	public Byte alarmEleExceed;//用电超限报警
	public Byte alarmEleLowVolt;//用电低压报警
	public Byte stateIcEnable;//IC卡功能状态
	public Byte alarmBatteryVolt;//电池欠压报警
	public Byte alarmValve;//阀门报警
	public Byte alarmOther;//其它报警（协议未上报时为0）

	RmAlarmState(){}

	RmAlarmState(Long id, Long controllerId, Long intakeId, String rtuAddr, Date dt, Date rtuDt,
			Byte valveState, Byte alarmRemainWater, Byte alarm0WaterRemain, Byte alarmExceedYear, Byte alarmWaterMeterFault,
			Byte alarmLoss, Byte alarmWaterMeterBreak, Byte alarmEleMeterFault, Byte alarm0MoneyRemain, Byte alarmInnerDoor,
			Byte alarmOuterDoor, Byte alarmEleMiss, Byte alarmEleExceed, Byte alarmEleLowVolt, Byte stateIcEnable,
			Byte alarmBatteryVolt, Byte alarmValve, Byte alarmOther) {
		this.id = id;
		this.controllerId = controllerId;
		this.intakeId = intakeId;
		this.rtuAddr = rtuAddr;
		this.dt = dt;
		this.rtuDt = rtuDt;
		this.valveState = valveState;
		this.stateIcEnable = stateIcEnable;
		this.alarmOther = alarmOther;
		// This is the same copy that values uses, so both paths set the same fifteen alarm fields.
		alarms(alarmRemainWater, alarm0WaterRemain, alarmExceedYear, alarmWaterMeterFault, alarmLoss, alarmWaterMeterBreak,
				alarmEleMeterFault, alarm0MoneyRemain, alarmInnerDoor, alarmOuterDoor, alarmEleMiss, alarmEleExceed,
				alarmEleLowVolt, alarmBatteryVolt, alarmValve);
	}

	/**
	 * 由V1数据赋值：时间总是赋值；报警、状态只在对应对象不为空时赋值
	 */
	public void valueFrom(DataV1 dV1, String rtuDt, com.dy.common.mw.protocol.p206V1.upVos.DataAlarmVo alarmVo,
			com.dy.common.mw.protocol.p206V1.upVos.DataStateVo stateVo) throws Exception {
		values(dV1.dt, rtuDt, alarmVo, stateVo);
	}

	/**
	 * 由V2数据赋值，同V1
	 */
	public void valueFrom(DataV2 dV2, String rtuDt, com.dy.common.mw.protocol.p206V2.upVos.DataAlarmVo alarmVo,
			com.dy.common.mw.protocol.p206V2.upVos.DataStateVo stateVo) throws Exception {
		// Passing V2 objects where V1 types are declared compiles only because the V2 alarm and
		// state classes extend the V1 ones.
		values(dV2.dt, rtuDt, alarmVo, stateVo);
	}

	//V2的报警、状态类继承V1的
	private void values(String dt, String rtuDt, com.dy.common.mw.protocol.p206V1.upVos.DataAlarmVo alarmVo,
			com.dy.common.mw.protocol.p206V1.upVos.DataStateVo stateVo) throws Exception {
		// Both times are always overwritten and become null when their string is null. A malformed
		// dt throws before rtuDt or any flag changes. A malformed rtuDt throws after the new dt is
		// already set.
		this.dt = RmDt.dt(dt);
		this.rtuDt = RmDt.dt(rtuDt);
		// A report without an alarm part keeps the previous alarm flags, which lets
		// RmAlarmStateLast carry old values forward.
		if(alarmVo != null){
			alarms(alarmVo.alarmRemainWater, alarmVo.alarm0WaterRemain, alarmVo.alarmExceedYear, alarmVo.alarmWaterMeterFault,
					alarmVo.alarmLoss, alarmVo.alarmWaterMeterBreak, alarmVo.alarmEleMeterFault, alarmVo.alarm0MoneyRemain,
					alarmVo.alarmInnerDoor, alarmVo.alarmOuterDoor, alarmVo.alarmEleMiss, alarmVo.alarmEleExceed,
					alarmVo.alarmEleLowVolt, alarmVo.alarmBatteryVolt, alarmVo.alarmValve);
		}
		// Only valveState and stateIcEnable come from the state part.
		if(stateVo != null){
			this.valveState = stateVo.valveState;
			this.stateIcEnable = stateVo.stateIcEnable;
		}
	}

	/**
	 * Copies fifteen alarm flags by position. The argument order must match the parameter order
	 * exactly, because all are Byte and a swap would still compile.
	 */
	private void alarms(Byte alarmRemainWater, Byte alarm0WaterRemain, Byte alarmExceedYear, Byte alarmWaterMeterFault,
			Byte alarmLoss, Byte alarmWaterMeterBreak, Byte alarmEleMeterFault, Byte alarm0MoneyRemain, Byte alarmInnerDoor,
			Byte alarmOuterDoor, Byte alarmEleMiss, Byte alarmEleExceed, Byte alarmEleLowVolt, Byte alarmBatteryVolt, Byte alarmValve) {
		this.alarmRemainWater = alarmRemainWater;
		this.alarm0WaterRemain = alarm0WaterRemain;
		this.alarmExceedYear = alarmExceedYear;
		this.alarmWaterMeterFault = alarmWaterMeterFault;
		this.alarmLoss = alarmLoss;
		this.alarmWaterMeterBreak = alarmWaterMeterBreak;
		this.alarmEleMeterFault = alarmEleMeterFault;
		this.alarm0MoneyRemain = alarm0MoneyRemain;
		this.alarmInnerDoor = alarmInnerDoor;
		this.alarmOuterDoor = alarmOuterDoor;
		this.alarmEleMiss = alarmEleMiss;
		this.alarmEleExceed = alarmEleExceed;
		this.alarmEleLowVolt = alarmEleLowVolt;
		this.alarmBatteryVolt = alarmBatteryVolt;
		this.alarmValve = alarmValve;
	}
}
