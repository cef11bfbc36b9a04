package com.dy.common.mw.protocol.p206V2.upVos;

/**
 * 心跳（02）
 */
public class DataCd02Vo {
	public DataAlarmVo alarmVo;//报警
	public DataStateVo stateVo;//状态
}
