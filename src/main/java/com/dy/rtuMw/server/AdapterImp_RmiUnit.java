/*
 * Gives the RMI unit its configuration and creates the callback that handles incoming RMI
 * requests.
 */
package com.dy.rtuMw.server;

import com.dy.common.mw.channel.rmi.RmiConfigVo;
import com.dy.common.mw.channel.rmi.RmiRequestCallback;
import com.dy.common.mw.channel.rmi.RmiUnitAdapter;
import com.dy.rtuMw.server.forRmi.RmiRequestedCallback;

/**
 * Rmi组件转接器实现
 */
public class AdapterImp_RmiUnit implements RmiUnitAdapter{
	
	private RmiConfigVo configVo;
	public RmiConfigVo getConfig(){
		return configVo;
	}
	public void setConfig(RmiConfigVo configVo){
		this.configVo = configVo;
	}

	/**
	 * Each call returns a new RmiRequestedCallback.
	 */
	public RmiRequestCallback newRequestCallback() {
		return new RmiRequestedCallback();
	}
	
}
