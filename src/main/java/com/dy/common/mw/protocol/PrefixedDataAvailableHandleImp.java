/*
 * Finds the frame boundary by asking every registered driver in registration order; TcpUnit's
 * Decoder uses one per session.
 */
package com.dy.common.mw.protocol;

import com.dy.common.mw.channel.tcp.PrefixedDataAvailableHandle;

/**
 * 断帧：依次询问各已注册协议驱动
 */
public class PrefixedDataAvailableHandleImp implements PrefixedDataAvailableHandle {

	/**
	 * @return 第一个大于0的帧长；否则有驱动返回0（数据不全）时返回0；否则返回-1（丢弃一个字节）
	 */
	@Override
	public int frameLength(byte[] bs) {
		boolean wait = false;
		for (Driver d : ProtocolCache.getDrivers()) {
			int len = d.frameLength(bs);
			if (len > 0) {
				return len;
			}
			if (len == 0) {
				wait = true;
			}
		}
		// Example: drivers return -1, 0, -1; there is no length, but one driver is waiting, so 0
		// is returned.
		return wait ? 0 : -1;
	}
}
