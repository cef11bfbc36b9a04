package com.dy.common.mw.protocol;

/**
 * 协议驱动解析上行数据或构造下行命令得到的中间结果
 */
public abstract class MidResult {
	//协议名称，用于取得本协议的后续处理动作
	public String protocolName;

	/**
	 * 执行后续处理动作
	 * @throws Exception 异常
	 */
	public abstract void action() throws Exception;
}
