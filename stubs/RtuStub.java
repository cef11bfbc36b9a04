/*
 * 替身：现场RTU设备（阀门控制器）。连接rtuMw的TCP服务，发上线帧及命令行要求的上报帧，应答下行命令；
 * 帧（68H L 68H C A AFN [子码] 数据 CS 16H）在本类组装，用户数据由各协议的StubProtocol（StubV1、StubV2、StubV202404）编码。
 * 用法：java -cp target/stubs RtuStub <host> <port> <p206V1|p206V2|p206V202404> <rtuAddr 10位十六进制>
 *       [选项=值 ...] [功能码[:名=值,名=值...] ...]
 * 选项：fail=9603,92（这些应答报告失败）、exitAfter=秒（到时退出），其他选项作为各上报帧的缺省值（如valveState=1）。
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulates one RTU over TCP. main splits the arguments into options (name=value) and report
 * codes, merges each code's values over the options, and encodes each report once to fail early.
 * It then connects, starts a daemon reader, and sends the online frame. After that it sends each
 * report one second apart, waiting while upgradeAt holds an upgrade under 60 seconds old. send
 * frames the body as control byte 0x80 plus the protocol nibble, then the address, code and data.
 * A two-byte big-endian body length precedes it and a one-byte sum checksum follows. read cuts
 * frames at 0x68 using length plus 6, and deal checks and answers each one.
 */
public class RtuStub {

	static StubProtocol proto;
	static byte[] addr;
	static OutputStream out;
	static final Map<String, String> options = new HashMap<>();
	//升级中（收到1601/1602的时间，0为未升级）：升级中不发其他帧，收到1603或1600后结束，60秒无升级命令也结束
	static volatile long upgradeAt;

