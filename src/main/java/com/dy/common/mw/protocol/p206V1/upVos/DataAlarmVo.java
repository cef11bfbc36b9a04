/*
 * Holds one 0/1 flag per alarm, as filled by ParseV1.alarm, and summarises them. has() and
 * content() both walk vals() in the same order as names, optionally skipping the loss alarm. A
 * null flag counts the same as no alarm.
 */
package com.dy.common.mw.protocol.p206V1.upVos;

/**
 * 报警数据，各报警：1报警，0正常
 */
public class DataAlarmVo {
	public Byte alarmRemainWater;//剩余水量报警
	public Byte alarm0WaterRemain;//零剩余水量报警
	public Byte alarmExceedYear;//年度用水超量报警
	public Byte alarmWaterMeterFault;//水表故障报警
	public Byte alarmLoss;//漏损报警
	public Byte alarmWaterMeterBreak;//水表断线报警
	public Byte alarmEleMeterFault;//电表故障报警
	public Byte alarm0MoneyRemain;//零剩余金额报警
	public Byte alarmInnerDoor;//内门报警
	public Byte alarmOuterDoor;//外门报警
	public Byte alarmEleMiss;//用电异常报警
	public Byte alarmEleExceed;//用电超限报警
	public Byte alarmEleLowVolt;//用电低压报警
	public Byte alarmBatteryVolt;//电池欠压报警
	public Byte alarmValve;//阀门报警

	//报警名称，与vals()顺序一致，下标4为漏损
	private static final String[] names = {"剩余水量报警", "零剩余水量报警", "年度用水超量报警", "水表故障报警", "漏损报警",
			"水表断线报警", "电表故障报警", "零剩余金额报警", "内门报警", "外门报警", "用电异常报警", "用电超限报警",
			"用电低压报警", "电池欠压报警", "阀门报警"};
	/**
	 * Must match the position of alarmLoss in vals() and of the loss name in names.
	 */
	private static final int lossIndex = 4;

	/**
	 * The order must match names; the V2 subclass also reads it to build to1010.
	 */
	protected Byte[] vals() {
		return new Byte[]{alarmRemainWater, alarm0WaterRemain, alarmExceedYear, alarmWaterMeterFault, alarmLoss,
				alarmWaterMeterBreak, alarmEleMeterFault, alarm0MoneyRemain, alarmInnerDoor, alarmOuterDoor,
				alarmEleMiss, alarmEleExceed, alarmEleLowVolt, alarmBatteryVolt, alarmValve};
	}

	private boolean has(boolean excludeLoss) {
		Byte[] vs = vals();
		for (int i = 0; i < vs.length; i++) {
			// The null test comes first, so an unset flag is skipped rather than unboxed.
			if ((!excludeLoss || i != lossIndex) && vs[i] != null && vs[i] == 1) return true;
		}
		return false;
	}

	private String content(boolean excludeLoss) {
		Byte[] vs = vals();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < vs.length; i++) {
			if ((!excludeLoss || i != lossIndex) && vs[i] != null && vs[i] == 1) {
				// Names are joined with a full-width comma; with excludeLoss true, flags set at
				// index 0 and 4 give only the index 0 name.
				sb.append(sb.length() > 0 ? "，" : "").append(names[i]);
			}
		}
		return sb.toString();
	}

	/** 是否有报警 */
	public boolean hasAlarm() {
		return has(false);
	}

	/** 除漏损外是否有报警 */
	public boolean hasAlarmExcludeLoss() {
		return has(true);
	}

	/** 报警内容，无报警为"" */
	public String alarmContent() {
		return content(false);
	}

	/** 除漏损外的报警内容 */
	public String alarmContentExcludeLoss() {
		return content(true);
	}
}
