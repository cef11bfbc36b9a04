package com.dy.common.mw.protocol;

/**
 * 协议驱动，每个协议一个共享实例，由多个核心任务并发调用，须无状态或线程安全
 */
public abstract class Driver {

	/**
	 * 断帧
	 * @param bs 缓存中尚未处理的数据（从头开始）
	 * @return 大于0：头部一帧的字节数；0：是本协议的帧但数据不全；小于0：头部数据不是本协议的帧
	 */
	public abstract int frameLength(byte[] bs);

	/**
	 * 解析上行数据
	 * @param isLowPower 是否低功耗模式
	 * @param rtuAddrAtHead 报文头部的RTU地址
	 * @param upBuf 上行数据
	 * @param upHex 上行数据的十六进制串（可能为空）
	 * @param callback 解析回调，每帧至少回调一次（解析失败时也回调）
	 * @param params 其他参数
	 * @return 中间结果
	 * @throws Exception 异常
	 */
	public abstract MidResult[] parseData(Boolean isLowPower, String rtuAddrAtHead, byte[] upBuf, String upHex, DriverParserDataCallback callback, Object... params) throws Exception;

	/**
	 * 构造下行命令
	 * @param isLowPower 是否低功耗模式
	 * @param command 命令
	 * @return 中间结果
	 * @throws Exception 异常
	 */
	public abstract MidResult[] createCommand(Boolean isLowPower, Command command) throws Exception;
}
