package com.dy.common.mw.channel.rmi;

/**
 * RMI模块配置
 */
public class RmiConfigVo {
}
