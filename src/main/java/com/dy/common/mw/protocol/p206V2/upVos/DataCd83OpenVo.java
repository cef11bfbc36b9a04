package com.dy.common.mw.protocol.p206V2.upVos;

/**
 * 开阀报（83）
 */
public class DataCd83OpenVo {
	public String rtuDt;//控制器时钟
	public String icCardAddr;//IC卡地址
	public String icCardNo;//IC卡编号
	public String openDt;//开阀时间
	public Double remainMoney;//卡剩余金额
	public Double totalAmount;//累计水量
}
