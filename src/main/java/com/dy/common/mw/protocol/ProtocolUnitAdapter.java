/*
 * Gives the protocol module its config and, per protocol name, the notifier and the actions that
 * the MidResult subclasses call.
 */
package com.dy.common.mw.protocol;

import com.dy.common.mw.UnitAdapterInterface;

/**
 * 协议模块适配器
 */
public interface ProtocolUnitAdapter extends UnitAdapterInterface {

	ProtocolConfigVo getConfig();

	/**
	 * 得到协议的RTU信息通知对象
	 */
	Notify getSingleRtuInfoNotify(String protocolName);

	MidResultAction getSingleActionToRtu(String protocolName);

	MidResultAction getSingleActionFromRtu(String protocolName);

	MidResultAction getSingleActionError(String protocolName);
}
