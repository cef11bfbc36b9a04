package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 开阀报（84）
 */
public class DataCd84Vo extends AlarmVo {
	public String openDt;//开阀时间
	public String icCardAddr;//IC卡地址
	public String icCardNo;//IC卡编号
}
