package com.dy.common.mw.protocol.p206V202404;

/**
 * p206V202404 协议上行数据（Data.subData）
 */
public class DataV202404 {
	public String dt;//服务器接收时间 yyyy-MM-dd HH:mm:ss
	public Object subData;//各功能码的数据对象（upVos）
}
