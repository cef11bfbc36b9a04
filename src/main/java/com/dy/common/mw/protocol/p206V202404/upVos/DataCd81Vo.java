/*
 * Carries the controller clock together with the inherited alarm bits.
 */
package com.dy.common.mw.protocol.p206V202404.upVos;

/**
 * 报警与状态报（81）
 */
public class DataCd81Vo extends AlarmVo {
	public String rtuDt;//控制器时钟
}
