package com.dy.common.mw.protocol.p206V2.upVos;

/**
 * 状态数据
 */
public class DataStateVo {
	public Byte valveState;//阀门状态：1开，0关
	public Byte stateIcEnable;//IC卡功能：1有效，0无效

	/** 各状态依次以1或0表示的字符串 */
	public String to1010() {
		return (valveState != null && valveState == 1 ? "1" : "0") + (stateIcEnable != null && stateIcEnable == 1 ? "1" : "0");
	}
}
