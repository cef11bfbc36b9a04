package com.dy.common.mw.protocol;

/**
 * 上线数据解析，每个协议一个实现
 */
public interface OnLine {

	/**
	 * 解析上线数据
	 * @param upBuf 上行数据
	 * @return 解析结果
	 * @throws Exception 异常
	 */
	OnLineResult parse(byte[] upBuf) throws Exception;

	/**
	 * 上线解析结果
	 */
	public static class OnLineResult {
		//0：非本协议数据；1：上线成功；2：本协议数据但解析失败；3：上线成功且需回写remoteData
		public int result;
		public String rtuAddr;
		public String protocolName;
		public Short protocolVersion;
		public byte[] remoteData;
	}
}
