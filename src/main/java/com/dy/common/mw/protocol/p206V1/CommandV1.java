/*
 * Builds downstream frames for p206 commands shared by several protocol versions. toRtu checks the
 * code against the caller's name function, turns the RTU address into 5 bytes, builds the data for
 * codes that carry it, and lets FrameV1.buildDown assemble the frame with the caller's protocol
 * number. The result is a MidResultToRtu holding the frame, its hex and the sending flags.
 * Parameter errors are thrown as exceptions whose message gives the reason, and
 * DriverV1.createCommand turns them into a MidResultError.
 */
package com.dy.common.mw.protocol.p206V1;

import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.MidResultToRtu;
import com.dy.common.softUpgrade.Com1601Vo;
import com.dy.common.util.ByteUtil;

import java.util.Map;
import java.util.function.Function;

/**
 * p206V1 下行命令构造（p206V2、p206V202404共用，只是协议号及所支持的命令不同）。数据为功能码/子码之后、CS之前，多字节数值高位在前：
 * 91清空、93远程关阀、97查询阀门状态、98查询实时水量、1600召测码表、1603升级包CRC校验：无数据；
 * 92远程开阀：虚拟卡编号8（无符号二进制，参数icCardNo，缺省为0）；
 * 1601擦除软件存储区：存放地址4+覆盖起始地址4+有效字节数4+CRC16 2；1602下发升级包：RAM地址4+升级数据（1~512字节）。
 */
public class CommandV1 {

	/**
	 * 命令名称，不支持的命令返回null
	 */
	public static String name(String code) {
		// A null code would throw here; toRtu checks for null before calling the name function.
		return switch (code) {
			case "91" -> "清空命令";
			case "92" -> "远程开阀";
			case "93" -> "远程关阀";
			case "97" -> "查询阀门状态";
			case "98" -> "查询实时水量";
			case "1600" -> "召测软件存储区码表";
			case "1601" -> "擦除软件存储区";
			case "1602" -> "下发升级包";
			case "1603" -> "下发升级包CRC校验";
			default -> null;
		};
	}

	/**
	 * 构造下行帧及其中间结果，不支持的命令或参数错误时抛出异常（异常信息为原因）
	 * @param pName 协议名
	 * @param nibble 协议号
	 * @param names 本协议的命令名称，不支持的命令为null
	 */
	public static MidResultToRtu toRtu(Boolean isLowPower, Command com, String pName, int nibble, Function<String, String> names) throws Exception {
		// Unsupported codes are rejected before any bytes are built, so the switch below sees only
		// codes the caller's protocol names.
		String codeName = com.code == null ? null : names.apply(com.code);
		if (codeName == null) {
			throw new Exception("不支持的命令" + com.code);
		}
		byte[] addr = FrameV1.fromHex(com.rtuAddr, 5);
		byte[] buf = switch (com.code) {
			case "92" -> FrameV1.buildDown(nibble, addr, 0x92, null, data92(com.param));
			// The sub-code is the part after 16: 1600 gives 0 and 1603 gives 3.
			case "1600", "1603" -> FrameV1.buildDown(nibble, addr, 0x16, Integer.parseInt(com.code.substring(2)), new byte[0]);
			case "1601" -> FrameV1.buildDown(nibble, addr, 0x16, 1, data1601(com.param));
			case "1602" -> FrameV1.buildDown(nibble, addr, 0x16, 2, data1602(com.param, com.attachment));
			// The remaining one-byte codes are parsed as hex, e.g. 91 gives 0x91 and 97 gives
			// 0x97.
			default -> FrameV1.buildDown(nibble, addr, Integer.parseInt(com.code, 16), null, new byte[0]);
		};
		MidResultToRtu r = new MidResultToRtu();
		r.protocolName = pName;
		r.rtuAddr = com.rtuAddr;
		r.commandId = com.id;
		r.rtuResultSendWebUrl = com.rtuResultSendWebUrl;
		r.downCode = com.code;
		r.downCodeName = codeName;
		r.downBuffer = buf;
		r.downBufHex = ByteUtil.bytes2Hex(buf, true);
		r.hasResponse = !com.code.startsWith("16");//升级命令的应答为960X，不与命令匹配
		// Offline caching is on only when isLowPower is true; null counts as false.
		r.isCachForOffLine = isLowPower != null && isLowPower;
		return r;
	}

