package com.dy.common.mw.protocol.p206V1.upVos;

/**
 * 关阀报（83）
 */
public class DataCd83CloseVo {
	public String rtuDt;//控制器时钟
	public String icCardAddr;//IC卡地址
	public String icCardNo;//IC卡编号
	public String openDt;//开阀时间
	public String closeDt;//关阀时间
	public Double thisAmount;//本次用水量
	public Double thisMoney;//本次花费金额
	public Integer thisTime;//本次用水时长（分钟）
	public Double remainMoney;//卡剩余金额
	public Double totalAmount;//累计水量
}
