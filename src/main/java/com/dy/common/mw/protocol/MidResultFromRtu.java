/*
 * Holds one parsed upstream frame. action hands it to the protocol's from-RTU action, and
 * matchedCommand copies the command ID and result URL into data only when data is not null.
 */
package com.dy.common.mw.protocol;

/**
 * RTU上行数据的中间结果
 */
public class MidResultFromRtu extends MidResult {
	//有效的RTU地址（数据中有地址时取数据中的地址）
	public String rtuAddr;
	//上行功能码，命令应答时须与下行命令功能码相同才能匹配
	public String upCode;
	public String upHex;
	//主动上报为true，命令应答为false
	public boolean reportOrResponse_trueOrFalse;
	public Data data;

	@Override
	public void action() throws Exception {
		ProtocolUnit.adapter.getSingleActionFromRtu(protocolName).doAction(this);
	}

	/**
	 * 匹配到下行命令后，把命令ID及结果回送地址记入数据
	 * @param commandId 命令ID
	 * @param rtuResultSendWebUrl 命令结果回送web的地址
	 */
	public void matchedCommand(String commandId, String rtuResultSendWebUrl) {
		if (data != null) {
			data.commandId = commandId;
			data.rtuResultSendWebUrl = rtuResultSendWebUrl;
		}
	}
}
