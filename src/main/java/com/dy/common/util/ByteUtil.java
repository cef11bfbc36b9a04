/*
 * Converts byte arrays into upper-case hex text, with an optional single space between bytes.
 */
package com.dy.common.util;

/**
 * 字节工具
 */
public class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转大写十六进制字符串
	 * @param bytes 字节数组
	 * @param withSpace 字节之间是否加空格
	 * @return 十六进制字符串，bytes为null时返回null
	 */
	public static String bytes2Hex(byte[] bytes, boolean withSpace) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (withSpace && i > 0) {
				sb.append(' ');
			}
			// Masking after the shift handles negative bytes: (byte)0xA5 gives "A5", and {0x01,
			// (byte)0xFF} with spaces gives "01 FF"; an empty array gives "".
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}
}
