/*
 * Receives TCP session events forwarded by TcpUnit's handler; messageReceived gets one whole
 * decoded frame as byte[], and messageSended gets the byte[] that was written.
 */
package com.dy.common.mw.channel.tcp;

import org.apache.mina.core.session.IoSession;

/**
 * TCP会话事件回调
 */
public interface TcpIoSessionEventCallback {

	void sessionOpened(IoSession session) throws Exception;

	void sessionClosed(IoSession session) throws Exception;

	void exceptionCaught(IoSession session, Throwable cause) throws Exception;

	/**
	 * 数据已发送
	 * @param message 发送的数据（byte[]）
	 */
	void messageSended(IoSession session, Object message) throws Exception;

	/**
	 * 收到完整的一帧数据
	 * @param message 一帧数据（byte[]）
	 */
	void messageReceived(IoSession session, Object message) throws Exception;
}
