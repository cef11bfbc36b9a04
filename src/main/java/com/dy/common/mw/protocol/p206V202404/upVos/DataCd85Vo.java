package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 关阀报（85）
 */
public class DataCd85Vo {
	public String startDt;//开阀时间
	public String endDt;//关阀时间
	public String icCardAddr;//IC卡地址
	public String icCardNo;//IC卡编号
	public Double thisAmount;//本次用水量
	public Integer thisTime;//本次用水时长（分钟）
}
