package com.dy.common.mw.core;

import com.dy.common.mw.UnitAdapterInterface;

/**
 * 核心模块适配器
 */
public interface CoreUnitAdapter extends UnitAdapterInterface {

	/**
	 * 得到核心模块配置对象
	 */
	CoreUnitConfigVo getConfig();
}
