/*
 * Feeds hex frames through the p206V202404 driver returned by driver() and checks the parsed
 * results, the callback records in calls and the entries in valves. It then checks the
 * frame-length scanner, the separate 8A online parser and command building. Each frame is 68, a
 * two-byte length, 68, a control byte, a five-byte address, the body, a checksum and 16. The
 * length counts the bytes from the control byte to the end of the body.
 */
package com.dy.common.mw.protocol.p206V202404;

import com.dy.common.mw.protocol.*;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd80_5BVo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd81Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd93_A3Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd960XVo;
import com.dy.common.softUpgrade.Com1601Vo;
import com.dy.common.util.ByteUtil;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * p206V202404驱动：带子码的功能码（80_5B、93_A3、960X）、2字节报警状态位、8A上线、断帧与校验、命令帧
 */
class DriverV202404Test extends DriverTestSupport {

	final DriverV202404 dri = new DriverV202404();

	@Override
	protected Driver driver() {
		return dri;
	}

	@Test
	void alarmBitsOf81() throws Exception {
		// After the address the body is 81, the six-byte clock 24 05 06 07 08 09, then the two
		// alarm/state bytes 21 22. The length 0F is these 9 bytes plus the control byte and the
		// five address bytes.
		MidResult[] rs = parse("68 00 0F 68 83 01 02 03 04 05 81 24 05 06 07 08 09 21 22 9D 16");
		MidResultFromRtu r = (MidResultFromRtu) rs[0];
		assertEquals("81", r.upCode);
		assertTrue(r.reportOrResponse_trueOrFalse);
		assertEquals("0102030405", r.data.rtuAddr);
		assertEquals((short) 2404, r.data.protocolVer);
		DataCd81Vo vo = (DataCd81Vo) ((DataV202404) r.data.subData).subData;
		// Each byte is read low bit first, byte one and then byte two, in the order of the list
		// below. 21H sets bits 0 and 5 (statePump, alarmSteal). 22H sets bits 1 and 5 of the
		// second byte, which are positions 9 and 13 of the sixteen (alarmDoor, stateIcEnable).
		assertEquals("2024-05-06 07:08:09", vo.rtuDt);
		//第1字节21H：阀门开、盗水；第2字节22H：门报警、IC卡有效
		assertEquals(List.of(1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0), List.of(vo.statePump.intValue(), vo.alarmWaterRemain.intValue(),
				vo.alarm0WaterRemain.intValue(), vo.alarmExceedYear.intValue(), vo.alarmWaterMeterFault.intValue(), vo.alarmSteal.intValue(),
				vo.alarmWaterMeterBreak.intValue(), vo.alarmEleMeterFault.intValue(), vo.alarm0MoneyRemain.intValue(), vo.alarmDoor.intValue(),
				vo.alarmEleMiss.intValue(), vo.alarmEleExceed.intValue(), vo.alarmEleLowVolt.intValue(), vo.stateIcEnable.intValue(),
				vo.alarmBatteryVolt.intValue(), vo.alarmBlockValve.intValue()));
		// valves holds a single true for this report, matching statePump = 1. The fourth element
		// of the first callback record is false for this good frame and true for every rejected
		// frame in badFramesAndUnknownCode.
		assertEquals(List.of(true), valves);
		assertEquals(false, calls.get(0)[3]);
	}

	@Test
	void subCodedReports() throws Exception {
		// The code 80 followed by the sub-code 5B forms 80_5B. The four bytes 00 00 30 39 are
		// 0x3039 = 12345, which is read as 123.45.
		MidResultFromRtu r = (MidResultFromRtu) parse("68 00 20 68 83 01 02 03 04 05 80 5B 24 05 06 07 08 09 00 00 00 00 "
				+ "00 00 00 00 00 00 12 34 00 00 30 39 00 00 63 16")[0];
		assertEquals("80_5B", r.upCode);
		DataCd80_5BVo w = (DataCd80_5BVo) ((DataV202404) r.data.subData).subData;
		assertEquals("00000000", w.icCardAddr);
		assertEquals("1234", w.icCardNo);
		assertEquals(123.45, w.totalAmount, 1e-9);
		assertEquals((byte) 0, w.statePump);

		// The end time 24 12 31 23 59 58 is followed by the alarm bytes 00 10. With the bit order
		// of the 81 test, 10H in the second byte is position 12, alarmEleLowVolt.
		r = (MidResultFromRtu) parse("68 00 10 68 83 01 02 03 04 05 93 A3 24 12 31 23 59 58 00 10 13 16")[0];
		assertEquals("93_A3", r.upCode);
		assertTrue(r.reportOrResponse_trueOrFalse, "93_A3按上报处理");
		DataCd93_A3Vo c = (DataCd93_A3Vo) ((DataV202404) r.data.subData).subData;
		assertEquals("2024-12-31 23:59:58", c.endDt);
		assertEquals((byte) 1, c.alarmEleLowVolt);
		// Each of the two reports parsed in this test adds one false entry.
		assertEquals(List.of(false, false), valves);
	}

	@Test
	void upgradeReplyOnlyCallsBack() throws Exception {
		// An upgrade reply 96 03 with the status byte 00 yields no MidResult at all. Its only
		// output is a callback record carrying code 9603 and a DataCd960XVo whose success is
		// false.
		MidResult[] rs = parse("68 00 09 68 83 01 02 03 04 05 96 03 00 2B 16");
		assertEquals(0, rs.length);
		assertEquals("9603", calls.get(0)[0]);
		assertEquals(false, calls.get(0)[2]);
		assertFalse(((DataCd960XVo) calls.get(0)[5]).success);
	}

