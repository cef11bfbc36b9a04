/*
 * Runs the p206V2 protocol end to end with RtuTestClient using control byte 0x82. An unknown
 * address sending 02 gets a tramp row and a 91 downlink, 02 heartbeats are stored only when an
 * alarm or state changes, and reports feed the alarm, on-hour, work, open/close, loss and
 * daily-amount tables. The daily intake amount is built from increases of the meter total across
 * C0, 84 and 83 reports, and one test shifts stored day rows back to check the change of day.
 * Commands go out through /com/send with an explicit protocol, and their results are posted to a
 * local HTTP server.
 */
package com.dy.rtuMw;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * p206V2的各项工作（完整程序）：上线与流浪控制器、02心跳、各上报入库及取水口日用水量、换日、关阀报、远程命令。
 * RTU地址22000000xx，取水口、农户、命令id 2200~2299
 */
public class P206V2JobsTest extends RtuJobsTestBase {

	@Test
	@SuppressWarnings("unchecked")
	void unknownRtuOnLineGetsTrampRowAndClearCommand() throws Exception {
		reset(2200, 2299, "22000000__");
		// Alarm rows of this address are counted by address below, so any rows left from an
		// earlier run are cleared first.
		db.update("DELETE FROM rm_alarm_state_history WHERE rtu_addr='2200000003'");
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x82, "2200000003", "02 0000 02");
			// The unknown RTU's 02 is answered with a 91 downlink on control 0x02.
			assertEquals(down(0x02, "2200000003", "91"), c.readFrame(3000));
			assertTrue(await(() -> count("SELECT COUNT(*) FROM pr_controller_tramp WHERE rtu_addr='2200000003'") == 1));
			//02中的报警与状态照样保存（无取水口）
			assertTrue(await(() -> count("SELECT COUNT(*) FROM rm_alarm_state_history WHERE rtu_addr='2200000003' AND intake_id IS NULL") == 1));
			assertEquals(Map.of("protocol", "p206V2", "protocol_ver", 2, "org_tag", "DY"),
					row("SELECT protocol,protocol_ver,org_tag FROM pr_controller_tramp WHERE rtu_addr='2200000003'"));
			assertEquals("p206V2", inner("LCD0012", "2200000003").get("protocolName"));
			// containsAll is used rather than equality, so other registered protocols in the list
			// do not fail the check.
			assertTrue(((List<String>) inner("LCD0100", "").get("rtuProtocolList")).containsAll(List.of("p206V1（版本1）", "p206V2（版本2）")));
		}
	}

	//02带报警与状态：不变的丢弃，变化的以服务器时间存入（报警状态任务在非流浪判断之外），阀开时虚拟卡置为未用
	@Test
	void heartbeatStoredOnlyWhenAlarmOrStateChanges() throws Exception {
		reset(2200, 2299, "22000000__");
		intake(2202, "2200000002");
		client(2202, "A1B2C3D6", 2200006, 2200007, 2202);
		String hist = "SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=2202";
		try (RtuTestClient c = new RtuTestClient()) {
			step(c, 0x82, "2200000002", "02 0000 02", hist, 1);
			// The identical heartbeat sent again is dropped; the next step's expected count of 2
			// would fail if it had been stored.
			c.send(0x82, "2200000002", "02 0000 02");
			Thread.sleep(500);
			step(c, 0x82, "2200000002", "02 1000 03", hist, 2);//漏损报警（不发钉钉），阀开
			assertTrue(await(() -> count("SELECT COUNT(*) FROM se_virtual_card WHERE id=2203 AND in_use=0 AND no_use_dt IS NOT NULL") == 1));
			// Waits a little longer to show that the virtual-card update caused no extra history
			// row.
			Thread.sleep(300);
			assertEquals(2, count(hist));
		}
		Map<String, Object> last = row("SELECT valve_state,alarm_loss,state_ic_enable,rtu_dt FROM rm_alarm_state_last WHERE intake_id=2202");
		assertEquals(List.of(1, 1, 1), List.of(last.get("valve_state"), last.get("alarm_loss"), last.get("state_ic_enable")));
		// rtu_dt holds server time, so it must lie within 30 seconds of now.
		assertTrue(Duration.between(((java.sql.Timestamp) last.get("rtu_dt")).toLocalDateTime(), LocalDateTime.now()).abs().getSeconds() < 30);
	}

	//81、C0、84、83开阀、83关阀各入其表；取水口日用水量为C0、84、83中累计水量的增加之和（减少记0）
	@Test
	void reportsReachTablesAndIntakeAmountFollowsMeterTotal() throws Exception {
		reset(2200, 2299, "22000000__");
		intake(2201, "2200000001");
		client(2201, "A1B2C3D4", 2200001, 2200002, 2201);
		// Here the IC card field is only the 16-digit hex number, while the virtual card gets an
		// all-zero 8-character prefix.
		String a = "2200000001", card = String.format("%016X", 2200001), vCard = String.format("00000000%016X", 2200002);
		try (RtuTestClient c = new RtuTestClient()) {
			step(c, 0x82, a, "81" + t(1) + "1000 00", "SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=2201", 1);//漏损报警
			step(c, 0x82, a, "C0" + t(2) + n(1.5) + n(100) + "0000 02", "SELECT COUNT(*) FROM rm_intake_amount_day_last WHERE intake_id=2201", 1);
			step(c, 0x82, a, "84" + t(3) + "A1B2C3D4" + card + n(90) + n(102) + "0000 03", "SELECT COUNT(*) FROM se_client_card WHERE id=2201 AND money=90", 1);
			step(c, 0x82, a, "83 01" + vCard + t(4) + n(40) + n(103) + t(4), "SELECT COUNT(*) FROM se_virtual_card WHERE id=2202 AND money=40", 1);
			// A total of 99 is below the previous 103, so this decrease adds 0 to the day amount.
			step(c, 0x82, a, "C0" + t(5) + n(2) + n(99) + "0000 03", "SELECT COUNT(*) FROM rm_intake_amount_day_last WHERE total_amount_last=99 AND intake_id=2201", 1);
			step(c, 0x82, a, "83 00" + vCard + t(4) + t(6) + n(2.5) + n(5) + "000A" + n(101.5) + n(35) + t(6),
					"SELECT COUNT(*) FROM se_virtual_card WHERE id=2202 AND money=35", 1);
		}
		assertEquals(List.of(1, 0, 0, 0), db.queryForList("SELECT alarm_loss FROM rm_alarm_state_history WHERE intake_id=2201 ORDER BY id", Integer.class));
		assertEquals(1, row("SELECT valve_state FROM rm_alarm_state_last WHERE intake_id=2201").get("valve_state"));
		// Both C0 loss values fall on one day, and the single row holds the latest value, 2.0.
		assertEquals(Map.of("loss_amount", 2.0, "n", 1L), row("SELECT MAX(loss_amount) loss_amount,COUNT(*) n FROM rm_loss_day WHERE intake_id=2201"));
		assertEquals(2.0, row("SELECT loss_amount FROM rm_loss_day_last WHERE intake_id=2201").get("loss_amount"));
		assertEquals(Map.of("total_amount", 99.0, "rtu_dt", dt(5)), row("SELECT total_amount,rtu_dt FROM rm_on_hour_report_last WHERE intake_id=2201"));
		// There is one on-hour history row per C0 report.
		assertEquals(2, count("SELECT COUNT(*) FROM rm_on_hour_report_history WHERE intake_id=2201"));
		assertEquals(Map.of("client_id", 2201L, "ic_card_no", "2200001", "remain_money", 90.0, "total_amount", 102.0),
				row("SELECT client_id,ic_card_no,remain_money,total_amount FROM rm_work_report_history WHERE intake_id=2201"));
		Map<String, Object> oc = row("SELECT op_ic_card_no,open_dt,close_dt,cl_this_amount,last_history_id FROM rm_open_close_valve_last WHERE intake_id=2201");
		assertEquals(List.of("2200002", dt(4), dt(6), 2.5), List.of(oc.get("op_ic_card_no"), oc.get("open_dt"), oc.get("close_dt"), oc.get("cl_this_amount")));
		assertEquals(Map.of("open_dt", dt(4), "close_dt", dt(6)), row("SELECT open_dt,close_dt FROM rm_open_close_valve_history WHERE intake_id=2201"));
		//(102-100)+(103-102)+0+(101.5-99)；p206V2不计金额与次数
		Map<String, Object> in = row("SELECT amount,money,times FROM rm_intake_amount_day WHERE intake_id=2201");
		// The amount is a sum of double differences, so it is compared with a tolerance.
		assertEquals(5.5, (Double) in.get("amount"), 1e-9);
		// p206V2 leaves money and times empty in the intake day row, while the client row below
		// gets amount 2.5 and money 5 from the close.
		assertNull(in.get("money"));
		assertNull(in.get("times"));
		assertEquals(5.5, (Double) row("SELECT amount FROM rm_intake_amount_day_last WHERE intake_id=2201").get("amount"), 1e-9);
		Map<String, Object> cl = row("SELECT amount,money,times FROM rm_client_amount_day WHERE client_id=2201");
		assertEquals(List.of(2.5, 5.0), List.of(cl.get("amount"), cl.get("money")));
		assertNull(cl.get("times"));
	}

	//新的一天（最后记录移到前一天）：换了控制器的取水口日用水量从0起；漏损日以收到时间为准，RTU时钟在另一天也不再另起一天
	@Test
	void newDayAfterControllerChangeAndRtuClockDrift() throws Exception {
		reset(2200, 2299, "22000000__");
		intake(2205, "2200000005");
		// A second controller on the same intake, used below as its replacement.
		db.update("INSERT INTO pr_controller(id,rtu_addr,intake_id) VALUES (2206,'2200000006',2205)");
		String loss = "SELECT COUNT(*) FROM rm_loss_day WHERE intake_id=2205", day = "SELECT COUNT(*) FROM rm_intake_amount_day WHERE intake_id=2205";
		try (RtuTestClient c = new RtuTestClient(); RtuTestClient c6 = new RtuTestClient()) {
			step(c, 0x82, "2200000005", "C0" + t(1) + n(1) + n(100) + "0000 02", day, 1);
			// The total goes from 100 to 104, so the day-last amount becomes 4.
			step(c, 0x82, "2200000005", "C0" + t(2) + n(1) + n(104) + "0000 02", "SELECT COUNT(*) FROM rm_intake_amount_day_last WHERE amount=4 AND intake_id=2205", 1);
			// Moving every day row back one day makes the next report the first of a new day.
			for (String table : new String[] {"rm_loss_day", "rm_loss_day_last", "rm_intake_amount_day", "rm_intake_amount_day_last"}) {
				db.update("UPDATE " + table + " SET dt=DATE_SUB(dt, INTERVAL 1 DAY) WHERE intake_id=2205");
			}
			//换了控制器，其时钟快一天
			step(c6, 0x82, "2200000006", "C0" + t(86400) + n(2) + n(10) + "0000 02", "SELECT COUNT(*) FROM rm_intake_amount_day_last WHERE total_amount_last=10 AND intake_id=2205", 1);
			step(c6, 0x82, "2200000006", "C0" + t(86460) + n(3) + n(11) + "0000 02", "SELECT COUNT(*) FROM rm_intake_amount_day_last WHERE total_amount_last=11 AND intake_id=2205", 1);
		}
		java.sql.Date today = java.sql.Date.valueOf(java.time.LocalDate.now());
		// Each table now has yesterday's row and one row for today, so the clock that runs ahead
		// did not open a third day.
		assertEquals(List.of(2, 2), List.of(count(loss), count(day)));
		// The day is today by time of receipt, and the loss is the latest report's value of 3.
		assertEquals(Map.of("dt", today, "loss_amount", 3.0), row("SELECT dt,loss_amount FROM rm_loss_day_last WHERE intake_id=2205"));
		// The new controller's first total, 10, is the starting point, so today's amount is 11 −
		// 10 = 1 rather than a jump from 104.
		assertEquals(1.0, (Double) row("SELECT amount FROM rm_intake_amount_day WHERE intake_id=2205 AND dt=?", today).get("amount"), 1e-9);
	}

	//关阀报：最后记录有开有关、所指历史行无开阀时间时，照常存入
	@Test
	void closeStoredWhenLinkedHistoryHasNoOpenTime() throws Exception {
		reset(2200, 2299, "22000000__");
		intake(2208, "2200000008");
		client(2208, "A1B2C3D8", 2200008, 2200009, 2208);
		String a = "2200000008", vCard = String.format("00000000%016X", 2200009), oc = "SELECT COUNT(*) FROM rm_open_close_valve_history WHERE intake_id=2208";
		try (RtuTestClient c = new RtuTestClient()) {
			step(c, 0x82, a, "83 01" + vCard + t(1) + n(40) + n(100) + t(1), oc, 1);
			step(c, 0x82, a, "83 00" + vCard + t(1) + t(2) + n(1) + n(2) + "000A" + n(101) + n(38) + t(2), oc + " AND close_dt IS NOT NULL", 1);
			// Clearing open_dt leaves the last row pointing at a history row with no open time.
			db.update("UPDATE rm_open_close_valve_history SET open_dt=NULL WHERE intake_id=2208");
			// The next close is then stored as a new history row, which makes 2.
			step(c, 0x82, a, "83 00" + vCard + t(3) + t(4) + n(1) + n(2) + "000A" + n(102) + n(36) + t(4), oc, 2);
		}
		assertEquals(dt(4), row("SELECT close_dt FROM rm_open_close_valve_last WHERE intake_id=2208").get("close_dt"));
	}

	//命令92/93/97/98：下发帧、应答匹配、结果发给web平台并写入命令日志
	@Test
	void outerCommandsReachRtuAndResultsReachWebAndHistory() throws Exception {
		reset(2200, 2299, "22000000__");
		intake(2204, "2200000004");
		List<String> posts = new CopyOnWriteArrayList<>();
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		web.start();
		// url is a bare address here; the JSON built below adds the key itself together with the
		// protocol field.
		String a = "2200000004", url = "http://127.0.0.1:" + web.getAddress().getPort() + "/rtuResult";
		// The columns are: command id, code, extra JSON, expected downlink payload, RTU reply
		// payload, expected result and expected result text.
		String[][] coms = {{"2211", "92", ",\"param\":{\"icCardNo\":\"2200002\"}", "92" + String.format("%016X", 2200002), "92 01", "1", "命令92（远程开阀）执行成功"},
				{"2212", "93", "", "93", "93 00", "0", "命令93（远程关阀）执行失败"},
				{"2213", "97", "", "97", "97 03", "1", "命令97（查询阀门状态）执行成功：阀门开，IC卡功能有效"},
				{"2214", "98", "", "98", "98" + t(1) + n(123.45) + n(1.5), "1",
						"命令98（查询实时水量）执行成功：控制器时钟" + dt(1).toString().substring(0, 19) + "，累计水量123.45m³，本次用水量1.5m³"}};
		try (RtuTestClient c = new RtuTestClient()) {
			// The 02 heartbeat brings the RTU online, and its stored alarm row shows that the
			// server has handled it.
			step(c, 0x82, a, "02 0000 02", "SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=2204", 1);
			for (String[] m : coms) {
				db.update("INSERT INTO rm_command_history(id) VALUES (?)", Long.parseLong(m[0]));
				Map<String, Object> r = send("{\"id\":\"" + m[0] + "\",\"type\":\"outerCommand\",\"code\":\"" + m[1] + "\",\"rtuAddr\":\"" + a
						+ "\",\"protocol\":\"p206V2\",\"rtuResultSendWebUrl\":\"" + url + "\"" + m[2] + "}");
				assertEquals(Boolean.TRUE, r.get("success"), m[1]);
				assertEquals(down(0x02, a, m[3]), c.readFrame(3000), m[1]);
				step(c, 0x82, a, m[4], "SELECT COUNT(*) FROM rm_command_history WHERE result_time IS NOT NULL AND id=?", 1, Long.parseLong(m[0]));
				assertEquals(Map.of("result", Integer.parseInt(m[5]), "result_text", m[6]), row("SELECT result,result_text FROM rm_command_history WHERE id=?", Long.parseLong(m[0])));
				// Each result must reach the local server as a post that names the command id and
				// code.
				assertTrue(await(() -> posts.stream().anyMatch(p -> p.contains("\"commandId\":\"" + m[0] + "\"") && p.contains("\"code\":\"" + m[1] + "\""))), m[1]);
			}
		} finally {
			web.stop(0);
		}
	}
}
