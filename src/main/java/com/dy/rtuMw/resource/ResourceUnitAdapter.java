package com.dy.rtuMw.resource;

import com.dy.common.mw.UnitAdapterInterface;

/**
 * 资源模块适配器
 */
public interface ResourceUnitAdapter extends UnitAdapterInterface {

    /**
     * 得到资源模块配置文件对象
     *
     * @return 资源模块配置文件对象
     */
    ResourceUnitConfigVo getConfig();
}
