package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 报警与状态（1报警，0正常），81、80_5B、93_A3、84、C2共用
 */
public class AlarmVo {
	public Byte statePump;//阀门（水泵）状态：1开，0关
	public Byte alarmWaterRemain;//剩余水量报警
	public Byte alarm0WaterRemain;//零剩余水量报警
	public Byte alarmExceedYear;//年度用水超量报警
	public Byte alarmWaterMeterFault;//水表故障报警
	public Byte alarmSteal;//盗水报警
	public Byte alarmWaterMeterBreak;//水表断线报警
	public Byte alarmEleMeterFault;//电表故障报警
	public Byte alarm0MoneyRemain;//零剩余金额报警
	public Byte alarmDoor;//门报警
	public Byte alarmEleMiss;//用电异常报警
	public Byte alarmEleExceed;//用电超限报警
	public Byte alarmEleLowVolt;//用电低压报警
	public Byte stateIcEnable;//IC卡功能：1有效，0无效
	public Byte alarmBatteryVolt;//电池欠压报警
	public Byte alarmBlockValve;//阀门报警
}
