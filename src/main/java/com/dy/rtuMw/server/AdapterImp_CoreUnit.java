/*
 * Holds the configuration for the core unit. getConfig returns null until setConfig has stored a
 * value.
 */
package com.dy.rtuMw.server;

import com.dy.common.mw.core.CoreUnitAdapter;
import com.dy.common.mw.core.CoreUnitConfigVo;

/**
 * CoreUnit组件转接器实现
 */
public class AdapterImp_CoreUnit implements CoreUnitAdapter{

	private CoreUnitConfigVo configVo = null;
	public CoreUnitConfigVo getConfig() {
		return configVo;
	}
	public void setConfig(CoreUnitConfigVo configVo){
		this.configVo = configVo;
	}
	
}
