/*
 * Registers two fake protocols in ProtocolCache and checks several framework rules: which protocol
 * is picked when a device comes online, and how PrefixedDataAvailableHandleImp combines the frame
 * lengths of all drivers. It also checks how a matched command is written into result data, and
 * how Command and RtuStatus bind to and from JSON with Jackson. FakeDriver answers only
 * frameLength, through the given function. fakeOnLine reports a protocol only when the first byte
 * equals its marker.
 */
package com.dy.common.mw.protocol;

import com.dy.common.mw.protocol.rtuState.RtuStatus;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.function.ToIntFunction;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 协议框架：上线解析分派、断帧规则、命令匹配、JSON绑定
 * 注册的两个假协议只认首字节为0xA1/0xB2/0xC3/0xD4的帧，不影响206帧（首字节0x68）
 */
class ProtocolFrameworkTest {

	static class FakeDriver extends Driver {
		final ToIntFunction<byte[]> len;
		FakeDriver(ToIntFunction<byte[]> len) { this.len = len; }
		public int frameLength(byte[] bs) { return len.applyAsInt(bs); }
		/**
		 * Parsing and command building return null, so this driver serves only frame-length and
		 * lookup checks.
		 */
		public MidResult[] parseData(Boolean lp, String a, byte[] b, String h, DriverParserDataCallback cb, Object... ps) { return null; }
		public MidResult[] createCommand(Boolean lp, Command c) { return null; }
	}

	static OnLine fakeOnLine(byte marker, String name, short ver) {
		return upBuf -> {
			OnLine.OnLineResult rs = new OnLine.OnLineResult();
			// For any other first byte the fresh result keeps its default, which the online test
			// expects to be 0.
			if (upBuf[0] == marker) {
				rs.result = 1;
				rs.rtuAddr = "ADDR" + name;
				rs.protocolName = name;
				rs.protocolVersion = ver;
			}
			return rs;
		};
	}

	@BeforeAll
	static void register() {
		//A：0xA1帧长4；0xC3帧长5；0xD4数据不全
		ProtocolCache.register("fakeA", (short) 1, new FakeDriver(bs -> switch (bs[0]) {
			// fakeA waits with 0 on 0xA1 until four bytes are present, then gives 4.
			case (byte) 0xA1 -> bs.length < 4 ? 0 : 4;
			case (byte) 0xC3 -> 5;
			case (byte) 0xD4 -> 0;
			default -> -1;
		}), fakeOnLine((byte) 0xA1, "fakeA", (short) 1));
		//B：0xB2帧长3；0xC3帧长6；0xD4帧长2
		ProtocolCache.register("fakeB", (short) 2, new FakeDriver(bs -> switch (bs[0]) {
			case (byte) 0xB2 -> 3;
			case (byte) 0xC3 -> 6;
			case (byte) 0xD4 -> 2;
			default -> -1;
		}), fakeOnLine((byte) 0xB2, "fakeB", (short) 2));
	}

	@Test
	void onLineHandlePicksTheRecognisingProtocol() throws Exception {
		// Only fakeB's marker matches 0xB2, so its name, version and address come back with result
		// 1.
		OnLine.OnLineResult rs = new OnLineHandle().parse(new byte[]{(byte) 0xB2, 1, 2});
		assertEquals(1, rs.result);
		assertEquals("fakeB", rs.protocolName);
		assertEquals((short) 2, rs.protocolVersion);
		assertEquals("ADDRfakeB", rs.rtuAddr);

		assertEquals("fakeA", new OnLineHandle().parse(new byte[]{(byte) 0xA1}).protocolName);
		// Neither marker matches 0x55, so no protocol is recognised.
		assertEquals(0, new OnLineHandle().parse(new byte[]{0x55, 1}).result);
	}

	@Test
	void frameLengthRule() {
		// Traces by first byte. 0xC3 gets 5 from fakeA. 0xB2 gets -1 from fakeA and 3 from fakeB.
		// 0xD4 gets 0 from fakeA and 2 from fakeB. 0xA1 with two bytes gets 0 from fakeA and -1
		// from fakeB, so the result is 0; with five bytes fakeA gives 4. 0x55 gets -1 from both.
		PrefixedDataAvailableHandleImp h = new PrefixedDataAvailableHandleImp();
		assertEquals(5, h.frameLength(new byte[]{(byte) 0xC3}), "第一个大于0的驱动胜出");
		assertEquals(3, h.frameLength(new byte[]{(byte) 0xB2}));
		assertEquals(2, h.frameLength(new byte[]{(byte) 0xD4}), "后注册驱动的帧长优先于前者的0");
		assertEquals(0, h.frameLength(new byte[]{(byte) 0xA1, 0}), "数据不全时等待");
		assertEquals(4, h.frameLength(new byte[]{(byte) 0xA1, 0, 0, 0, 9}));
		assertEquals(-1, h.frameLength(new byte[]{0x55, 0, 0, 0}), "都不识别时丢弃一个字节");
		assertEquals(3, ProtocolCache.getDriver("fakeB", (short) 2).frameLength(new byte[]{(byte) 0xB2}));
		// A registered name asked for with another version finds no driver.
		assertNull(ProtocolCache.getDriver("fakeB", (short) 1));
	}

	@Test
	void matchedCommandWritesIntoData() {
		MidResultFromRtu r = new MidResultFromRtu();
		r.data = new Data();
		r.matchedCommand("1234567890", "http://web/comResult");
		assertEquals("1234567890", r.data.getCommandId());
		assertEquals("http://web/comResult", r.data.rtuResultSendWebUrl);
	}

	@Test
	void commandAndStatusJson() throws Exception {
		ObjectMapper om = new ObjectMapper();
		Command c = om.readValue("{\"id\":\"123\",\"type\":\"outerCommand\",\"code\":\"92\",\"rtuAddr\":\"0011223344\","
				+ "\"protocolVersion\":1,\"param\":{\"a\":1},\"attachment\":null}", Command.class);
		// The JSON number 1 binds into the short protocolVersion, and the param object binds as a
		// Map.
		assertEquals((short) 1, c.protocolVersion);
		assertInstanceOf(Map.class, c.param);

		RtuStatus st = new RtuStatus();
		st.upData("02", "链路检测", 15);
		st.valveOpen();
		Command re = new Command().createReturnSuccessCommand("查询一个RTU状态结果", "123", "LCD0012");
		re.setAttachment(st);
		// Reading back into a Map lets the assertions check the JSON as written, not the Java
		// object.
		Map<?, ?> m = om.readValue(om.writeValueAsString(re), Map.class);
		assertEquals("resultCommand", m.get("type"));
		assertEquals(true, m.get("success"));
		assertEquals("123", m.get("id"));
		Map<?, ?> att = (Map<?, ?>) m.get("attachment");
		assertEquals(true, att.get("valveOpenTrueCloseFalse"));
		// lastUpTime must come out as a yyyy-MM-dd HH:mm:ss string.
		assertTrue(((String) att.get("lastUpTime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
