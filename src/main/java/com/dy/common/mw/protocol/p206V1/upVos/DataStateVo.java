/*
 * Two state bits decoded by ParseV1.state: bit 0 for the valve and bit 1 for the IC-card function.
 */
package com.dy.common.mw.protocol.p206V1.upVos;

/**
 * 状态数据
 */
public class DataStateVo {
	public Byte valveState;//阀门状态：1开，0关
	public Byte stateIcEnable;//IC卡功能：1有效，0无效
}
