/*
 * Holds one RTU's connection in TcpSessionCache: the MINA session plus timestamps that gate
 * downlink sends and idle disconnects.
 */
package com.dy.rtuMw.server.forTcp;

import org.apache.mina.core.session.IoSession;

public class TcpSession {
	public IoSession ioSession;//session
	
	public Long lastUpDataTime;//最后一次收到上行数据的时间戳（收到上行数据之后一段时间内，不发送下行命令）
	public Long lastUpDataTimeForOnlineCtrl;//最后一次收到上行数据的时间戳（用来控制一定长时间未收到数据，认为连接已经死亡，关闭连接）
	public Long lastDownComTime;//最后发送命令的时间戳
	
}
