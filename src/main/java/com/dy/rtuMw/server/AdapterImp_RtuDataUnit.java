/*
 * Holds the configuration for the RTU data unit. getConfig returns null until setConfig has been
 * called.
 */
package com.dy.rtuMw.server;

import com.dy.rtuMw.server.rtuData.RtuDataUnitAdapter;
import com.dy.rtuMw.server.rtuData.RtuDataUnitConfigVo;

/**
 * RtuDataUnit组件用
 */
public class AdapterImp_RtuDataUnit implements RtuDataUnitAdapter{
	
	private RtuDataUnitConfigVo configVo;
	@Override
	public RtuDataUnitConfigVo getConfig(){
		return configVo;
	}
	public void setConfig(RtuDataUnitConfigVo configVo){
		this.configVo = configVo;
	}

}
