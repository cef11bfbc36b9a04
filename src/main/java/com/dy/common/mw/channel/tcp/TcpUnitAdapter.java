package com.dy.common.mw.channel.tcp;

import com.dy.common.mw.UnitAdapterInterface;

/**
 * TCP模块适配器
 */
public interface TcpUnitAdapter extends UnitAdapterInterface {

	/**
	 * 得到配置
	 */
	TcpConfigVo getConfig();

	/**
	 * 新建断帧处理对象，每个TCP会话一个
	 */
	PrefixedDataAvailableHandle newPrefixedDataAvailableHandle();

	/**
	 * 新建TCP会话事件回调
	 */
	TcpIoSessionEventCallback newSessionEventCallback();

	/**
	 * 新建TCP模块停止回调
	 */
	TcpUnitStopCallback newUnitStopCallback();
}
