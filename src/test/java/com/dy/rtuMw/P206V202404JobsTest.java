/*
 * Runs the p206V202404 protocol end to end with RtuTestClient using control byte 0x83. A first 8A
 * or 02 from an unknown address creates a tramp-controller row and gets a 99 downlink, while later
 * ones from the same RTU are ignored. Reports then land in the alarm-state, virtual-card, work,
 * timing and open/close tables. Each test calls reset itself with the id range and address pattern
 * before it inserts its intake and client rows.
 */
package com.dy.rtuMw;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * p206V202404的各项工作（完整程序）：上线与流浪控制器（8A、02每个RTU只处理一次）、报警状态与虚拟卡、工作报、定时报、开关阀报（含开阀不匹配的关阀）。
 * RTU地址33000000xx，取水口、农户id 2300~2399
 */
public class P206V202404JobsTest extends RtuJobsTestBase {

	/**
	 * Counts the tramp row only while its find_dt is after 2001, so moving find_dt back to 2000
	 * turns the count to 0 and shows whether a later frame touched the row.
	 */
	static final String TRAMP_DT = "SELECT COUNT(*) FROM pr_controller_tramp WHERE rtu_addr='3300000002' AND find_dt>'2001-01-01'";

	@Test
	@SuppressWarnings("unchecked")
	void onLineFramesHandledOncePerRtu() throws Exception {
		reset(2300, 2399, "33000000__");
		String a = "3300000002";
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x83, a, "8A");
			// An 8A from an unknown address is answered with a 99 downlink on control 0x03.
			assertEquals(down(0x03, a, "99"), c.readFrame(3000));
			c.send(0x83, a, "99");
			assertTrue(await(() -> count(TRAMP_DT) == 1));
			assertEquals(Map.of("protocol", "p206V202404", "protocol_ver", 2404),
					row("SELECT protocol,protocol_ver FROM pr_controller_tramp WHERE rtu_addr=?", a));
			assertEquals("p206V202404", inner("LCD0012", a).get("protocolName"));
			assertEquals(3, ((List<String>) inner("LCD0100", "").get("rtuProtocolList")).size());
			//再来的8A、02不处理（流浪控制器的发现时间不变），其他上报照常处理
			db.update("UPDATE pr_controller_tramp SET find_dt='2000-01-01' WHERE rtu_addr=?", a);
			c.send(0x83, a, "8A");
			c.send(0x83, a, "02");
			// No downlink arrives within one second and the tramp count stays 0, so neither frame
			// was processed again.
			assertNull(c.readFrame(1000));
			assertEquals(0, count(TRAMP_DT));
			// An 81 report is still handled, and it brings the row's find_dt forward again.
			step(c, 0x83, a, "81" + t(1) + "0000", TRAMP_DT, 1);
		}
	}

	//81、C2、80_5B、93_A3存报警状态（门报警存两处，盗水存为漏损）；水泵关时虚拟卡置为未用；80_5B另存工作报
	@Test
	void alarmStateReportsAndVirtualCard() throws Exception {
		reset(2300, 2399, "33000000__");
		intake(2301, "3300000001");
		client(2301, "A1B2C3D5", 2300001, 2300002, 2301);
		String a = "3300000001", hist = "SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=2301";
		String free = "SELECT COUNT(*) FROM se_virtual_card WHERE id=2302 AND in_use=0";
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x83, a, "8A");
			step(c, 0x83, a, "81" + t(1) + "21 82", hist, 1);//水泵开、盗水、门报警、阀门报警
			Map<String, Object> last = row("SELECT valve_state,alarm_loss,alarm_inner_door,alarm_outer_door,alarm_valve,state_ic_enable,alarm_other,rtu_dt "
					+ "FROM rm_alarm_state_last WHERE intake_id=2301");
			// List.copyOf(values()) relies on the row map keeping the SELECT column order.
			assertEquals(List.of(1, 1, 1, 1, 1, 0, 0, dt(1)), List.copyOf(last.values()));
			step(c, 0x83, a, "C2" + t(2) + "0000", free, 1);
			// Marks the card in use again so the next step can show that 805B alone does not free
			// it.
			db.update("UPDATE se_virtual_card SET in_use=1 WHERE id=2302");
			step(c, 0x83, a, "805B" + t(3) + "00000000" + "0000000002300002" + n(50) + "0100", "SELECT COUNT(*) FROM rm_work_report_history WHERE intake_id=2301", 1);
			assertEquals(0, count(free));
			step(c, 0x83, a, "93A3" + t(4) + "0040", free, 1);//关阀时间、电池欠压
		}
		// There is one history row for each of 81, C2, 805B and 93A3.
		assertEquals(4, count(hist));
		assertEquals(Map.of("valve_state", 0, "alarm_battery_volt", 1, "rtu_dt", dt(4)),
				row("SELECT valve_state,alarm_battery_volt,rtu_dt FROM rm_alarm_state_last WHERE intake_id=2301"));
		assertEquals(Map.of("client_id", 2301L, "ic_card_addr", "00000000", "ic_card_no", "2300002", "total_amount", 50.0, "valve_state", 1),
				row("SELECT client_id,ic_card_addr,ic_card_no,total_amount,valve_state FROM rm_work_report_last WHERE intake_id=2301"));
	}

	//83定时报；84开阀、85关阀写同一历史行（84的报警状态以开阀时间为RTU时间）
	@Test
	void timingAndOpenCloseReports() throws Exception {
		reset(2300, 2399, "33000000__");
		intake(2301, "3300000001");
		client(2301, "A1B2C3D5", 2300001, 2300002, 2301);
		String a = "3300000001", card = "A1B2C3D5" + "0000000002300001";
		try (RtuTestClient c = new RtuTestClient()) {
			// 000004D2 is 1234 in hex and is stored as an instant flow of 1.234.
			step(c, 0x83, a, "83" + t(1) + n(51) + "000004D2", "SELECT COUNT(*) FROM rm_timing_report_history WHERE intake_id=2301", 1);
			step(c, 0x83, a, "84" + t(2) + card + "0100", "SELECT COUNT(*) FROM rm_open_close_valve_history WHERE intake_id=2301", 1);
			// The close carries the same open time t(2) as the 84, so it completes that history
			// row instead of adding one.
			step(c, 0x83, a, "85" + t(2) + t(5) + card + n(1.5) + "0005", "SELECT COUNT(*) FROM rm_open_close_valve_history WHERE close_dt IS NOT NULL AND intake_id=2301", 1);
		}
		assertEquals(Map.of("total_amount", 51.0, "instant_flow", 1.234, "rtu_dt", dt(1)),
				row("SELECT total_amount,instant_flow,rtu_dt FROM rm_timing_report_last WHERE intake_id=2301"));
		Map<String, Object> oc = row("SELECT client_id,op_ic_card_no,open_dt,close_dt,cl_open_dt,cl_this_amount,cl_this_time FROM rm_open_close_valve_last WHERE intake_id=2301");
		assertEquals(List.of(2301L, "2300001", dt(2), dt(5), dt(2), 1.5, 5), List.copyOf(oc.values()));
		assertEquals(1, count("SELECT COUNT(*) FROM rm_open_close_valve_history WHERE intake_id=2301"));
		assertEquals(dt(2), row("SELECT rtu_dt FROM rm_alarm_state_last WHERE intake_id=2301").get("rtu_dt"));
	}

	//85关阀所报开阀时间比最后的84开阀新：最后记录也存入关阀，重发的不再入库
	@Test
	void closeAfterOtherOpenFillsLastRowOnce() throws Exception {
		reset(2300, 2399, "33000000__");
		intake(2303, "3300000003");
		client(2303, "A1B2C3D7", 2300003, 2300004, 2303);
		String a = "3300000003", card = "A1B2C3D7" + "0000000002300003", oc = "SELECT COUNT(*) FROM rm_open_close_valve_history WHERE intake_id=2303";
		// This close reports an open at t(3), newer than the 84's t(1), so it cannot close the
		// last row and adds a second one.
		String close = "85" + t(3) + t(5) + card + n(1.5) + "0005";
		try (RtuTestClient c = new RtuTestClient()) {
			step(c, 0x83, a, "84" + t(1) + card + "0100", oc, 1);
			step(c, 0x83, a, close, oc, 2);
			assertEquals(Map.of("close_dt", dt(5), "cl_open_dt", dt(3)), row("SELECT close_dt,cl_open_dt FROM rm_open_close_valve_last WHERE intake_id=2303"));
			// The repeated close must not add a third row; the one-second sleep gives it time to
			// be handled before the count below.
			c.send(0x83, a, close);
			Thread.sleep(1000);
		}
		assertEquals(2, count(oc));
	}
}
