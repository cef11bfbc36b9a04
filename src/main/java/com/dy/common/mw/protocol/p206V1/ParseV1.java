/*
 * Decodes the data part of a p206V1 uplink frame into a value object chosen by function code. Each
 * instance keeps a cursor p, and every reader (uint, dt, cardAddr and the rest) calls need() and
 * then advances it, so fields must be read in wire order. Value objects are built by reflection
 * from voPackage() plus a simple class name, and filled through public fields by name. ParseV2
 * reuses all of this by overriding voPackage and parse, and parseAll finally requires the cursor
 * to land exactly on end.
 */
package com.dy.common.mw.protocol.p206V1;

import com.dy.common.mw.protocol.UpComResVo;
import com.dy.common.util.DateTime;

/**
 * p206V1 上行数据（功能码/子码之后、CS之前）解析，p206V2继承本类（VO取其upVos包中的同名类，只覆盖不同的功能码）。
 * 多字节数值均高位在前。编码：
 * 时间：6字节BCD，yyMMddHHmmss（20yy年）；
 * IC卡地址：4字节，记为8位大写十六进制，"00000000"为虚拟卡；IC卡编号：8字节无符号二进制，记为十进制串；
 * 水量（累计、本次、漏损）：4字节无符号，单位0.01m³；金额（剩余、本次）：4字节无符号，单位0.01元；时长：2字节无符号，分钟；
 * 报警：2字节，每项1位（1报警），第1字节bit0~bit7、第2字节bit0~bit6依次为ALARMS各项，第2字节bit7备用；
 * 状态：1字节，bit0阀门状态（1开0关），bit1 IC卡功能（1有效0无效）；结果：1字节，1成功，0失败。
 */
public class ParseV1 {

	//报警位的顺序，与DataAlarmVo的字段名一致
	static final String[] ALARMS = {"alarmRemainWater", "alarm0WaterRemain", "alarmExceedYear", "alarmWaterMeterFault",
			"alarmLoss", "alarmWaterMeterBreak", "alarmEleMeterFault", "alarm0MoneyRemain", "alarmInnerDoor", "alarmOuterDoor",
			"alarmEleMiss", "alarmEleExceed", "alarmEleLowVolt", "alarmBatteryVolt", "alarmValve"};

	private final byte[] bs;
	/**
	 * Read cursor: it starts at from and only moves forward.
	 */
	private int p;
	/**
	 * Exclusive end, which is the CS index of the frame.
	 */
	private final int end;

	public ParseV1(byte[] bs, int from, int end) {
		this.bs = bs;
		this.p = from;
		this.end = end;
	}

