/*
 * Holds the configuration for the support unit. getConfig returns null until setConfig has been
 * called.
 */
package com.dy.rtuMw.server;

import com.dy.common.mw.support.SupportUnitAdapter;
import com.dy.common.mw.support.SupportUnitConfigVo;

/**
 * SupportUnit组件转接器实现
 */
public class AdapterImp_SupportUnit implements SupportUnitAdapter{

	private SupportUnitConfigVo configVo = null;
	public SupportUnitConfigVo getConfig() {
		return configVo;
	}
	public void setConfig(SupportUnitConfigVo configVo){
		this.configVo = configVo;
	}
	
}
