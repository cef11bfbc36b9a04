package com.dy.common.mw.channel.tcp;

/**
 * 判断TCP上行字节流中是否已收到完整的一帧（断帧）
 */
public interface PrefixedDataAvailableHandle {

	/**
	 * 判断缓存数据头部是否为完整的一帧
	 * @param bs 缓存中尚未处理的数据（从头开始）
	 * @return 大于0：头部一帧的字节数；0：数据不足一帧，等待后续数据；小于0：头部数据不能识别，丢弃一个字节后重新判断
	 */
	int frameLength(byte[] bs);
}
