package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 定时报（83）
 */
public class DataCd83Vo {
	public String rtuDt;//控制器时钟
	public Double totalAmount;//累计水量
	public Double instantFlow;//瞬时流量
}
