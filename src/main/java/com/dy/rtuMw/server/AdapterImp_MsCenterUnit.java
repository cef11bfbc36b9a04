/*
 * Holds the configuration for the MsCenter unit. getConfig returns null until setConfig has been
 * called.
 */
package com.dy.rtuMw.server;

import com.dy.rtuMw.server.msCenter.MsCenterConfigVo;
import com.dy.rtuMw.server.msCenter.MsCenterUnitAdapter;

/**
 * MsCenter组件转接器实现
 */
public class AdapterImp_MsCenterUnit implements MsCenterUnitAdapter{

	private MsCenterConfigVo configVo;
	
	@Override
	public MsCenterConfigVo getConfig(){
		return configVo;
	}
	public void setConfig(MsCenterConfigVo configVo){
		this.configVo = configVo;
	}
	
}