	//92：虚拟卡编号8
	private static byte[] data92(Object param) throws Exception {
		// A missing icCardNo defaults to 0; e.g. 12345 fills the 8 bytes as 00 00 00 00 00 00 30
		// 39.
		Object no = param instanceof Map<?, ?> m ? m.get("icCardNo") : null;
		String s = no == null ? "0" : no.toString().trim();
		if (!s.matches("\\d{1,20}")) {
			throw new Exception("92命令参数icCardNo应为数字：" + s);
		}
		byte[] bs = new byte[8];
		put(bs, 0, 8, Long.parseUnsignedLong(s));
		return bs;
	}

	//1601：存放地址4+覆盖起始地址4+有效字节数4+CRC16 2
	private static byte[] data1601(Object param) throws Exception {
		Com1601Vo vo;
		if (param instanceof Com1601Vo) {
			vo = (Com1601Vo) param;
		} else if (param instanceof Map<?, ?> m) {
			vo = new Com1601Vo();
			vo.softStoreAddr = m.get("softStoreAddr") == null ? null : m.get("softStoreAddr").toString();
			vo.softStartAddr = m.get("softStartAddr") == null ? null : m.get("softStartAddr").toString();
			// Values given as strings in the map leave totalByte or softCrc null, and the check
			// below rejects them.
			vo.totalByte = m.get("totalByte") instanceof Number n ? n.intValue() : null;
			vo.softCrc = m.get("softCrc") instanceof Number n ? n.intValue() : null;
		} else {
			throw new Exception("1601命令参数应为Com1601Vo");
		}
		// The CRC must fit 2 bytes (0 to 0xFFFF); totalByte fills 4 bytes.
		if (vo.totalByte == null || vo.totalByte < 0 || vo.softCrc == null || vo.softCrc < 0 || vo.softCrc > 0xFFFF) {
			throw new Exception("1601命令参数有效字节数或CRC错误");
		}
		byte[] bs = new byte[14];
		// Each address is converted by FrameV1.fromHex to 4 bytes and copied to offset 0 or 4.
		System.arraycopy(FrameV1.fromHex(vo.softStoreAddr, 4), 0, bs, 0, 4);
		System.arraycopy(FrameV1.fromHex(vo.softStartAddr, 4), 0, bs, 4, 4);
		put(bs, 8, 4, vo.totalByte);
		put(bs, 12, 2, vo.softCrc);
		return bs;
	}

	//1602：RAM地址4+升级数据（不超过512字节）
	private static byte[] data1602(Object param, Object attachment) throws Exception {
		// The RAM address comes as a Number in param, and only its low 4 bytes are written, e.g.
		// 0x12345678 gives 12 34 56 78.
		if (!(param instanceof Number n) || n.longValue() < 0) {
			throw new Exception("1602命令参数应为RAM地址");
		}
		if (!(attachment instanceof byte[] d) || d.length == 0 || d.length > 512) {
			throw new Exception("1602命令升级数据应为1~512字节");
		}
		byte[] bs = new byte[4 + d.length];
		put(bs, 0, 4, n.longValue());
		System.arraycopy(d, 0, bs, 4, d.length);
		return bs;
	}

	/**
	 * Writes the lowest n bytes of v high byte first into bs from offset from, e.g. n=2 and
	 * v=0xABCD write AB then CD; higher bytes of v are dropped.
	 */
	private static void put(byte[] bs, int from, int n, long v) {
		for (int i = n - 1; i >= 0; i--, v >>= 8) {
			bs[from + i] = (byte) v;
		}
	}
}
