/*
 * Called by TcpUnit.stop on each stop, before the unit's own stop callback.
 */
package com.dy.common.mw.channel.tcp;

/**
 * TCP模块停止后的回调
 */
public interface TcpUnitStopCallback {

	void callback();
}
