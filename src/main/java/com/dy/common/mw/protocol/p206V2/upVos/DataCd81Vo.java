package com.dy.common.mw.protocol.p206V2.upVos;

/**
 * 报警与状态报（81）
 */
public class DataCd81Vo {
	public String rtuDt;//控制器时钟
	public DataAlarmVo alarmVo;//报警
	public DataStateVo stateVo;//状态
}
