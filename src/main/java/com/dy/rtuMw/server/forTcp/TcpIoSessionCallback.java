/*
 * Handles MINA session events for RTU connections and identifies the device by the session's
 * "key_rtuAddr" attribute. Open, send and exception events are logged. A close marks the RTU
 * offline through RtuStatusDealer. Each received message is wrapped with its session in an
 * RtuUpTask and pushed to the core unit.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.common.mw.channel.tcp.TcpIoSessionEventCallback;
import com.dy.common.mw.core.CoreUnit;
import com.dy.rtuMw.server.tasks.RtuUpTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.session.IoSession;

public class TcpIoSessionCallback implements TcpIoSessionEventCallback {
	private static Logger log = LogManager.getLogger(TcpIoSessionCallback.class.getName());
	
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		log.info("网络连接建立，终端网址是：" + session.getRemoteAddress().toString());
		
		if(session != null) {
			// The RTU log entry is written only when the session already carries a non-blank
			// address.
			String rtuAddr = (String)session.getAttribute("key_rtuAddr");
			if(rtuAddr != null && !rtuAddr.trim().equals("")) {
				RtuLogDealer.log(rtuAddr, "网络接入");
			}
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		if(session != null) {
			String rtuAddr = (String)session.getAttribute("key_rtuAddr");
			if(rtuAddr != null && !rtuAddr.trim().equals("")) {
				// The RTU status and log are updated only for sessions with a known address; the
				// close itself is still logged below.
				RtuStatusDealer.offLine(rtuAddr);
				
				RtuLogDealer.log(rtuAddr, "网络连接关闭");
			}

			log.info("网络连接关闭，" + (rtuAddr == null ? "" : "终端地址是：" + rtuAddr));
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		if(session != null && cause != null) {
			String rtuAddr = (String)session.getAttribute("key_rtuAddr");
			
			log.error("网络会话发生异常，"
					+ (rtuAddr == null ? "" : "终端地址是：" + rtuAddr) 
					+ (session == null ? "" : (session.getRemoteAddress() != null ? "，终端网址是：" + session.getRemoteAddress().toString() : ""))
					+ "\n异常消息：" + cause.getMessage(), cause);
		}
	}

	@Override
	public void messageSended(IoSession session, Object message) throws Exception {
		String rtuAddr = (String)session.getAttribute("key_rtuAddr");
		
		log.info("网络发送了数据，"
				+ (rtuAddr == null ? "" : "终端地址是：" + rtuAddr)
				+ (session == null ? "" : (session.getRemoteAddress() != null ? "，终端网址是：" + session.getRemoteAddress().toString() : ""))
			);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		if(session != null && message != null) {
			RtuUpTask task = new RtuUpTask();
			// The message must be a byte array; the cast throws otherwise.
			task.data = new Object[] {session, (byte[])message};
			try {
				CoreUnit.getInstance().pushCoreTask(task);
			} catch (Exception e) {
				// If pushing to the core unit fails, the error is logged and that message is not
				// processed.
				log.error(e.getMessage(), e);
			}
		}
	}
}
