package com.dy.common.mw.protocol;

/**
 * 协议驱动向外通知RTU信息（如阀门状态）
 */
public interface Notify {

	/**
	 * 通知
	 * @param rtuAddr RTU地址
	 * @param protocolName 协议名称
	 * @param protocolVersion 协议版本
	 * @param infos 信息
	 */
	void notify(String rtuAddr, String protocolName, Short protocolVersion, NotifyInfo... infos);
}
