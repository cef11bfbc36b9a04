package com.dy.common.mw.protocol;

/**
 * 协议驱动解析上行数据时的回调
 */
public interface DriverParserDataCallback {

	/**
	 * 回调
	 * @param rtuAddrAtHead 报文头部的RTU地址
	 * @param code 功能码
	 * @param codeName 功能码名称
	 * @param upHex 上行数据十六进制串
	 * @param reportOrResponse_trueOrFalse 主动上报为true，命令应答为false
	 * @param parseFail 是否解析失败
	 * @param rtuAddrInData 数据中的RTU地址（可能为空）
	 * @param objs 其他对象（如升级应答VO）
	 */
	void callback(String rtuAddrAtHead, String code, String codeName, String upHex, Boolean reportOrResponse_trueOrFalse, boolean parseFail, String rtuAddrInData, Object... objs);
}
