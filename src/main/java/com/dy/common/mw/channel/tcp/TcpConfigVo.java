package com.dy.common.mw.channel.tcp;

/**
 * TCP模块配置
 */
public class TcpConfigVo {
	public Boolean enable;//是否启动TCP服务
	public Integer port;//监听端口
	public Integer processors;//IO处理器个数
	public Integer idle;//会话空闲时长（秒）
	public Boolean showStartInfo = false;//是否显示启动信息
}
