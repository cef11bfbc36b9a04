/*
 * Supplies the message-center configuration that MsCenterUnit.setAdapter reads and null-checks.
 */
package com.dy.rtuMw.server.msCenter;

import com.dy.common.mw.UnitAdapterInterface;

public interface MsCenterUnitAdapter extends UnitAdapterInterface {

	/**
	 * 获取消息中心模块配置
	 * @return
	 */
	MsCenterConfigVo getConfig();
	
	

	
}
