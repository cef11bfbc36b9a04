/*
 * Splits a program image into consecutive 512-byte packets.
 */
package com.dy.common.softUpgrade.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 升级软件文件处理
 */
public class HexFileParse {

	/**
	 * 把软件文件内容按512字节分包，第n包对应RAM地址n*512；最后一包为剩余字节（不补齐）
	 * @param data 软件文件内容
	 * @return 分包
	 */
	public List<byte[]> splitBytesByUnit512(byte[] data) throws Exception {
		List<byte[]> list = new ArrayList<>();
		// Example: 1300 bytes give packets of 512, 512 and 276 bytes; an empty array gives an
		// empty list, and a null array throws NullPointerException.
		for (int from = 0; from < data.length; from += 512) {
			list.add(Arrays.copyOfRange(data, from, Math.min(from + 512, data.length)));
		}
		return list;
	}
}
