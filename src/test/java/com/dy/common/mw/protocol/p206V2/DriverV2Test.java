/*
 * Runs DriverV2 against hand-written frames and checks protocol name and version 2, the alarm and
 * state carried by heartbeat 02, and the loss and total of the C0 report. It also checks the card
 * fields of 84 and that V1-shaped frames are refused. Results unwrap through DataV2, while valve
 * notifications and callbacks are read from DriverTestSupport.
 */
package com.dy.common.mw.protocol.p206V2;

import com.dy.common.mw.protocol.*;
import com.dy.common.mw.protocol.p206V2.upVos.*;
import com.dy.common.softUpgrade.Com1601Vo;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * p206V2驱动与p206V1的不同：协议号2、02带报警状态、C0带累计水量、VO类型、命令帧控制域
 */
class DriverV2Test extends DriverTestSupport {

	final DriverV2 dri = new DriverV2();

	@Override
	protected Driver driver() {
		return dri;
	}

	static Object vo(MidResult r) {
		return ((DataV2) ((MidResultFromRtu) r).data.subData).subData;
	}

	@Test
	void heartbeatAndOnHour() throws Exception {
		valves.clear();
		MidResultFromRtu r = (MidResultFromRtu) parse("68 00 0A 68 82 01 02 03 04 05 02 10 00 01 A4 16")[0];
		assertEquals("p206V2", r.data.protocol);
		assertEquals((short) 2, r.data.protocolVer);
		DataCd02Vo h = (DataCd02Vo) vo(r);
		// The heartbeat's alarm string has only the loss position set, and its state reads valve
		// open.
		assertEquals("000010000000000", h.alarmVo.to1010());
		assertEquals("10", h.stateVo.to1010());

		DataCdC0Vo c = (DataCdC0Vo) vo(parse("68 00 18 68 82 01 02 03 04 05 C0 24 05 06 07 08 09 00 00 01 2C 00 01 E2 40 00 40 00 28 16")[0]);
		assertEquals(3.0, c.lossAmount, 1e-9);
		assertEquals(1234.56, c.totalAmount, 1e-9);
		assertEquals((byte) 1, c.alarmVo.alarmValve);
		// Two notifications: open from the heartbeat, then closed from the C0 report.
		assertEquals(List.of(true, false), valves);

		DataCd84Vo w = (DataCd84Vo) vo(parse("68 00 24 68 82 01 02 03 04 05 84 24 05 06 07 08 09 0A 0B 0C 0D 00 00 00 00 00 00 30 39 "
				+ "00 00 27 10 00 01 E2 40 00 00 01 4E 16")[0]);
		assertEquals("0A0B0C0D", w.cardAddr);
		assertEquals("12345", w.cardNo);
		assertEquals(1234.56, w.totalAmount, 1e-9);
	}

	@Test
	void v1LayoutsRejected() throws Exception {
		// The set includes a C0 frame shorter than the V2 one and a frame that the V1 tests
		// accept. Each must become a MidResultError with a failure callback.
		for (String s : new String[]{"68 00 07 68 82 01 02 03 04 05 02 93 16", "68 00 14 68 82 01 02 03 04 05 C0 24 05 06 07 08 09 00 00 01 2C 00 00 00 C5 16",
				"68 00 07 68 81 01 02 03 04 05 02 92 16"}) {
			calls.clear();
			assertInstanceOf(MidResultError.class, parse(s)[0], s);
			assertEquals(true, calls.get(0)[3]);
		}
		// -1 for the V1 frame and 13 for a V2 frame of the same length.
		assertEquals(-1, dri.frameLength(hex("68 00 07 68 81 01 02 03 04 05 02 92 16")));
		assertEquals(13, dri.frameLength(hex("68 00 07 68 82 01 02 03 04 05 02 93 16")));
		assertEquals(0, new OnLineV2().parse(hex("68 00 07 68 81 01 02 03 04 05 02 92 16")).result);
		assertEquals("p206V2", new OnLineV2().parse(hex("68 00 0A 68 82 01 02 03 04 05 02 10 00 01 A4 16")).protocolName);
	}

	@Test
	void commandAndUpgradeReply() throws Exception {
		Command c = new Command();
		c.id = "1";
		c.rtuAddr = "0102030405";
		c.code = "1601";
		Com1601Vo p = new Com1601Vo();
		p.softStoreAddr = "0800A000";
		p.softStartAddr = "08002000";
		p.totalByte = 1000;
		p.softCrc = 0xABCD;
		c.param = p;
		MidResultToRtu r = (MidResultToRtu) dri.createCommand(false, c)[0];
		// Same parameters as the V1 upgrade test; the expected frame differs from the V1
		// expectation in two bytes.
		assertEquals("68 00 16 68 02 01 02 03 04 05 16 01 08 00 A0 00 08 00 20 00 00 00 03 E8 AB CD 5B 16", r.downBufHex);
		assertEquals("p206V2", r.protocolName);

		calls.clear();
		// As in V1, an upgrade reply returns an empty array and reaches only the callback, whose
		// first object is a DataCd960XVo.
		assertEquals(0, parse("68 00 08 68 82 01 02 03 04 05 96 01 28 16").length);
		assertInstanceOf(DataCd960XVo.class, calls.get(0)[5]);
	}
}
