/*
 * Holds one downstream frame with its sending options; action passes it to the to-RTU action the
 * protocol adapter returns for protocolName. hasResponse starts true, and CommandV1 clears it for
 * code 16 commands.
 */
package com.dy.common.mw.protocol;

/**
 * 下发给RTU的命令的中间结果
 */
public class MidResultToRtu extends MidResult {
	public String rtuAddr;
	public String commandId;
	public String rtuResultSendWebUrl;
	public String downCode;
	public String downCodeName;
	public byte[] downBuffer;
	public String downBufHex;
	//最大发送次数，为空时取服务配置
	public Byte maxSendTimes;
	//发送前需等待的轮次
	public int countdown4Send;
	//放在下行队列首部
	public boolean isSendFirst;
	//不受发送间隔限制
	public boolean isQuickSend;
	//按快速命令间隔发送
	public boolean isFastCom;
	//是否有应答，无应答的命令发送一次即移除
	public boolean hasResponse = true;
	//RTU离线时是否缓存
	public boolean isCachForOffLine;

	@Override
	public void action() throws Exception {
		ProtocolUnit.adapter.getSingleActionToRtu(protocolName).doAction(this);
	}
}
