package com.dy.common.mw;

/**
 * 中间件组件适配器接口，各组件的适配器接口继承它
 */
public interface UnitAdapterInterface {
}
