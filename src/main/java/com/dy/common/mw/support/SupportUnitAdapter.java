package com.dy.common.mw.support;

import com.dy.common.mw.UnitAdapterInterface;

/**
 * 支持模块适配器
 */
public interface SupportUnitAdapter extends UnitAdapterInterface {

	/**
	 * 得到支持模块配置对象
	 */
	SupportUnitConfigVo getConfig();
}
