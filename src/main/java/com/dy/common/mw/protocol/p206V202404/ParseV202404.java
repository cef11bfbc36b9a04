/*
 * Decodes the data section of an uplink frame into the VO for its function code, using a byte
 * cursor that runs from a start offset up to an exclusive end offset. The static parse creates one
 * cursor instance and dispatches on the code. Each field reader (uint, num, bcd, dt, cardAddr,
 * cardNo, alarm) calls need() to check the bounds and then advances p, so fields must be read in
 * exactly the order the layout lists them. Afterwards the cursor must stop exactly on end. name
 * and isReport are plain lookups on the code string.
 */
package com.dy.common.mw.protocol.p206V202404;

import com.dy.common.mw.protocol.UpComResVo;
import com.dy.common.mw.protocol.p206V1.FrameV1;
import com.dy.common.mw.protocol.p206V202404.upVos.*;
import com.dy.common.util.DateTime;

/**
 * p206V202404 上行数据（功能码/子码之后、CS之前）解析。多字节数值均高位在前。编码：
 * 时间：6字节BCD，yyMMddHHmmss（20yy年）；
 * IC卡地址：4字节，记为8位大写十六进制，"00000000"为虚拟卡；IC卡编号：8字节BCD，去掉前导0；
 * 累计水量、本次水量：4字节无符号，单位0.01m³；瞬时流量：4字节无符号，单位0.001m³/h；本次时长：2字节无符号，分钟；
 * 报警状态：2字节，每项1位（1报警/开/有效，0正常/关/无效），第1字节bit0~bit7：阀门(水泵)状态、剩余水量、零剩余水量、
 *   年度超量、水表故障、盗水、水表断线、电表故障；第2字节bit0~bit7：零剩余金额、门、用电异常、用电超限、用电低压、
 *   IC卡有效、电池欠压、阀门报警。
 */
public class ParseV202404 {

	private final byte[] bs;
	/**
	 * Shared read position; every reader moves it forward by the number of bytes it consumes.
	 */
	private int p;
	/**
	 * Exclusive bound: bytes at index end and beyond belong to the check byte and are never read.
	 */
	private final int end;

	private ParseV202404(byte[] bs, int from, int end) {
		this.bs = bs;
		this.p = from;
		this.end = end;
	}

	/**
	 * 功能码名称，未知功能码返回null
	 */
	public static String name(String code) {
		return switch (code) {
			case "02" -> "心跳";
			case "8A" -> "登录注册";
			case "81" -> "报警与状态报";
			case "80_5B" -> "工作报";
			case "83" -> "定时报";
			case "84" -> "开阀报";
			case "85" -> "关阀报";
			case "93_A3" -> "关阀结果报";
			case "C2" -> "报警与状态报";
			case "99" -> "清空命令应答";
			case "9601" -> "擦除软件存储区应答";
			case "9602" -> "升级包应答";
			case "9603" -> "升级结果";
			default -> null;
		};
	}

	/**
	 * 命令应答为false，主动上报为true
	 */
	public static boolean isReport(String code) {
		// Only "99" and codes starting with "96" count as replies; every other string, unknown
		// codes included, counts as a report. For example "9602" gives false and "83" gives true.
		return !code.equals("99") && !code.startsWith("96");
	}

	/**
	 * 解析数据得到功能码的VO，数据长度不符或未知功能码时抛出异常
	 */
	public static Object parse(String code, byte[] bs, int from, int end) throws Exception {
		ParseV202404 r = new ParseV202404(bs, from, end);
		Object vo = r.parse(code);
		// Leftover bytes also fail the parse, so a data section longer than the layout is rejected
		// just like a short one; for "02", even one data byte throws.
		if (r.p != end) {
			throw new Exception("数据长度错误");
		}
		return vo;
	}