	@Test
	void badFramesAndUnknownCode() throws Exception {
		// Each frame fails for its own reason. 1D is not the 1C this frame carries elsewhere
		// (83+0F+8A = 11C). 17 is not the closing 16. The frame with 55 has a valid checksum
		// (83+0F+55 = E7) but no known code. The frame with 80 has a valid checksum but lacks its
		// sub-code.
		for (String s : new String[]{"68 00 07 68 83 01 02 03 04 05 8A 1D 16", "68 00 07 68 83 01 02 03 04 05 8A 1C 17",
				"68 00 07 68 83 01 02 03 04 05 55 E7 16", "68 00 07 68 83 01 02 03 04 05 80 12 16"}) {
			// calls is cleared per frame, so each bad frame must produce exactly one callback,
			// flagged true in its fourth element.
			calls.clear();
			MidResult[] rs = parse(s);
			assertInstanceOf(MidResultError.class, rs[0], s);
			assertEquals(1, calls.size());
			assertEquals(true, calls.get(0)[3]);
		}
		// After the loop, calls holds only the record of the last frame, the one with 80 and no
		// sub-code.
		assertEquals("80", calls.get(0)[0], "缺少子码时功能码为AFN");
		calls.clear();
		parse("68 00 07 68 83 01 02 03 04 05 55 E7 16");
		assertEquals("55", calls.get(0)[0]);
		// The error record still carries the code and the address taken from the frame.
		assertEquals("0102030405", calls.get(0)[4]);
	}

	@Test
	void frameLength() {
		byte[] two = hex("68 00 07 68 83 01 02 03 04 05 8A 1C 16 68 00 07 68 83 01 02 03 04 05 02 94 16");
		// With two frames back to back, only the first is measured: 13 bytes = 4 head bytes + the
		// 7 counted bytes + checksum + end byte.
		assertEquals(13, dri.frameLength(two));
		// A 3-byte or 12-byte prefix gives 0, which marks an incomplete frame, distinct from the
		// -1 returned below.
		assertEquals(0, dri.frameLength(java.util.Arrays.copyOf(two, 3)));
		assertEquals(0, dri.frameLength(java.util.Arrays.copyOf(two, 12)));
		assertEquals(13, dri.frameLength(java.util.Arrays.copyOfRange(two, 13, 26)));
		// -1 is returned for control byte 81, for a wrong end byte, and for data that does not
		// start with 68.
		assertEquals(-1, dri.frameLength(hex("68 00 07 68 81 01 02 03 04 05 02 92 16")), "p206V1的帧");
		assertEquals(-1, dri.frameLength(hex("68 00 07 68 83 01 02 03 04 05 8A 1C 17")));
		assertEquals(-1, dri.frameLength(hex("16 68")));
	}

	@Test
	void onLine8A() throws Exception {
		OnLineV202404 ol = new OnLineV202404();
		// The online parser returns result 1 with the address and the protocol name and version.
		// It returns 2 for the same frame with a wrong checksum, and 0 for a frame with control
		// byte 81.
		OnLine.OnLineResult rs = ol.parse(hex("68 00 07 68 83 01 02 03 04 05 8A 1C 16"));
		assertEquals(1, rs.result);
		assertEquals("0102030405", rs.rtuAddr);
		assertEquals("p206V202404", rs.protocolName);
		assertEquals((short) 2404, rs.protocolVersion);
		assertEquals(2, ol.parse(hex("68 00 07 68 83 01 02 03 04 05 8A 1D 16")).result);
		assertEquals(0, ol.parse(hex("68 00 07 68 81 01 02 03 04 05 02 92 16")).result);
		// Through the driver, 8A is an ordinary report code.
		assertEquals("8A", ((MidResultFromRtu) parse("68 00 07 68 83 01 02 03 04 05 8A 1C 16")[0]).upCode);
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
		// The expected frame is control 03, the address, 16 01, the store address, the start
		// address, the total 1000 = 00 00 03 E8, and the CRC AB CD. Its length 16H = 22 counts
		// exactly these bytes.
		MidResultToRtu r = (MidResultToRtu) dri.createCommand(true, c)[0];
		assertEquals("68 00 16 68 03 01 02 03 04 05 16 01 08 00 A0 00 08 00 20 00 00 00 03 E8 AB CD 5C 16", r.downBufHex);
		assertFalse(r.hasResponse);
		assertTrue(r.isCachForOffLine);
		assertEquals("123", r.commandId);

		c.code = "99";
		c.param = null;
		// With the first argument false, the 99 command expects a reply. Its checksum AB is the
		// low byte of 03+01+02+03+04+05+99.
		r = (MidResultToRtu) dri.createCommand(false, c)[0];
		assertEquals("68 00 07 68 03 01 02 03 04 05 99 AB 16", ByteUtil.bytes2Hex(r.downBuffer, true));
		assertTrue(r.hasResponse);

		c.code = "92";
		// 92 is refused as a command code, and 1602 fails when its parameter is 0 instead of
		// upgrade data.
		assertInstanceOf(MidResultError.class, dri.createCommand(false, c)[0]);
		c.code = "1602";
		c.param = 0;
		assertInstanceOf(MidResultError.class, dri.createCommand(false, c)[0], "无升级数据");
	}
}
