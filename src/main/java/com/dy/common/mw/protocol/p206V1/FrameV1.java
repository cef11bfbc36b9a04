/*
 * Handles the byte layout shared by the p206 protocol variants, with each caller passing its
 * protocol number (the low nibble of C). frameLength cuts whole frames out of a byte stream, and
 * isMine is a quick header test. parseUp checks one complete uplink frame and records its address,
 * function code and data bounds, and buildDown assembles a downlink frame. lField and cs are the
 * shared length and checksum helpers, and hex and fromHex convert between bytes and uppercase hex
 * text.
 */
package com.dy.common.mw.protocol.p206V1;

/**
 * p206V1 帧结构（p206V2、p206V202404共用，只是协议号不同）：
 * 68H | L(2字节，高位在前，C至数据末的字节数) | 68H | C | A(5字节) | AFN | [子码] | 数据 | CS | 16H
 * C：bit7方向（1上行，0下行），低4位协议号（V1为1，V2为2，V202404为3）；A：RTU地址，10位大写十六进制；CS：C至数据末各字节算术和模256。
 * 功能码：AFN的2位十六进制；AFN 16、96带1字节子码，记为“1601”“9603”等；协议另有的带子码AFN记为“80_5B”等。
 */
public class FrameV1 {
	static final byte HEAD = 0x68;
	static final byte TAIL = 0x16;
	//L的最小值：C、A、AFN
	static final int MIN_L = 7;

	public String error;//帧错误原因，正确时为空
	public String rtuAddr;//帧中的RTU地址（读不到时为空）
	public String code = "";//功能码（读不到时为空串）
	/**
	 * Set to 11, or to 12 when a sub-code byte follows the AFN; it stays 0 if the frame is too
	 * short to hold an AFN.
	 */
	public int dataStart;//数据起始下标
	public int dataEnd;//数据结束下标（不含，即CS的下标）

	/**
	 * 断帧，含义同Driver.frameLength：只查起始符、协议号、L与结束符
	 * @param nibble 协议号
	 */
	public static int frameLength(byte[] bs, int nibble) {
		// Returns 0 while more bytes are needed, -1 when the bytes cannot start a frame of this
		// protocol, and otherwise the total frame length.
		if (bs.length == 0) {
			return 0;
		}
		// Each header byte is tested only once it has arrived, so a short prefix such as 68 00 is
		// not rejected early.
		if (bs[0] != HEAD || (bs.length > 3 && bs[3] != HEAD) || (bs.length > 4 && (bs[4] & 0x0F) != nibble)) {
			return -1;
		}
		if (bs.length < 5) {
			return 0;
		}
		int l = lField(bs);
		if (l < MIN_L) {
			return -1;
		}
		// The total length is L plus 6: two 68H bytes, two L bytes, CS and 16H. For example, L=7
		// needs 13 bytes, with the tail at index 12.
		if (bs.length < l + 6) {
			return 0;
		}
		// The checksum is not checked here; parseUp does that on the cut frame.
		return bs[l + 5] == TAIL ? l + 6 : -1;
	}

	/**
	 * 是否该协议号的帧（起始符及协议号正确）
	 */
	public static boolean isMine(byte[] bs, int nibble) {
		return bs != null && bs.length > 4 && bs[0] == HEAD && bs[3] == HEAD && (bs[4] & 0x0F) == nibble;
	}