	public static void main(String[] args) throws Exception {
		if (args.length < 4 || !args[3].matches("[0-9A-Fa-f]{10}")) {
			usage("参数不足或RTU地址不是10位十六进制");
		}
		proto = switch (args[2]) {
			case "p206V1" -> new StubV1();
			case "p206V2" -> new StubV2();
			case "p206V202404" -> new StubV202404();
			default -> usage("未知协议" + args[2]);
		};
		addr = hex(args[3]);
		List<String> codes = new ArrayList<>();
		List<Map<String, String>> values = new ArrayList<>();
		for (int i = 4; i < args.length; i++) {
			String a = args[i];
			int eq = a.indexOf('='), co = a.indexOf(':');
			if (eq > 0 && (co < 0 || eq < co)) {
				options.put(a.substring(0, eq), a.substring(eq + 1));
				continue;
			}
			codes.add((co < 0 ? a : a.substring(0, co)).toUpperCase());
			Map<String, String> m = new HashMap<>();
			if (co >= 0) {
				for (String kv : a.substring(co + 1).split(",")) {
					int e = kv.indexOf('=');
					if (e <= 0) {
						usage("值应为 名=值：" + kv);
					}
					m.put(kv.substring(0, e), kv.substring(e + 1));
				}
			}
			values.add(m);
		}
		for (int i = 0; i < codes.size(); i++) {//选项作缺省值，并先编码一次以检查
			Map<String, String> m = new HashMap<>(options);
			m.putAll(values.get(i));
			values.set(i, m);
			try {
				proto.upData(codes.get(i), m);
			} catch (Exception e) {
				usage(codes.get(i) + "：" + e.getMessage());
			}
		}
		if (options.containsKey("exitAfter")) {
			long ms = (long) (Double.parseDouble(options.get("exitAfter")) * 1000);
			Thread t = new Thread(() -> {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException ignored) {
				}
				log("到达exitAfter，退出");
				System.exit(0);
			});
			t.setDaemon(true);
			t.start();
		}
		Socket s = new Socket(args[0], Integer.parseInt(args[1]));
		out = s.getOutputStream();
		log("已连接 " + args[0] + ":" + args[1] + "，协议" + args[2] + "，地址" + args[3].toUpperCase());
		Thread reader = new Thread(() -> read(s));
		reader.setDaemon(true);
		reader.start();
		send(proto.onLineCode(), proto.upData(proto.onLineCode(), options));
		for (int i = 0; i < codes.size(); i++) {
			do {
				Thread.sleep(1000);
			} while (upgradeAt != 0 && System.currentTimeMillis() - upgradeAt < 60000);
			upgradeAt = 0;
			send(codes.get(i), proto.upData(codes.get(i), values.get(i)));
		}
		reader.join();
	}

	static <T> T usage(String msg) {
		System.err.println(msg);
		System.err.println("用法：java -cp target/stubs RtuStub <host> <port> <p206V1|p206V2|p206V202404> <rtuAddr 10位十六进制> "
				+ "[选项=值 ...] [功能码[:名=值,名=值...] ...]\n选项：fail=9603,92  exitAfter=秒；其他选项为各上报帧的缺省值");
		System.exit(1);
		return null;
	}

	//组帧并发送：code为2位（AFN）或4位（AFN+子码，可带下划线如80_5B）十六进制
	static synchronized void send(String code, byte[] data) throws Exception {
		byte[] cd = hex(code.replace("_", ""));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(0x80 | proto.protocolNibble());
		body.write(addr);
		body.write(cd);
		body.write(data);
		byte[] b = body.toByteArray();
		int cs = 0;
		for (byte x : b) {
			cs += x & 0xFF;
		}
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(new byte[]{0x68, (byte) (b.length >> 8), (byte) b.length, 0x68});
		f.write(b);
		f.write(new byte[]{(byte) cs, 0x16});
		out.write(f.toByteArray());
		out.flush();
		log("发送 " + code + "：" + hex(f.toByteArray()));
	}

	//接收下行数据，断帧后逐帧应答
	static void read(Socket s) {
		try {
			InputStream in = s.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
				byte[] bs = buf.toByteArray();
				int p = 0;
				while (p < bs.length) {
					if (bs[p] != 0x68) {
						p++;
						continue;
					}
					if (bs.length - p < 3) {
						break;
					}
					int len = (((bs[p + 1] & 0xFF) << 8) | (bs[p + 2] & 0xFF)) + 6;
					if (bs.length - p < len) {
						break;
					}
					byte[] fr = new byte[len];
					System.arraycopy(bs, p, fr, 0, len);
					p += len;
					deal(fr);
				}
				buf.reset();
				buf.write(bs, p, bs.length - p);
			}
			log("连接已关闭");
		} catch (Exception e) {
			log("接收出错：" + e);
		}
	}

	static void deal(byte[] fr) throws Exception {
		int cs = 0;
		for (int i = 4; i < fr.length - 2; i++) {
			cs += fr[i] & 0xFF;
		}
		if (fr.length < 13 || fr[3] != 0x68 || fr[fr.length - 1] != 0x16 || (byte) cs != fr[fr.length - 2]) {
			log("接收（帧错误）：" + hex(fr));
			return;
		}
		int afn = fr[10] & 0xFF, from = 11;
		String code = String.format("%02X", afn);
		if (afn == 0x16 && fr.length >= 14) {
			code += String.format("%02X", fr[11]);
			from = 12;
		}
		log("接收 " + code + "：" + hex(fr));
		if (code.equals("1601") || code.equals("1602")) {
			upgradeAt = System.currentTimeMillis();
		}
		String reply = proto.replyCode(code);
		if (reply != null) {
			byte[] data = new byte[fr.length - 2 - from];
			System.arraycopy(fr, from, data, 0, data.length);
			send(reply, proto.replyData(code, data, options));
		}
		if (code.equals("1603") || code.equals("1600")) {
			upgradeAt = 0;
		}
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String hex(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bs) {
			sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", x));
		}
		return sb.toString();
	}

	static void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
	}
}
