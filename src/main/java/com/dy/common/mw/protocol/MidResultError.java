/*
 * Passes a parse or build error to the error action the protocol adapter returns for protocolName.
 */
package com.dy.common.mw.protocol;

/**
 * 解析或构造数据出错的中间结果
 */
public class MidResultError extends MidResult {
	public String rtuAddr;
	public String message;
	public Exception e;

	@Override
	public void action() throws Exception {
		ProtocolUnit.adapter.getSingleActionError(protocolName).doAction(this);
	}
}