	/**
	 * 检查一整个上行帧并读出地址、功能码及数据范围，出错时error非空
	 * @param subAfns 协议另有的带子码AFN（功能码记为“80_5B”等）
	 */
	public static FrameV1 parseUp(byte[] bs, int nibble, int... subAfns) {
		FrameV1 f = new FrameV1();
		// Address and code are read before any validity check, so even a rejected frame reports
		// what it holds; index 9 must exist for the 5 address bytes.
		if (bs.length >= 10) {
			f.rtuAddr = hex(bs, 5, 5);
		}
		boolean noSub = false;
		if (bs.length >= 11) {
			int afn = bs[10] & 0xFF;
			f.code = hex(bs, 10, 1);
			f.dataStart = 11;
			boolean extraSub = false;
			for (int a : subAfns) {
				extraSub |= a == afn;
			}
			boolean sub = extraSub || afn == 0x16 || afn == 0x96;
			// A sub-code needs at least 14 bytes: indices 0 to 9 are the header and address, 10 is
			// AFN, 11 is the sub-code, then CS and tail.
			noSub = sub && bs.length < 14;//子码须在CS之前
			if (sub && !noSub) {
				// Extra sub-code AFNs get an underscore, so AFN 0x80 with sub 0x5B gives "80_5B",
				// while AFN 0x16 with sub 0x01 gives "1601".
				f.code += (extraSub ? "_" : "") + hex(bs, 11, 1);
				f.dataStart = 12;
			}
		}
		// Checks run in this order, and only the first failure is recorded in error.
		if (!isMine(bs, nibble)) {
			f.error = "协议号不符";
		} else if (lField(bs) < MIN_L || bs.length != lField(bs) + 6) {
			f.error = "帧长度错误";
		} else if (bs[bs.length - 1] != TAIL) {
			f.error = "帧结束符错误";
		} else if (cs(bs, 4, bs.length - 2) != bs[bs.length - 2]) {
			f.error = "校验和错误";
		} else if ((bs[4] & 0xFF) != (0x80 | nibble)) {
			f.error = "不是上行帧";
		} else if (noSub) {
			f.error = "缺少子码";
		}
		f.dataEnd = bs.length - 2;
		return f;
	}

	/**
	 * 组下行帧
	 * @param nibble 协议号
	 * @param addr RTU地址（5字节）
	 * @param afn 功能码
	 * @param sub 子码，无子码时为null
	 * @param data 数据
	 */
	public static byte[] buildDown(int nibble, byte[] addr, int afn, Integer sub, byte[] data) {
		// L counts C, the address, AFN, the optional sub-code and the data; with a sub-code and 3
		// data bytes L=11 and the frame is 17 bytes.
		int l = MIN_L + (sub == null ? 0 : 1) + data.length;
		byte[] bs = new byte[l + 6];
		bs[0] = HEAD;
		bs[1] = (byte) (l >> 8);
		bs[2] = (byte) l;
		bs[3] = HEAD;
		// Downlink leaves bit 7 clear, so C is just the protocol number.
		bs[4] = (byte) nibble;
		System.arraycopy(addr, 0, bs, 5, 5);
		bs[10] = (byte) afn;
		int p = 11;
		if (sub != null) {
			bs[p++] = sub.byteValue();
		}
		System.arraycopy(data, 0, bs, p, data.length);
		// CS sits at index l+4 and sums indices 4 through l+3.
		bs[l + 4] = cs(bs, 4, l + 4);
		bs[l + 5] = TAIL;
		return bs;
	}

	static int lField(byte[] bs) {
		return ((bs[1] & 0xFF) << 8) | (bs[2] & 0xFF);
	}

	/**
	 * Sums unsigned byte values over [from, to) and keeps the low 8 bits through the byte cast;
	 * 0x80 plus 0x90 gives 0x10.
	 */
	static byte cs(byte[] bs, int from, int to) {
		int s = 0;
		for (int i = from; i < to; i++) {
			s += bs[i] & 0xFF;
		}
		return (byte) s;
	}

	/**
	 * 字节转大写十六进制（无空格）
	 */
	public static String hex(byte[] bs, int from, int n) {
		StringBuilder sb = new StringBuilder(n * 2);
		for (int i = from; i < from + n; i++) {
			// forDigit returns lowercase letters, hence toUpperCase; the byte 0xAB gives "AB".
			sb.append(Character.toUpperCase(Character.forDigit((bs[i] >> 4) & 0x0F, 16)))
					.append(Character.toUpperCase(Character.forDigit(bs[i] & 0x0F, 16)));
		}
		return sb.toString();
	}

	/**
	 * 十六进制串转字节，长度须为n字节
	 */
	public static byte[] fromHex(String s, int n) throws Exception {
		// Rejects null, the wrong length and non-hex characters, but lowercase digits are
		// accepted.
		if (s == null || s.length() != n * 2 || !s.matches("[0-9A-Fa-f]+")) {
			throw new Exception("应为" + (n * 2) + "位十六进制：" + s);
		}
		byte[] bs = new byte[n];
		for (int i = 0; i < n; i++) {
			bs[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return bs;
	}
}
