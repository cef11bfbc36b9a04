package com.dy.common.mw.protocol;

/**
 * 通知信息标记接口
 */
public interface NotifyInfo {
}
