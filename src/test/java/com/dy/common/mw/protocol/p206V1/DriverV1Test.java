/*
 * Feeds hand-written p206V1 frames through DriverV1. It checks the result types, the decoded
 * report objects, the valve notifications and the callbacks recorded by DriverTestSupport. vo
 * unwraps the report object from the two nested subData levels of a MidResultFromRtu. Further
 * tests cover frame length, online recognition and the command frames built by createCommand.
 */
package com.dy.common.mw.protocol.p206V1;

import com.dy.common.mw.protocol.*;
import com.dy.common.mw.protocol.p206V1.upVos.*;
import com.dy.common.softUpgrade.Com1601Vo;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * p206V1驱动：报警状态位、开关阀报、应答、升级应答、断帧与校验、上线、命令帧
 */
class DriverV1Test extends DriverTestSupport {

	final DriverV1 dri = new DriverV1();

	@Override
	protected Driver driver() {
		return dri;
	}

	static Object vo(MidResult r) {
		// If parse returned another result type, the cast throws and the test fails there.
		return ((DataV1) ((MidResultFromRtu) r).data.subData).subData;
	}

	@Test
	void alarmStateOf81() throws Exception {
		MidResultFromRtu r = (MidResultFromRtu) parse("68 00 10 68 81 01 02 03 04 05 81 24 05 06 07 08 09 11 42 03 AE 16")[0];
		assertEquals("81", r.upCode);
		// The 81 frame is a report, not a reply, so the flag is true.
		assertTrue(r.reportOrResponse_trueOrFalse);
		assertEquals("p206V1", r.data.protocol);
		assertEquals((short) 1, r.data.protocolVer);
		DataCd81Vo vo = (DataCd81Vo) vo(r);
		assertEquals("2024-05-06 07:08:09", vo.rtuDt);
		//11H：剩余水量、漏损；42H：外门、阀门报警；状态03H：阀开、IC卡有效
		DataAlarmVo a = vo.alarmVo;
		// Fifteen flags in DataAlarmVo field order. Only remain water, loss, outer door and valve
		// are 1, matching the bits named above.
		assertEquals(List.of(1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1), List.of(a.alarmRemainWater.intValue(), a.alarm0WaterRemain.intValue(),
				a.alarmExceedYear.intValue(), a.alarmWaterMeterFault.intValue(), a.alarmLoss.intValue(), a.alarmWaterMeterBreak.intValue(),
				a.alarmEleMeterFault.intValue(), a.alarm0MoneyRemain.intValue(), a.alarmInnerDoor.intValue(), a.alarmOuterDoor.intValue(),
				a.alarmEleMiss.intValue(), a.alarmEleExceed.intValue(), a.alarmEleLowVolt.intValue(), a.alarmBatteryVolt.intValue(),
				a.alarmValve.intValue()));
		assertEquals((byte) 1, vo.stateVo.valveState);
		assertEquals((byte) 1, vo.stateVo.stateIcEnable);
		// Exactly one valve notification arrives, and it is open.
		assertEquals(List.of(true), valves);
		// Only the first five callback entries are compared; the object at index 5 is left out.
		assertEquals(List.of("81", "报警与状态报", true, false, "0102030405"), Arrays.asList(calls.get(0)).subList(0, 5));
	}

