/*
 * Supplies the RTU data configuration, whose resource loader RtuDataUnit.start uses to parse
 * tasks.
 */
package com.dy.rtuMw.server.rtuData;

import com.dy.common.mw.UnitAdapterInterface;

public interface RtuDataUnitAdapter extends UnitAdapterInterface {

	/**
	 * 获取RTU数据处理模块配置
	 * @return
	 */
	RtuDataUnitConfigVo getConfig();
	
	

	
}
