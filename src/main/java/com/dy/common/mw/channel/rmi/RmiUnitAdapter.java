/*
 * Supplies the RMI module with its configuration and a new request callback.
 */
package com.dy.common.mw.channel.rmi;

import com.dy.common.mw.UnitAdapterInterface;

/**
 * RMI模块适配器
 */
public interface RmiUnitAdapter extends UnitAdapterInterface {

	RmiConfigVo getConfig();

	RmiRequestCallback newRequestCallback();
}
