/*
 * Settings for the protocol module, read from the adapter in ProtocolUnit.setAdapter.
 */
package com.dy.common.mw.protocol;

/**
 * 协议模块配置
 */
public class ProtocolConfigVo {
	//中心站地址（1~4）
	public Integer centerAddr;
	//是否同步RTU时钟
	public Boolean synchroRtuClock;
	//同步RTU时钟的时间参数（毫秒）
	public Integer synchroRtuClockTimepieces;
	public Boolean showStartInfo;
}
