package com.dy.common.mw.protocol.p206V2.upVos;

/**
 * 整点报（C0）
 */
public class DataCdC0Vo {
	public String rtuDt;//控制器时钟
	public Double lossAmount;//当日漏损量
	public Double totalAmount;//累计水量
	public DataAlarmVo alarmVo;//报警
	public DataStateVo stateVo;//状态
}
