/*
 * 替身：p206V202404协议RTU（测控一体阀门控制器）的用户数据编码，供RtuStub模拟该协议的RTU；独立编码，不调用项目中的类。
 */
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * p206V202404：多字节数值高位在前；时间6字节BCD yyMMddHHmmss；IC卡地址4字节；IC卡编号8字节BCD；
 * 累计水量/本次水量4字节（0.01m³）；瞬时流量4字节（0.001m³/h）；本次时长2字节（分钟）；
 * 报警状态2字节，FLAGS依次为第1字节bit0~bit7、第2字节bit0~bit7。
 * 上行：02、8A无数据；81、C2：rtuDt+报警；80_5B：rtuDt+卡地址+卡号+totalAmount+报警；83：rtuDt+totalAmount+instantFlow；
 * 84：openDt+卡地址+卡号+报警；85：startDt+endDt+卡地址+卡号+thisAmount+thisTime；93_A3：endDt+报警。
 * 应答：99→99无数据；1601/1602/1603→9601/9602/9603，1字节结果（1成功，0失败）；1600不应答。
 */
public class StubV202404 implements StubProtocol {

	static final String[] FLAGS = {"statePump", "alarmWaterRemain", "alarm0WaterRemain", "alarmExceedYear", "alarmWaterMeterFault",
			"alarmSteal", "alarmWaterMeterBreak", "alarmEleMeterFault", "alarm0MoneyRemain", "alarmDoor", "alarmEleMiss",
			"alarmEleExceed", "alarmEleLowVolt", "stateIcEnable", "alarmBatteryVolt", "alarmBlockValve"};

	public int protocolNibble() {
		return 3;
	}

	public String onLineCode() {
		return "8A";
	}

	public byte[] upData(String code, Map<String, String> v) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		switch (code) {
			case "02", "8A" -> {
			}
			case "81", "C2" -> {
				dt(o, v, "rtuDt", 0);
				alarm(o, v, "0");
			}
			case "80_5B" -> {
				dt(o, v, "rtuDt", 0);
				card(o, v);
				num(o, v, "totalAmount", "0", 100, 4);
				alarm(o, v, "1");
			}
			case "83" -> {
				dt(o, v, "rtuDt", 0);
				num(o, v, "totalAmount", "0", 100, 4);
				num(o, v, "instantFlow", "0", 1000, 4);
			}
			case "84" -> {
				dt(o, v, "openDt", 0);
				card(o, v);
				alarm(o, v, "1");
			}
			case "85" -> {
				int min = Integer.parseInt(v.getOrDefault("thisTime", "10"));
				dt(o, v, "startDt", min * 60000L);
				dt(o, v, "endDt", 0);
				card(o, v);
				num(o, v, "thisAmount", "0", 100, 4);
				put(o, min, 2);
			}
			case "93_A3" -> {
				dt(o, v, "endDt", 0);
				alarm(o, v, "0");
			}
			default -> throw new Exception("p206V202404不支持上行功能码" + code + "，可用：02 8A 81 80_5B 83 84 85 93_A3 C2");
		}
		return o.toByteArray();
	}

	public String replyCode(String downCode) {
		return switch (downCode) {
			case "99" -> "99";
			case "1601", "1602", "1603" -> "96" + downCode.substring(2);
			default -> null;
		};
	}

	public byte[] replyData(String downCode, byte[] downData, Map<String, String> options) {
		if (downCode.equals("99")) {
			return new byte[0];
		}
		boolean fail = ("," + options.getOrDefault("fail", "") + ",").contains("," + replyCode(downCode) + ",");
		return new byte[]{(byte) (fail ? 0 : 1)};
	}

	//时间：值为yyyy-MM-dd HH:mm:ss（或14位数字），默认现在减去before毫秒
	static void dt(ByteArrayOutputStream o, Map<String, String> v, String name, long before) throws Exception {
		String s = v.get(name);
		s = s == null ? new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() - before))
				: s.replaceAll("\\D", "").substring(2);
		if (s.length() != 12) {
			throw new Exception(name + "应为yyyy-MM-dd HH:mm:ss");
		}
		bcd(o, s);
	}

	//IC卡地址4字节（8位十六进制，默认00000000虚拟卡）+IC卡编号8字节BCD（默认1）
	static void card(ByteArrayOutputStream o, Map<String, String> v) throws Exception {
		String addr = v.getOrDefault("icCardAddr", "00000000");
		if (!addr.matches("[0-9A-Fa-f]{8}")) {
			throw new Exception("icCardAddr应为8位十六进制");
		}
		put(o, Long.parseLong(addr, 16), 4);
		String no = v.getOrDefault("icCardNo", "1");
		if (!no.matches("\\d{1,16}")) {
			throw new Exception("icCardNo应为1~16位数字");
		}
		bcd(o, "0".repeat(16 - no.length()) + no);
	}

	static void num(ByteArrayOutputStream o, Map<String, String> v, String name, String def, int scale, int n) {
		put(o, Math.round(Double.parseDouble(v.getOrDefault(name, def)) * scale), n);
	}

	//报警状态：每项一位，值为0或1，statePump默认pump
	static void alarm(ByteArrayOutputStream o, Map<String, String> v, String pump) {
		int w = 0;
		for (int i = 0; i < FLAGS.length; i++) {
			if (v.getOrDefault(FLAGS[i], i == 0 ? pump : "0").equals("1")) {
				w |= 1 << i;
			}
		}
		o.write(w & 0xFF);
		o.write(w >> 8);
	}

	static void bcd(ByteArrayOutputStream o, String digits) {
		for (int i = 0; i < digits.length(); i += 2) {
			o.write(((digits.charAt(i) - '0') << 4) | (digits.charAt(i + 1) - '0'));
		}
	}

	static void put(ByteArrayOutputStream o, long v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			o.write((int) (v >> (8 * i)));
		}
	}
}
