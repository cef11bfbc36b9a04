/*
 * Holds the configuration for the resource unit. getConfig returns null until setConfig has been
 * called.
 */
package com.dy.rtuMw.server;

import com.dy.rtuMw.resource.ResourceUnitAdapter;
import com.dy.rtuMw.resource.ResourceUnitConfigVo;

/**
 * ResourceUnit组件
 */
public class AdapterImp_ResourceUnit implements ResourceUnitAdapter{
	
	private ResourceUnitConfigVo configVo = null;
	@Override
	public ResourceUnitConfigVo getConfig() {
		return configVo;
	}
	public void setConfig(ResourceUnitConfigVo configVo){
		this.configVo = configVo;
	}
	
}
