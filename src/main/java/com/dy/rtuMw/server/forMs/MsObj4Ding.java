/*
 * A queue node that, when processed, sends its text as a DingTalk message tagged with
 * ServerProperties.orgTag.
 */
package com.dy.rtuMw.server.forMs;

import com.dy.common.queue.NodeObj;
import com.dy.common.springUtil.SpringContextUtil;
import com.dy.pipIrrGlobal.config.DingTalk;
import com.dy.rtuMw.server.ServerProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.Environment;

/**
 * 通过钉钉发送的消息对象
 */
public class MsObj4Ding implements NodeObj{

	private static Logger log = LogManager.getLogger(MsObj4Ding.class.getName());
	
	public String ms;
	public MsObj4Ding(String ms){
		this.ms = ms;
	}

	/**
	 * Looks up the DingTalk bean and the Spring Environment on every call, so the Spring context
	 * must already be running; it returns true whenever sendMessage returns without throwing.
	 */
	public boolean dealSelf() {
		DingTalk dingTalk = SpringContextUtil.getBean(DingTalk.class);
		Environment env = SpringContextUtil.getApplicationContext().getEnvironment();
		dingTalk.sendMessage(ServerProperties.orgTag, env, ms);
		return true;
	}

}
