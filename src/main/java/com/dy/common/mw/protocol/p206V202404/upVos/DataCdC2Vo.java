/*
 * Carries the controller clock together with the inherited alarm bits.
 */
package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 报警与状态报（C2）
 */
public class DataCdC2Vo extends AlarmVo {
	public String rtuDt;//控制器时钟
}
