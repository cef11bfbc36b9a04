/*
 * Holds the configuration for the upgrade unit. getConfig returns null until setConfig has been
 * called.
 */
package com.dy.rtuMw.server;

import com.dy.rtuMw.server.upgrade.UpgradeUnitAdapter;
import com.dy.rtuMw.server.upgrade.UpgradeUnitConfigVo;

/**
 * Upgrade组件转接器实现
 */
public class AdapterImp_UpgradeUnit implements UpgradeUnitAdapter{

	private UpgradeUnitConfigVo configVo;
	@Override
	public UpgradeUnitConfigVo getConfig() {
		return configVo;
	}
	public void setConfig(UpgradeUnitConfigVo configVo) {
		this.configVo = configVo;
	}

}
