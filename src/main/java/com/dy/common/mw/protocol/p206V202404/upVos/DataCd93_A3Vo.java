/*
 * Carries the close time together with the inherited alarm bits.
 */
package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 关阀结果（93_A3）
 */
public class DataCd93_A3Vo extends AlarmVo {
	public String endDt;//关阀时间
}