	private Object parse(String code) throws Exception {
		switch (code) {
			case "02": //心跳：无数据
				return new DataCd02Vo();
			case "8A": //登录注册：无数据
				return new DataCd8AVo();
			case "81": { //时间6+报警状态2
				DataCd81Vo vo = new DataCd81Vo();
				vo.rtuDt = dt();
				alarm(vo);
				return vo;
			}
			case "C2": { //时间6+报警状态2
				DataCdC2Vo vo = new DataCdC2Vo();
				vo.rtuDt = dt();
				alarm(vo);
				return vo;
			}
			case "80_5B": { //时间6+IC卡地址4+IC卡编号8+累计水量4+报警状态2
				DataCd80_5BVo vo = new DataCd80_5BVo();
				vo.rtuDt = dt();
				vo.icCardAddr = cardAddr();
				vo.icCardNo = cardNo();
				vo.totalAmount = num(4, 100);
				alarm(vo);
				return vo;
			}
			case "83": { //时间6+累计水量4+瞬时流量4
				DataCd83Vo vo = new DataCd83Vo();
				vo.rtuDt = dt();
				vo.totalAmount = num(4, 100);
				vo.instantFlow = num(4, 1000);
				return vo;
			}
			case "84": { //开阀时间6+IC卡地址4+IC卡编号8+报警状态2
				DataCd84Vo vo = new DataCd84Vo();
				vo.openDt = dt();
				vo.icCardAddr = cardAddr();
				vo.icCardNo = cardNo();
				alarm(vo);
				return vo;
			}
			case "85": { //开阀时间6+关阀时间6+IC卡地址4+IC卡编号8+本次水量4+本次时长2
				DataCd85Vo vo = new DataCd85Vo();
				vo.startDt = dt();
				vo.endDt = dt();
				vo.icCardAddr = cardAddr();
				vo.icCardNo = cardNo();
				vo.thisAmount = num(4, 100);
				vo.thisTime = (int) uint(2);
				return vo;
			}
			case "93_A3": { //关阀时间6+报警状态2
				DataCd93_A3Vo vo = new DataCd93_A3Vo();
				vo.endDt = dt();
				alarm(vo);
				return vo;
			}
			case "99": //清空命令应答：无数据
				return new UpComResVo();
			case "9601", "9602", "9603": { //结果1：1成功，0失败
				DataCd960XVo vo = new DataCd960XVo();
				// Only the value 1 means success; 0, and any other value such as 2, reads as
				// failure.
				vo.success = uint(1) == 1;
				return vo;
			}
			default:
				throw new Exception("未知功能码" + code);
		}
	}

	private void need(int n) throws Exception {
		// Example: with p=10 and end=14, a 4-byte field passes (10+4 is not above 14), but a
		// 5-byte field throws.
		if (p + n > end) {
			throw new Exception("数据长度错误");
		}
	}

	private long uint(int n) throws Exception {
		need(n);
		long v = 0;
		for (int i = 0; i < n; i++) {
			// Big-endian accumulation; the & 0xFF stops negative bytes from sign-extending. Bytes
			// 00 00 01 2C give 300, and num(4, 100) turns that into 3.0.
			v = (v << 8) | (bs[p++] & 0xFF);
		}
		return v;
	}

	private double num(int n, int scale) throws Exception {
		return uint(n) / (double) scale;
	}

	private String bcd(int n) throws Exception {
		need(n);
		StringBuilder sb = new StringBuilder(n * 2);
		for (int i = 0; i < n; i++, p++) {
			// Each byte gives two digits, high nibble first, so 0x25 becomes "25"; any nibble from
			// A to F is rejected.
			int h = (bs[p] >> 4) & 0x0F, l = bs[p] & 0x0F;
			if (h > 9 || l > 9) {
				throw new Exception("BCD码错误");
			}
			sb.append(h).append(l);
		}
		return sb.toString();
	}

	private String dt() throws Exception {
		String s = bcd(6);
		// The 12 BCD digits are split into six pairs; the first pair becomes the year after a "20"
		// prefix, and the rest become month, day, hour, minute and second.
		s = "20" + s.substring(0, 2) + "-" + s.substring(2, 4) + "-" + s.substring(4, 6) + " "
				+ s.substring(6, 8) + ":" + s.substring(8, 10) + ":" + s.substring(10, 12);
		DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(s);//校验时间
		return s;
	}

	private String cardAddr() throws Exception {
		need(4);
		// The cursor moves first, so the hex text is taken from the four bytes just passed, at
		// p-4.
		p += 4;
		return FrameV1.hex(bs, p - 4, 4);
	}

	private String cardNo() throws Exception {
		// The lookahead (?=.) keeps the last character, so leading zeros are stripped but an
		// all-zero number becomes "0", and "0000000012345678" becomes "12345678".
		return bcd(8).replaceFirst("^0+(?=.)", "");
	}

	private void alarm(AlarmVo a) throws Exception {
		int v = (int) uint(2);
		// The first byte on the wire becomes the high byte of v, so b0 is the first status byte
		// and b1 the second.
		int b0 = v >> 8, b1 = v & 0xFF;
		a.statePump = bit(b0, 0);
		a.alarmWaterRemain = bit(b0, 1);
		a.alarm0WaterRemain = bit(b0, 2);
		a.alarmExceedYear = bit(b0, 3);
		a.alarmWaterMeterFault = bit(b0, 4);
		a.alarmSteal = bit(b0, 5);
		a.alarmWaterMeterBreak = bit(b0, 6);
		a.alarmEleMeterFault = bit(b0, 7);
		a.alarm0MoneyRemain = bit(b1, 0);
		a.alarmDoor = bit(b1, 1);
		a.alarmEleMiss = bit(b1, 2);
		a.alarmEleExceed = bit(b1, 3);
		a.alarmEleLowVolt = bit(b1, 4);
		a.stateIcEnable = bit(b1, 5);
		a.alarmBatteryVolt = bit(b1, 6);
		a.alarmBlockValve = bit(b1, 7);
	}

	private static Byte bit(int b, int i) {
		// Always yields 0 or 1, boxed as a Byte.
		return (byte) ((b >> i) & 1);
	}
}