	/**
	 * 功能码名称（V1、V2相同），未知功能码返回null
	 */
	public static String name(String code) {
		return switch (code) {
			case "02" -> "链路检测";
			case "81" -> "报警与状态报";
			case "83" -> "开关阀报";
			case "84" -> "阀开工作报";
			case "C0" -> "整点报";
			case "91" -> "清空命令应答";
			case "92" -> "远程开阀应答";
			case "93" -> "远程关阀应答";
			case "97" -> "查询阀门状态应答";
			case "98" -> "查询实时水量应答";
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
		// Codes starting with 9 are replies, so "9601" and "98" give false while "02", "81" and
		// "C0" give true.
		return !code.startsWith("9");
	}

	/**
	 * 解析数据得到功能码的VO，数据长度不符或未知功能码时抛出异常
	 */
	public Object parseAll(String code) throws Exception {
		Object vo = parse(code);
		// Rejects trailing bytes; data that is too short has already thrown in need().
		if (p != end) {
			throw new Exception("数据长度错误");
		}
		return vo;
	}

	/**
	 * VO所在的包（含末尾的点）
	 */
	protected String voPackage() {
		return "com.dy.common.mw.protocol.p206V1.upVos.";
	}

	protected Object parse(String code) throws Exception {
		Object vo;
		switch (code) {
			case "02": //链路检测：无数据，或时间6
				// With exactly 6 bytes the time is read and validated but discarded; any other
				// non-zero length leaves bytes that parseAll rejects.
				if (end - p == 6) {
					dt();
				}
				return vo("DataCd02Vo");
			case "81": //时间6+报警2+状态1
				vo = vo("DataCd81Vo");
				set(vo, "rtuDt", dt());
				alarmState(vo);
				return vo;
			case "83": //开关阀类型1（1开阀，0关阀）+开阀报或关阀报数据
				// The type byte is 1 for open and 0 for close, and result() throws for any other
				// value.
				return result() ? open() : close();
			case "84": //时间6+IC卡地址4+IC卡编号8+剩余金额4+累计水量4+报警2+状态1
				vo = vo("DataCd84Vo");
				set(vo, "rtuDt", dt());
				set(vo, "cardAddr", cardAddr());
				set(vo, "cardNo", cardNo());
				set(vo, "remainMoney", num());
				set(vo, "totalAmount", num());
				alarmState(vo);
				return vo;
			case "C0": //时间6+当日漏损量4+报警2+状态1
				vo = vo("DataCdC0Vo");
				set(vo, "rtuDt", dt());
				set(vo, "lossAmount", num());
				alarmState(vo);
				return vo;
			case "91": //清空命令应答：无数据
				// Built directly rather than through vo(), so voPackage has no effect on code 91.
				return new UpComResVo();
			case "92", "93", "9602", "9603": //结果1
				vo = vo(code.startsWith("96") ? "DataCd960XVo" : "DataCd" + code + "Vo");
				set(vo, "success", result());
				return vo;
			case "9601": //无数据
				vo = vo("DataCd960XVo");
				set(vo, "success", true);
				return vo;
			case "97": //状态1
				vo = vo("DataCd97Vo");
				set(vo, "success", true);
				set(vo, "stateVo", state());
				return vo;
			case "98": //时间6+累计水量4+本次用水量4
				vo = vo("DataCd98Vo");
				set(vo, "success", true);
				set(vo, "rtuDt", dt());
				set(vo, "totalAmount", num());
				set(vo, "thisAmount", num());
				return vo;
			default:
				throw new Exception("未知功能码" + code);
		}
	}

	//开阀报：IC卡地址4+IC卡编号8+开阀时间6+剩余金额4+累计水量4+时间6
	private Object open() throws Exception {
		Object vo = vo("DataCd83OpenVo");
		set(vo, "icCardAddr", cardAddr());
		set(vo, "icCardNo", cardNo());
		set(vo, "openDt", dt());
		set(vo, "remainMoney", num());
		set(vo, "totalAmount", num());
		set(vo, "rtuDt", dt());
		return vo;
	}

	//关阀报：IC卡地址4+IC卡编号8+开阀时间6+关阀时间6+本次水量4+本次金额4+本次时长2+累计水量4+剩余金额4+时间6
	private Object close() throws Exception {
		Object vo = vo("DataCd83CloseVo");
		set(vo, "icCardAddr", cardAddr());
		set(vo, "icCardNo", cardNo());
		set(vo, "openDt", dt());
		set(vo, "closeDt", dt());
		set(vo, "thisAmount", num());
		set(vo, "thisMoney", num());
		set(vo, "thisTime", (int) uint(2));
		set(vo, "totalAmount", num());
		set(vo, "remainMoney", num());
		set(vo, "rtuDt", dt());
		return vo;
	}

	/**
	 * 新建本协议upVos包中的VO
	 */
	protected Object vo(String simpleName) throws Exception {
		// The class must exist in voPackage() and have a public no-argument constructor, otherwise
		// the reflection exception propagates.
		return Class.forName(voPackage() + simpleName).getDeclaredConstructor().newInstance();
	}

	/**
	 * 给VO的公有字段赋值
	 */
	protected static void set(Object vo, String field, Object v) throws Exception {
		// The field must be public and accept the value's type; for example, close() boxes (int)
		// uint(2) to Integer for thisTime.
		vo.getClass().getField(field).set(vo, v);
	}

	/**
	 * 报警2+状态1，赋给VO的alarmVo、stateVo
	 */
	protected void alarmState(Object vo) throws Exception {
		set(vo, "alarmVo", alarm());
		set(vo, "stateVo", state());
	}

	private void need(int n) throws Exception {
		// For example, p=20, end=22 and need(4) throws before anything is read.
		if (p + n > end) {
			throw new Exception("数据长度错误");
		}
	}

	/**
	 * n字节无符号整数
	 */
	protected long uint(int n) throws Exception {
		need(n);
		long v = 0;
		for (int i = 0; i < n; i++) {
			// Big-endian: the bytes 01 02 give 258.
			v = (v << 8) | (bs[p++] & 0xFF);
		}
		return v;
	}

	/**
	 * 水量或金额4字节无符号，单位0.01（m³、元）
	 */
	protected Double num() throws Exception {
		// For example, 00 00 30 39 is 12345, which gives 123.45.
		return uint(4) / 100.0;
	}

	/**
	 * 结果（或类型）1字节：1成功，0失败
	 */
	protected Boolean result() throws Exception {
		long v = uint(1);
		if (v > 1) {
			throw new Exception("结果或类型字节应为0或1：" + v);
		}
		return v == 1;
	}

	/**
	 * 时间6字节BCD，返回yyyy-MM-dd HH:mm:ss
	 */
	protected String dt() throws Exception {
		need(6);
		// The "20" prefix places every year between 2000 and 2099.
		StringBuilder sb = new StringBuilder("20");
		for (int i = 0; i < 6; i++, p++) {
			int h = (bs[p] >> 4) & 0x0F, l = bs[p] & 0x0F;
			if (h > 9 || l > 9) {
				throw new Exception("BCD码错误");
			}
			// Byte 0 (yy) gets no separator, bytes 1 and 2 get '-', byte 3 gets a space and bytes
			// 4 and 5 get ':', giving yyyy-MM-dd HH:mm:ss.
			sb.append(i == 1 || i == 2 ? "-" : i == 3 ? " " : i > 3 ? ":" : "").append(h).append(l);
		}
		// The return value is unused; the string returned is rebuilt from sb.
		DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(sb.toString());//校验时间
		return sb.toString();
	}

	/**
	 * IC卡地址4字节，返回8位大写十六进制
	 */
	protected String cardAddr() throws Exception {
		need(4);
		// The cursor moves first, so the hex is taken from p-4.
		p += 4;
		return FrameV1.hex(bs, p - 4, 4);
	}

	/**
	 * IC卡编号8字节无符号二进制，返回十进制串
	 */
	protected String cardNo() throws Exception {
		// uint(8) can wrap to a negative long, so it is printed unsigned: eight FF bytes give
		// 18446744073709551615, not -1.
		return Long.toUnsignedString(uint(8));
	}

	/**
	 * 报警2字节，按位得到DataAlarmVo
	 */
	protected Object alarm() throws Exception {
		Object vo = vo("DataAlarmVo");
		// b0 is read before b1: the first byte holds ALARMS 0 to 7 and the second holds 8 to 14,
		// with i%8 selecting the bit; i=9 reads b1 bit 1, alarmOuterDoor.
		int b0 = (int) uint(1), b1 = (int) uint(1);
		for (int i = 0; i < ALARMS.length; i++) {
			set(vo, ALARMS[i], (byte) (((i < 8 ? b0 : b1) >> (i % 8)) & 1));
		}
		return vo;
	}

	/**
	 * 状态1字节，得到DataStateVo
	 */
	protected Object state() throws Exception {
		Object vo = vo("DataStateVo");
		// Only bits 0 and 1 are used; the other bits are ignored.
		int b = (int) uint(1);
		set(vo, "valveState", (byte) (b & 1));
		set(vo, "stateIcEnable", (byte) ((b >> 1) & 1));
		return vo;
	}
}