	@Test
	void openAndCloseReports() throws Exception {
		DataCd83CloseVo c = (DataCd83CloseVo) vo(parse("68 00 38 68 81 01 02 03 04 05 83 00 0A 0B 0C 0D 00 00 00 00 00 00 30 39 "
				+ "24 05 06 07 00 00 24 05 06 08 30 00 00 00 04 D2 00 00 00 64 00 5A 00 01 E2 40 00 00 27 10 24 05 06 08 30 05 A1 16")[0]);
		assertEquals("0A0B0C0D", c.icCardAddr);
		assertEquals("12345", c.icCardNo);
		assertEquals("2024-05-06 07:00:00", c.openDt);
		assertEquals("2024-05-06 08:30:00", c.closeDt);
		// Amounts come back as doubles and are compared with a tolerance of 1e-9.
		assertEquals(12.34, c.thisAmount, 1e-9);
		assertEquals(1.0, c.thisMoney, 1e-9);
		assertEquals(90, c.thisTime);
		assertEquals(1234.56, c.totalAmount, 1e-9);
		assertEquals(100.0, c.remainMoney, 1e-9);
		assertEquals("2024-05-06 08:30:05", c.rtuDt);

		DataCd83OpenVo o = (DataCd83OpenVo) vo(parse("68 00 28 68 81 01 02 03 04 05 83 01 00 00 00 00 00 00 00 00 00 00 00 07 "
				+ "24 05 06 07 00 00 00 00 27 10 00 01 E2 40 24 05 06 07 00 01 E2 16")[0]);
		assertEquals("00000000", o.icCardAddr);
		assertEquals("7", o.icCardNo);
		assertEquals(100.0, o.remainMoney, 1e-9);
		assertEquals(1234.56, o.totalAmount, 1e-9);
		assertEquals("2024-05-06 07:00:01", o.rtuDt);
		// The close report notified closed and the open report notified open, in parse order.
		assertEquals(List.of(false, true), valves);
	}

	@Test
	void replies() throws Exception {
		MidResultFromRtu r = (MidResultFromRtu) parse("68 00 08 68 81 01 02 03 04 05 92 01 23 16")[0];
		// 92 arrives as a reply, so the report flag is false, yet it still yields a valve
		// notification.
		assertFalse(r.reportOrResponse_trueOrFalse);
		assertEquals("92", r.upCode);
		assertTrue(((DataCd92Vo) vo(r)).success);
		assertEquals(List.of(true), valves);

		DataCd98Vo q = (DataCd98Vo) vo(parse("68 00 15 68 81 01 02 03 04 05 98 24 05 06 07 08 09 00 01 E2 40 00 00 00 64 F6 16")[0]);
		assertEquals(1234.56, q.totalAmount, 1e-9);
		assertEquals(1.0, q.thisAmount, 1e-9);
		// comLog must include the total amount in its text.
		assertTrue(q.comLog().contains("1234.56"));

		MidResult[] rs = parse("68 00 09 68 81 01 02 03 04 05 96 03 00 29 16");
		// Calls add up across the three parses. 92 and 98 fill entries 0 and 1, so the upgrade
		// reply sits at index 2, with report flag false and an unsuccessful DataCd960XVo, while
		// the returned array is empty.
		assertEquals(0, rs.length, "升级应答只回调");
		assertEquals("9603", calls.get(2)[0]);
		assertEquals(false, calls.get(2)[2]);
		assertFalse(((DataCd960XVo) calls.get(2)[5]).success);
	}

	@Test
	void badFramesAndUnknownCode() throws Exception {
		for (String s : new String[]{"68 00 07 68 81 01 02 03 04 05 02 93 16", "68 00 07 68 81 01 02 03 04 05 02 92 17",
				"68 00 07 68 81 01 02 03 04 05 55 E5 16", "68 00 08 68 81 01 02 03 04 05 83 02 15 16",
				"68 00 0D 68 81 01 02 03 04 05 84 24 05 06 07 08 09 5B 16"}) {
			calls.clear();
			MidResult[] rs = parse(s);
			// Each rejected frame must give a MidResultError first and exactly one callback marked
			// as a failure.
			assertInstanceOf(MidResultError.class, rs[0], s);
			assertEquals(1, calls.size());
			assertEquals(true, calls.get(0)[3]);
		}
		calls.clear();
		// An unrecognised code still reports its code and the address in the callback data.
		parse("68 00 07 68 81 01 02 03 04 05 55 E5 16");
		assertEquals("55", calls.get(0)[0]);
		assertEquals("0102030405", calls.get(0)[4]);
	}

