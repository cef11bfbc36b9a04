package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 工作报（80_5B）
 */
public class DataCd80_5BVo extends AlarmVo {
	public String rtuDt;//控制器时钟
	public String icCardAddr;//IC卡地址
	public String icCardNo;//IC卡编号
	public Double totalAmount;//累计水量
}
