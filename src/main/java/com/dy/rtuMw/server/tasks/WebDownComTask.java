/*
 * Turns a remote command from the web, received as the task's data, into protocol actions for one
 * RTU. It picks the protocol driver recorded for the RTU's TCP session and has that driver build
 * the command. It then runs each resulting action in order. Errors are logged and not passed on,
 * and the task always returns null.
 */
package com.dy.rtuMw.server.tasks;

import com.dy.common.mw.core.CoreTask;
import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.Driver;
import com.dy.common.mw.protocol.MidResult;
import com.dy.common.mw.protocol.ProtocolCache;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forTcp.TcpSessionCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 这是一个核心任务，该任务专门处理web发送给rtu命令
 */
public class WebDownComTask extends CoreTask{

	private static Logger log = LogManager.getLogger(WebDownComTask.class.getName());
	
	@Override
	public Integer execute() {
		Command com = (Command) data;
		try {
			log.info("下发远程命令"+com.getCode()+"的核心任务开始执行");
			deal(com);
		} catch (Exception e) {
			log.error("处理下行命令出错"+(e.getMessage()==null?"!":"，"+e.getMessage()),e);
		}
		return null;
	}
	
	/**
	 * 处理 WEB发过来的远程控制命令
	 * @param com
	 * @throws Exception 
	 */
	private void deal(Command com) throws Exception {
		String rtuAddr = com.getRtuAddr();
		Driver dri = null;
		Object [] objs = TcpSessionCache.getTcpProtocolNameVersion(rtuAddr);
		// When no protocol is recorded, a driver is chosen only if exactly one is registered.
		// Otherwise dri stays null and the command is dropped after an error log.
		if(objs==null||objs.length==0||objs[0]==null) {//如果该RTU的协议未知，且只有一个协议驱动，则使用该驱动
			//先查询到所有协议
			int count = ProtocolCache.driverCount();
			if(count==1) {
				dri = ProtocolCache.getFirstDriver();
			}
		}else {
			//获取该RTU对应的协议软件
			String protocolName = (String) objs[0];
			// objs[1] holds the protocol version. It is stored on the command before the driver
			// lookup, so createCommand receives it too.
			com.protocolVersion = (Short) objs[1];
			dri = ProtocolCache.getDriver(protocolName,com.protocolVersion);
		}
		if(dri==null) {
			log.error("严重错误，未能得到RTU("+rtuAddr+")驱动类实例！");
			return;
		}
		//得到远程命令的二进制
		MidResult [] actions = dri.createCommand(ServerProperties.isLowPower,com);
		log.info("下发远程命令"+com.getCode()+"由协议驱动构造完成");
		// A null result from the driver means nothing is sent.
		if(actions!=null) {
			for(MidResult act:actions) {
				act.action();
			}
		}
	}
}
