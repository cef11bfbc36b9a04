/*
 * Holds one parsed RTU upstream record. MidResultFromRtu.matchedCommand fills commandId and
 * rtuResultSendWebUrl when the data answers a command, and subData holds the protocol's own data.
 */
package com.dy.common.mw.protocol;

/**
 * RTU上行数据（解析结果），命令应答时整体以JSON回送web
 */
public class Data {
	public String rtuAddr;
	public String protocol;
	public Short protocolVer;
	public String code;
	//匹配到的下行命令ID，主动上报时为空
	public String commandId;
	public String rtuResultSendWebUrl;
	//各协议的数据，如DataV1
	public Object subData;

	public String getRtuAddr() {
		return rtuAddr;
	}

	public String getProtocol() {
		return protocol;
	}

	public Short getProtocolVer() {
		return protocolVer;
	}

	public String getCommandId() {
		return commandId;
	}

	public Object getSubData() {
		return subData;
	}
}