	@Test
	void frameLength() {
		// Two frames back to back. The first is 13 bytes, so bytes 13 to 27 hold the second,
		// 14-byte frame.
		byte[] two = hex("68 00 07 68 81 01 02 03 04 05 02 92 16 68 00 08 68 81 01 02 03 04 05 92 01 23 16");
		assertEquals(13, dri.frameLength(two));
		// Prefixes of 3 and 12 bytes are incomplete, so 0 asks for more data.
		assertEquals(0, dri.frameLength(Arrays.copyOf(two, 3)));
		assertEquals(0, dri.frameLength(Arrays.copyOf(two, 12)));
		assertEquals(14, dri.frameLength(Arrays.copyOfRange(two, 13, 27)));
		assertEquals(-1, dri.frameLength(hex("68 00 07 68 82 01 02 03 04 05 02 93 16")), "p206V2的帧");
		// A frame whose last byte differs from an otherwise matching valid one is rejected with
		// -1.
		assertEquals(-1, dri.frameLength(hex("68 00 07 68 81 01 02 03 04 05 02 92 17")));
	}

	@Test
	void onLine02() throws Exception {
		OnLineV1 ol = new OnLineV1();
		OnLine.OnLineResult rs = ol.parse(hex("68 00 0D 68 81 01 02 03 04 05 02 24 05 06 07 08 09 D9 16"));
		assertEquals(1, rs.result);
		assertEquals("0102030405", rs.rtuAddr);
		assertEquals("p206V1", rs.protocolName);
		assertEquals((short) 1, rs.protocolVersion);
		// The shorter 02 frame gives result 2, and the frame labelled as p206V2 above gives 0.
		assertEquals(2, ol.parse(hex("68 00 07 68 81 01 02 03 04 05 02 93 16")).result);
		assertEquals(0, ol.parse(hex("68 00 07 68 82 01 02 03 04 05 02 93 16")).result);
		assertInstanceOf(DataCd02Vo.class, vo(parse("68 00 0D 68 81 01 02 03 04 05 02 24 05 06 07 08 09 D9 16")[0]));
	}

	@Test
	void commands() throws Exception {
		Command c = new Command();
		c.id = "123";
		c.rtuAddr = "0102030405";
		c.code = "1601";
		Com1601Vo p = new Com1601Vo();
		p.softStoreAddr = "0800A000";
		p.softStartAddr = "08002000";
		p.totalByte = 1000;
		p.softCrc = 0xABCD;
		c.param = p;
		// With true as the first argument, the upgrade command 1601 expects no response and is
		// cached for offline delivery.
		MidResultToRtu r = (MidResultToRtu) dri.createCommand(true, c)[0];
		assertEquals("68 00 16 68 01 01 02 03 04 05 16 01 08 00 A0 00 08 00 20 00 00 00 03 E8 AB CD 5A 16", r.downBufHex);
		assertFalse(r.hasResponse);
		assertTrue(r.isCachForOffLine);

		c.code = "92";
		c.param = Map.of("icCardNo", "12345");
		// For 92 the param is a Map rather than a VO, and the built frame is compared byte for
		// byte.
		r = (MidResultToRtu) dri.createCommand(false, c)[0];
		assertArrayEquals(hex("68 00 0F 68 01 01 02 03 04 05 92 00 00 00 00 00 00 30 39 0B 16"), r.downBuffer);
		assertTrue(r.hasResponse);
		assertEquals("123", r.commandId);
		// The command id and the command name are copied onto the result.
		assertEquals("远程开阀", r.downCodeName);

		c.code = "91";
		c.param = null;
		assertEquals("68 00 07 68 01 01 02 03 04 05 91 A1 16", ((MidResultToRtu) dri.createCommand(false, c)[0]).downBufHex);
		c.code = "99";
		// An unsupported code gives a MidResultError instead of throwing.
		assertInstanceOf(MidResultError.class, dri.createCommand(false, c)[0]);
	}
}
