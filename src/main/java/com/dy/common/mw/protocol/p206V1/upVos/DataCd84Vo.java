package com.dy.common.mw.protocol.p206V1.upVos;

/**
 * 阀开工作报（84）
 */
public class DataCd84Vo {
	public String rtuDt;//控制器时钟
	public String cardAddr;//IC卡地址
	public String cardNo;//IC卡编号
	public Double remainMoney;//卡剩余金额
	public Double totalAmount;//累计水量
	public DataAlarmVo alarmVo;//报警
	public DataStateVo stateVo;//状态
}
