/*
 * 替身：p206V1协议RTU（IC卡阀门控制器）的用户数据编码，供RtuStub模拟该协议的RTU；独立编码，不调用项目中的类。
 */
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * p206V1：多字节数值高位在前；时间6字节BCD yyMMddHHmmss；IC卡地址4字节；IC卡编号8字节无符号二进制；
 * 水量、金额4字节（0.01m³、0.01元）；时长2字节（分钟）；报警2字节，ALARMS依次为第1字节bit0~bit7、第2字节bit0~bit6；
 * 状态1字节：bit0阀门（valveState），bit1 IC卡有效（stateIcEnable）；结果1字节：1成功，0失败。
 * 上行：02：无数据（给出rtuDt时带时间6）；81：rtuDt+报警+状态；83：类型1（open=1开阀，0关阀）+开阀报或关阀报数据；
 * 84：rtuDt+卡地址+卡号+remainMoney+totalAmount+报警+状态；C0：rtuDt+lossAmount+报警+状态。
 * 应答：91→91无数据；92、93→结果；97→状态；98→时间+累计水量+本次水量；1601→9601无数据；1602、1603→9602、9603结果；1600不应答。
 */
public class StubV1 implements StubProtocol {

	/**
	 * Encodes p206V1 user data for RtuStub. upData builds each report from name=value strings with
	 * defaults, and put writes every value big-endian. replyData builds the answers. valveOpen
	 * ties the two together: a successful 92 sets it, a successful 93 clears it, and 97 reports
	 * it. A fail option that lists a reply code makes the 92, 93, 1602 and 1603 answers carry
	 * result 0.
	 */
	static final String[] ALARMS = {"alarmRemainWater", "alarm0WaterRemain", "alarmExceedYear", "alarmWaterMeterFault",
			"alarmLoss", "alarmWaterMeterBreak", "alarmEleMeterFault", "alarm0MoneyRemain", "alarmInnerDoor", "alarmOuterDoor",
			"alarmEleMiss", "alarmEleExceed", "alarmEleLowVolt", "alarmBatteryVolt", "alarmValve"};

	//阀门状态，远程开关阀成功后改变，97应答用
	volatile boolean valveOpen;

	public int protocolNibble() {
		return 1;
	}

	public String onLineCode() {
		return "02";
	}

	public byte[] upData(String code, Map<String, String> v) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		switch (code) {
			case "02" -> {
				if (v.containsKey("rtuDt")) {
					dt(o, v, "rtuDt", 0);
				}
			}
			case "81" -> {
				dt(o, v, "rtuDt", 0);
				alarmState(o, v, "0");
			}
			case "83" -> {
				String open = v.getOrDefault("open", "1");
				o.write(open.equals("1") ? 1 : 0);
				card(o, v);
				if (open.equals("1")) {
					dt(o, v, "openDt", 0);
					amount(o, v, "remainMoney", "100");
					amount(o, v, "totalAmount", "0");
				} else {
					int min = Integer.parseInt(v.getOrDefault("thisTime", "10"));
					dt(o, v, "openDt", min * 60000L);
					dt(o, v, "closeDt", 0);
					amount(o, v, "thisAmount", "0");
					amount(o, v, "thisMoney", "0");
					put(o, min, 2);
					amount(o, v, "totalAmount", "0");
					amount(o, v, "remainMoney", "100");
				}
				dt(o, v, "rtuDt", 0);
			}
			case "84" -> {
				dt(o, v, "rtuDt", 0);
				card(o, v);
				amount(o, v, "remainMoney", "100");
				amount(o, v, "totalAmount", "0");
				alarmState(o, v, "1");
			}
			case "C0" -> c0(o, v);
			default -> throw new Exception(getClass().getSimpleName() + "不支持上行功能码" + code + "，可用：02 81 83 84 C0");
		}
		return o.toByteArray();
	}

	//C0：rtuDt+lossAmount+报警+状态
	void c0(ByteArrayOutputStream o, Map<String, String> v) throws Exception {
		dt(o, v, "rtuDt", 0);
		amount(o, v, "lossAmount", "0");
		alarmState(o, v, "0");
	}

	public String replyCode(String downCode) {
		return switch (downCode) {
			case "91", "92", "93", "97", "98" -> downCode;
			case "1601", "1602", "1603" -> "96" + downCode.substring(2);
			default -> null;
		};
	}

	public byte[] replyData(String downCode, byte[] downData, Map<String, String> options) throws Exception {
		boolean fail = ("," + options.getOrDefault("fail", "") + ",").contains("," + replyCode(downCode) + ",");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		switch (downCode) {
			case "92", "93" -> {
				o.write(fail ? 0 : 1);
				if (!fail) {
					valveOpen = downCode.equals("92");
				}
			}
			case "97" -> o.write((valveOpen ? 1 : 0) | 2);
			case "98" -> {
				dt(o, Map.of(), "rtuDt", 0);
				amount(o, options, "totalAmount", "0");
				amount(o, options, "thisAmount", "0");
			}
			case "1602", "1603" -> o.write(fail ? 0 : 1);
			default -> {
			}
		}
		return o.toByteArray();
	}

	//时间：值为yyyy-MM-dd HH:mm:ss（或14位数字），默认现在减去before毫秒
	static void dt(ByteArrayOutputStream o, Map<String, String> v, String name, long before) throws Exception {
		String s = v.get(name);
		s = s == null ? new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() - before))
				: s.replaceAll("\\D", "");
		if (s.length() == 14) {
			s = s.substring(2);
		}
		if (s.length() != 12) {
			throw new Exception(name + "应为yyyy-MM-dd HH:mm:ss");
		}
		for (int i = 0; i < 12; i += 2) {
			o.write(((s.charAt(i) - '0') << 4) | (s.charAt(i + 1) - '0'));
		}
	}

	//IC卡地址4字节（icCardAddr，8位十六进制，默认00000000虚拟卡）+IC卡编号8字节（icCardNo，十进制，默认1）
	static void card(ByteArrayOutputStream o, Map<String, String> v) throws Exception {
		String addr = v.getOrDefault("icCardAddr", "00000000");
		if (!addr.matches("[0-9A-Fa-f]{8}")) {
			throw new Exception("icCardAddr应为8位十六进制");
		}
		put(o, Long.parseLong(addr, 16), 4);
		put(o, Long.parseUnsignedLong(v.getOrDefault("icCardNo", "1")), 8);
	}

	//水量或金额：4字节，单位0.01
	static void amount(ByteArrayOutputStream o, Map<String, String> v, String name, String def) {
		put(o, Math.round(Double.parseDouble(v.getOrDefault(name, def)) * 100), 4);
	}

	//报警（各项0或1，默认0）+状态（valveState默认valve，stateIcEnable默认1）
	static void alarmState(ByteArrayOutputStream o, Map<String, String> v, String valve) {
		int w = 0;
		for (int i = 0; i < ALARMS.length; i++) {
			if (v.getOrDefault(ALARMS[i], "0").equals("1")) {
				w |= 1 << i;
			}
		}
		o.write(w & 0xFF);
		o.write(w >> 8);
		o.write((v.getOrDefault("valveState", valve).equals("1") ? 1 : 0) | (v.getOrDefault("stateIcEnable", "1").equals("1") ? 2 : 0));
	}

	static void put(ByteArrayOutputStream o, long v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			o.write((int) (v >> (8 * i)));
		}
	}
}
