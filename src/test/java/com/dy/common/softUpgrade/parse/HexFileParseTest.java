/*
 * Checks that splitBytesByUnit512 keeps byte order across pieces. 1124 bytes give 512, 512 and
 * 100. Exactly 1024 bytes give two pieces with no empty tail. An empty array gives an empty list.
 */
package com.dy.common.softUpgrade.parse;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 升级软件按512字节分包：整包512字节，最后一包为剩余字节
 */
class HexFileParseTest {

	@Test
	void splitBy512() throws Exception {
		byte[] data = new byte[512 * 2 + 100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		List<byte[]> list = new HexFileParse().splitBytesByUnit512(data);
		assertEquals(3, list.size());
		assertArrayEquals(Arrays.copyOfRange(data, 0, 512), list.get(0));
		assertArrayEquals(Arrays.copyOfRange(data, 512, 1024), list.get(1));
		assertArrayEquals(Arrays.copyOfRange(data, 1024, 1124), list.get(2));

		assertEquals(2, new HexFileParse().splitBytesByUnit512(new byte[1024]).size());
		assertTrue(new HexFileParse().splitBytesByUnit512(new byte[0]).isEmpty());
	}
}
