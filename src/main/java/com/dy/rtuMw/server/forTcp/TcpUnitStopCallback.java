/*
 * When the TCP unit stops, closes every cached RTU connection and empties TcpSessionCache.
 */
package com.dy.rtuMw.server.forTcp;

public class TcpUnitStopCallback implements com.dy.common.mw.channel.tcp.TcpUnitStopCallback {

	@Override
	public void callback() {
		TcpSessionCache.closeAllSessions();//关闭所有TCP连接
	}

}
