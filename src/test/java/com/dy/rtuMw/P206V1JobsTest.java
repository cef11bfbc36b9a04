/*
 * Runs the p206V1 protocol end to end against the live application. Each test opens RtuTestClient
 * sockets that pose as RTUs, writes uplink frames built from a control byte, an address and a hex
 * payload, and then checks downlink frames, inner-command state (LCD0001, LCD0012), the RTU log
 * text and database rows. Outer commands go through send with type outerCommand, and their replies
 * are matched back to rm_command_history rows that the test inserts first. Tests that change
 * static ServerProperties values save them and restore them in finally, because the running
 * application reads those values.
 */
package com.dy.rtuMw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forTcp.TcpSession;
import com.dy.rtuMw.server.forTcp.TcpSessionCache;
import com.sun.net.httpserver.HttpServer;

/**
 * p206V1的各项工作（完整程序）：上线与离线、流浪控制器、无上行断开、只处理部分RTU、低功耗命令缓存、各上报入库、关阀报的补记、远程命令，
 * 及TCP流中的断帧与坏帧。RTU地址11000000xx，取水口、农户、命令id 1100~1199，卡号1100001~1100999
 */
public class P206V1JobsTest extends RtuJobsTestBase {

	@BeforeEach
	void clean() {
		// Runs before every test with this class's id range and address pattern, so each test
		// starts from the same rows.
		reset(1100, 1199, "11000000__");
	}

	@SuppressWarnings("unchecked")
	String log(String a) {
		// Joins all log lines with newlines so that one contains() check can match any line.
		return String.join("\n", (List<String>) rest.getForObject("/com/rtuLogText?rtuAddr=" + a, Map.class).get("content"));
	}

	//LCD0012中RTU状态的一项，尚无状态时为null
	Object state(String a, String key) {
		// Returns null when LCD0012 has no content for the address, which lets await keep polling
		// until the RTU has a state.
		Map<String, Object> s = inner("LCD0012", a);
		return s == null ? null : s.get(key);
	}

	static boolean connected(String a) {
		// isConnect can give null for an address with no session, and Boolean.TRUE.equals treats
		// that as not connected.
		return Boolean.TRUE.equals(TcpSessionCache.isConnect(a));
	}

	Map<String, Object> command(String id, String code, String a, String more) {
		// more is appended as raw JSON before the closing brace, so it must be empty or begin with
		// a comma.
		return send("{\"id\":\"" + id + "\",\"type\":\"outerCommand\",\"code\":\"" + code + "\",\"rtuAddr\":\"" + a + "\"" + more + "}");
	}

	//上线后再断开
	void onLineThenOff(String a) throws Exception {
		// Closing the client drops the socket; waiting for FALSE rather than null proves the
		// session is still known but marked offline.
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x81, a, "02");
			assertTrue(await(() -> connected(a)));
		}
		assertTrue(await(() -> Boolean.FALSE.equals(TcpSessionCache.isConnect(a))));
	}

	@Test
	void onLineShowsStatusAndLogThenOffLine() throws Exception {
		String a = "1100000001";
		intake(1101, a);
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x81, a, "02");
			// lastUpCode "02" shows that the server has processed the uplink, so the checks that
			// follow no longer race it.
			assertTrue(await(() -> "02".equals(state(a, "lastUpCode"))));
			assertEquals(true, inner("LCD0001", "").get(a));
			Map<String, Object> s = inner("LCD0012", a);
			assertEquals(List.of(true, "p206V1", 1), List.of(s.get("isOnLine"), s.get("protocolName"), s.get("protocolVersion")));
			assertTrue(await(() -> log(a).contains("上线数据 02（链路检测）：68 00 07 68 81 11 00 00 00 01 02 95 16")));
		}
		// Polls until the socket close has been seen and LCD0001 reports the address as offline.
		assertTrue(await(() -> Boolean.FALSE.equals(inner("LCD0001", "").get(a))));
		Map<String, Object> s = inner("LCD0012", a);
		assertEquals(false, s.get("isOnLine"));
		assertNotNull(s.get("lastOffLineTime"));
		assertTrue(await(() -> log(a).contains("网络连接关闭")));
	}

	@Test
	void unknownRtuGetsTrampRowAndClearCommandOnce() throws Exception {
		String a = "1100000002";
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x81, a, "02");
			// An address with no controller row is answered with a 91 downlink within 3 seconds.
			assertEquals(down(0x01, a, "91"), c.readFrame(3000));
			c.send(0x81, a, "91");
			assertTrue(await(() -> count("SELECT COUNT(*) FROM pr_controller_tramp WHERE rtu_addr=?", a) == 1));
			assertEquals(Map.of("protocol", "p206V1", "protocol_ver", 1, "org_tag", "DY"),
					row("SELECT protocol,protocol_ver,org_tag FROM pr_controller_tramp WHERE rtu_addr=?", a));
			c.send(0x81, a, "81" + t(1) + "1000 00");
			// Once the tramp row exists, the 81 report gets no downlink; readFrame returning null
			// within 1.5 seconds stands for "nothing sent".
			assertNull(c.readFrame(1500), "已有流浪记录，不再发清空命令");
		}
		assertEquals(1, count("SELECT COUNT(*) FROM pr_controller_tramp WHERE rtu_addr=?", a));
		// The unknown RTU's 81 report leaves no alarm history row.
		assertEquals(0, count("SELECT COUNT(*) FROM rm_alarm_state_history WHERE rtu_addr=?", a));
	}

	//无上行数据超过disconnectedByNoUpDataMinutes（在此把会话的最后上行时刻提前）的RTU被断开，其他RTU不受影响
	@Test
	void silentRtuIsDisconnected() throws Exception {
		String a = "1100000003", b = "1100000004";
		intake(1103, a);
		intake(1104, b);
		try (RtuTestClient ca = new RtuTestClient(); RtuTestClient cb = new RtuTestClient()) {
			ca.send(0x81, a, "02");
			cb.send(0x81, b, "02");
			assertTrue(await(() -> TcpSessionCache.getTcpSession(a) != null && TcpSessionCache.getTcpSession(a).lastUpDataTimeForOnlineCtrl != null
					&& connected(b)));
			TcpSession se = TcpSessionCache.getTcpSession(a);
			// Moves the session's last-upload time back by the configured limit plus 1000, so the
			// next idle check finds it overdue without waiting.
			se.lastUpDataTimeForOnlineCtrl -= ServerProperties.disconnectedByNoUpDataMinutes + 1000;
			assertTrue(await(() -> Boolean.FALSE.equals(state(a, "isOnLine"))));
			// read returning -1 means the server has closed this RTU's socket.
			assertEquals(-1, ca.socket.getInputStream().read());
			assertTrue(connected(b));
			assertTrue(await(() -> log(a).contains("因较长时间未收上行数据，认为设备离线")));
		}
	}

	@Test
	void onlyDealRtusParsesListedRtusOnly() throws Exception {
		String a = "1100000005", b = "1100000006";
		intake(1105, a);
		intake(1106, b);
		// Saved first because the test overwrites these static settings for the whole running
		// application.
		Boolean test = ServerProperties.onlyDealRtusTest;
		String[] rtus = ServerProperties.onlyDealRtus;
		ServerProperties.onlyDealRtusTest = true;
		ServerProperties.onlyDealRtus = new String[] {a};
		try (RtuTestClient ca = new RtuTestClient(); RtuTestClient cb = new RtuTestClient()) {
			// The unlisted RTU b sends the same report first; after a's row appears, another 500
			// ms gives b's frame time to be handled before the check that it left no row.
			cb.send(0x81, b, "81" + t(1) + "1000 00");
			step(ca, 0x81, a, "81" + t(1) + "1000 00", "SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=1105", 1);
			Thread.sleep(500);
			assertEquals(0, count("SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=1106"));
		} finally {
			ServerProperties.onlyDealRtusTest = test;
			ServerProperties.onlyDealRtus = rtus;
		}
	}

	//低功耗：离线RTU的命令也接受，在offLineCacheTimeout内上线时下发，超时的丢弃
	@Test
	void lowPowerCommandSentWhenRtuBackOnLine() throws Exception {
		String a = "1100000007";
		intake(1107, a);
		// The command rows exist beforehand because reply handling fills in their result columns.
		db.update("INSERT INTO rm_command_history(id) VALUES (1107),(1108)");
		Boolean lowPower = ServerProperties.isLowPower;
		Long timeout = ServerProperties.offLineCacheTimeout;
		ServerProperties.isLowPower = true;
		try {
			onLineThenOff(a);
			// With low power on, a command for an offline RTU is still accepted and held until the
			// RTU returns.
			assertEquals(Boolean.TRUE, command("1107", "93", a, "").get("success"));
			try (RtuTestClient c = new RtuTestClient()) {
				c.send(0x81, a, "02");
				// The cached 93 command goes out as soon as the RTU comes back online.
				assertEquals(down(0x01, a, "93"), c.readFrame(3000));
				step(c, 0x81, a, "93 01", "SELECT COUNT(*) FROM rm_command_history WHERE id=1107 AND result=1", 1);
			}
			assertTrue(await(() -> !connected(a)));
			// With a 1000 ms cache timeout and a 2000 ms sleep, command 1108 expires before the
			// RTU reconnects, so no frame arrives.
			ServerProperties.offLineCacheTimeout = 1000L;
			assertEquals(Boolean.TRUE, command("1108", "93", a, "").get("success"));
			Thread.sleep(2000);
			try (RtuTestClient c = new RtuTestClient()) {
				c.send(0x81, a, "02");
				assertNull(c.readFrame(2000));
			}
		} finally {
			ServerProperties.isLowPower = lowPower;
			ServerProperties.offLineCacheTimeout = timeout;
		}
	}

	//81、C0、83开阀、83关阀、84各入其表；83关阀的本次水量、金额计入取水口及农户日用水量；IC卡、虚拟卡余额取报告值
	@Test
	void reportsReachTables() throws Exception {
		// String.format("%016X", 1100001) gives "000000000010C8E1", so the card field is an
		// 8-character prefix plus a 16-digit hex card number; the virtual card uses an all-zero
		// prefix.
		String a = "1100000020", card = "110000AA" + String.format("%016X", 1100001), vCard = "00000000" + String.format("%016X", 1100002);
		intake(1120, a);
		client(1120, "110000AA", 1100001, 1100002, 1120);
		try (RtuTestClient c = new RtuTestClient()) {
			step(c, 0x81, a, "81" + t(1) + "1000 02", "SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=1120", 1);
			step(c, 0x81, a, "C0" + t(2) + n(1.5) + "0000 03", "SELECT COUNT(*) FROM rm_on_hour_report_history WHERE intake_id=1120", 1);
			// The open report carries the card's remaining money of 90, which the card row takes
			// over.
			step(c, 0x81, a, "83 01" + card + t(3) + n(90) + n(100) + t(3), "SELECT COUNT(*) FROM se_client_card WHERE id=1120 AND money=90", 1);
			step(c, 0x81, a, "83 00" + card + t(3) + t(4) + n(2.5) + n(5) + "000F" + n(102.5) + n(80) + t(4),
					"SELECT COUNT(*) FROM se_client_card WHERE id=1120 AND money=80", 1);
			step(c, 0x81, a, "84" + t(5) + vCard + n(40) + n(103) + "0000 03", "SELECT COUNT(*) FROM se_virtual_card WHERE id=1121 AND money=40", 1);
			step(c, 0x81, a, "83 00" + vCard + t(5) + t(6) + n(1.25) + n(2.5) + "000A" + n(103.75) + n(37.5) + t(6),
					"SELECT COUNT(*) FROM se_virtual_card WHERE id=1121 AND money=37.5", 1);
		}
		// Ordered by id, only the first 81 report has the loss alarm set.
		assertEquals(List.of(1, 0, 0), db.queryForList("SELECT alarm_loss FROM rm_alarm_state_history WHERE intake_id=1120 ORDER BY id", Integer.class));
		assertEquals(Map.of("valve_state", 1, "rtu_dt", dt(5)), row("SELECT valve_state,rtu_dt FROM rm_alarm_state_last WHERE intake_id=1120"));
		assertEquals(Map.of("in_use", 0), row("SELECT in_use FROM se_virtual_card WHERE id=1121 AND no_use_dt IS NOT NULL"));
		assertEquals(Map.of("loss_amount", 1.5, "dt_rtu", dt(2)), row("SELECT loss_amount,dt_rtu FROM rm_loss_day_last WHERE intake_id=1120"));
		assertEquals(1.5, row("SELECT loss_amount FROM rm_loss_day WHERE intake_id=1120").get("loss_amount"));
		assertEquals(Map.of("loss_amount", 1.5, "rtu_dt", dt(2)), row("SELECT loss_amount,rtu_dt FROM rm_on_hour_report_last WHERE intake_id=1120"));
		assertEquals(List.of(Map.of("op_ic_card_no", "1100001", "open_dt", dt(3), "close_dt", dt(4), "cl_this_amount", 2.5)),
				db.queryForList("SELECT op_ic_card_no,open_dt,close_dt,cl_this_amount FROM rm_open_close_valve_history WHERE intake_id=1120 AND op_type IS NOT NULL"));
		// Two history rows in total: the one with an open type is the IC card's open and close,
		// and the second has no open type.
		assertEquals(2, count("SELECT COUNT(*) FROM rm_open_close_valve_history WHERE intake_id=1120"));
		assertEquals(Map.of("cl_ic_card_no", "1100002", "close_dt", dt(6)), row("SELECT cl_ic_card_no,close_dt FROM rm_open_close_valve_last WHERE intake_id=1120"));
		for (String sql : new String[] {"SELECT amount,money,times FROM rm_intake_amount_day WHERE intake_id=1120",
				"SELECT amount,money,times FROM rm_intake_amount_day_last WHERE intake_id=1120",
				"SELECT amount,money,times FROM rm_client_amount_day WHERE client_id=1120"}) {
			// The two close reports add up: amount 2.5 + 1.25 = 3.75, money 5 + 2.5 = 7.5, times
			// 2, and the same values hold in the intake day, intake day-last and client day
			// tables.
			assertEquals(Map.of("amount", 3.75, "money", 7.5, "times", 2), row(sql), sql);
		}
		// Taken from the 84 report: the virtual card number, remaining money 40 and total 103.
		assertEquals(Map.of("client_id", 1120L, "ic_card_no", "1100002", "remain_money", 40.0, "total_amount", 103.0),
				row("SELECT client_id,ic_card_no,remain_money,total_amount FROM rm_work_report_history WHERE intake_id=1120"));
	}

	//83关阀：所报开阀不是最后记录中的开阀时，最后记录也存入关阀，重发的不再入库；收到更晚、关阀时间在前一天的，补记入前一天的农户日用水量
	@Test
	void closeReportsFillLastRowAndBackfillEarlierDay() throws Exception {
		String a = "1100000050", card = "110000AA" + String.format("%016X", 1100051), oc = "SELECT COUNT(*) FROM rm_open_close_valve_history WHERE intake_id=1150";
		intake(1150, a);
		client(1150, "110000AA", 1100051, 1100052, 1150);
		String close = "83 00" + card + t(3) + t(4) + n(1) + n(2) + "000A" + n(101) + n(88) + t(4);
		try (RtuTestClient c = new RtuTestClient()) {
			// The open is at t(1) while the close below reports an open at t(3), so the close does
			// not match the last row and a second history row is written.
			step(c, 0x81, a, "83 01" + card + t(1) + n(90) + n(100) + t(1), oc, 1);
			step(c, 0x81, a, close, oc, 2);
			assertEquals(Map.of("close_dt", dt(4), "cl_this_amount", 1.0), row("SELECT close_dt,cl_this_amount FROM rm_open_close_valve_last WHERE intake_id=1150"));
			// Sending the identical close again and waiting one second must leave the count at 2.
			c.send(0x81, a, close);
			Thread.sleep(1000);
			assertEquals(2, count(oc));
			java.sql.Date yesterday = java.sql.Date.valueOf(base.toLocalDate().minusDays(1));
			// Open and close times t(-86400) and t(-86340) lie one day back, one minute apart, so
			// amount 3 and money 6 go to yesterday's client day row.
			step(c, 0x81, a, "83 00" + card + t(-86400) + t(-86340) + n(3) + n(6) + "000A" + n(104) + n(82) + t(6),
					"SELECT COUNT(*) FROM rm_client_amount_day WHERE client_id=1150 AND dt=?", 1, yesterday);
			assertEquals(Map.of("amount", 3.0, "money", 6.0), row("SELECT amount,money FROM rm_client_amount_day WHERE client_id=1150 AND dt=?", yesterday));
		}
		// Today's last row keeps the first close's values of 1 and 2, so the backfill did not
		// touch it.
		assertEquals(Map.of("amount", 1.0, "money", 2.0), row("SELECT amount,money FROM rm_client_amount_day_last WHERE client_id=1150"));
	}

	//同一RTU两条同功能码的命令：两个应答连续到达时各自匹配，不都记到先答复的命令上
	@Test
	void sameCodeCommandsEachGetTheirReply() throws Exception {
		String a = "1100000060";
		intake(1160, a);
		db.update("INSERT INTO rm_command_history(id) VALUES (1161),(1162)");
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x81, a, "02");
			assertTrue(await(() -> connected(a)));
			assertEquals(Boolean.TRUE, command("1161", "97", a, "").get("success"));
			assertEquals(down(0x01, a, "97"), c.readFrame(3000));
			assertEquals(Boolean.TRUE, command("1162", "97", a, "").get("success"));
			assertEquals(down(0x01, a, "97"), c.readFrame(6000));
			// Both replies are written in one write so that they arrive back to back.
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.writeBytes(RtuTestClient.frame(0x81, a, "97 02"));
			o.writeBytes(RtuTestClient.frame(0x81, a, "97 03"));
			c.write(o.toByteArray());
			assertTrue(await(() -> count("SELECT COUNT(*) FROM rm_command_history WHERE result_time IS NOT NULL AND id IN (1161,1162)") == 2));
		}
		// Ordered by id, 1161 gets the first reply (97 02, valve closed) and 1162 gets the second
		// (97 03, valve open).
		assertEquals(List.of("命令97（查询阀门状态）执行成功：阀门关，IC卡功能有效", "命令97（查询阀门状态）执行成功：阀门开，IC卡功能有效"),
				db.queryForList("SELECT result_text FROM rm_command_history WHERE id IN (1161,1162) ORDER BY id", String.class));
	}

	//命令92/93/97/98：下发帧、应答匹配、结果发给web平台并写入命令日志；未上线、离线的RTU得到错误应答
	@Test
	void outerCommandsReachRtuAndResultsReachWebAndHistory() throws Exception {
		String a = "1100000030";
		intake(1130, a);
		// The handler runs on the HTTP server's threads while the test reads the list, hence a
		// concurrent list.
		List<String> posts = new CopyOnWriteArrayList<>();
		// Port 0 lets the system choose a free port, which is read back into url.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the 200 status with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		web.start();
		String url = ",\"rtuResultSendWebUrl\":\"http://127.0.0.1:" + web.getAddress().getPort() + "/rtuResult\"";
		// The columns are: command id, code, extra JSON, expected downlink payload, RTU reply
		// payload, expected result and expected result text.
		String[][] coms = {{"1131", "92", ",\"param\":{\"icCardNo\":\"1100002\"}", "92" + String.format("%016X", 1100002), "92 01", "1", "命令92（远程开阀）执行成功"},
				{"1132", "93", "", "93", "93 00", "0", "命令93（远程关阀）执行失败"},
				{"1133", "97", "", "97", "97 02", "1", "命令97（查询阀门状态）执行成功：阀门关，IC卡功能有效"},
				{"1134", "98", "", "98", "98" + t(1) + n(123.45) + n(1.5), "1",
						"命令98（查询实时水量）执行成功：控制器时钟" + dt(1).toString().substring(0, 19) + "，累计水量123.45m³，本次用水量1.5m³"}};
		try (RtuTestClient c = new RtuTestClient()) {
			c.send(0x81, a, "02");
			assertTrue(await(() -> connected(a)));
			for (String[] m : coms) {
				long id = Long.parseLong(m[0]);
				db.update("INSERT INTO rm_command_history(id) VALUES (?)", id);
				assertEquals(Boolean.TRUE, command(m[0], m[1], a, url + m[2]).get("success"), m[1]);
				assertEquals(down(0x01, a, m[3]), c.readFrame(3000), m[1]);
				step(c, 0x81, a, m[4], "SELECT COUNT(*) FROM rm_command_history WHERE result_time IS NOT NULL AND id=?", 1, id);
				assertEquals(Map.of("result", Integer.parseInt(m[5]), "result_text", m[6]), row("SELECT result,result_text FROM rm_command_history WHERE id=?", id));
				assertTrue(await(() -> posts.stream().anyMatch(p -> p.contains("\"commandId\":\"" + m[0] + "\"") && p.contains("\"code\":\"" + m[1] + "\""))), m[1]);
			}
		} finally {
			web.stop(0);
		}
		assertTrue(await(() -> !connected(a)));
		Map<String, Object> r = command("1135", "92", a, url);
		// After the disconnect the RTU is known but offline; an address never seen gives a
		// different "not online" message.
		assertEquals(List.of(false, "出错，RTU（地址=" + a + "）离线！"), List.of(r.get("success"), r.get("message")));
		r = command("1136", "92", "11000000EE", url);
		assertEquals(List.of(false, "出错，RTU（地址=11000000EE）未上线！"), List.of(r.get("success"), r.get("message")));
	}

	//TCP流：一帧分两次到达、前有杂字节、两帧连在一起都能断出；校验和错与未知功能码只记日志（解析失败），不入库，连接保持
	@Test
	void tcpStreamFramesSplitJoinedAndBroken() throws Exception {
		String a = "1100000040", hist = "SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id=1140";
		intake(1140, a);
		try (RtuTestClient c = new RtuTestClient()) {
			byte[] f = RtuTestClient.frame(0x81, a, "81" + t(1) + "0000 00");
			// Splits the frame after 6 bytes with a 300 ms gap, so the reader must keep the first
			// part and join it to the rest.
			c.write(Arrays.copyOf(f, 6));
			Thread.sleep(300);
			c.write(Arrays.copyOfRange(f, 6, f.length));
			assertTrue(await(() -> count(hist) == 1));
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// Three stray bytes come before two back-to-back frames, and both frames must still be
			// cut out and stored.
			o.writeBytes(new byte[] {0x00, (byte) 0xFF, 0x16});
			o.writeBytes(RtuTestClient.frame(0x81, a, "81" + t(2) + "0000 00"));
			o.writeBytes(RtuTestClient.frame(0x81, a, "81" + t(3) + "0000 00"));
			c.write(o.toByteArray());
			assertTrue(await(() -> count(hist) == 3));
			byte[] bad = RtuTestClient.frame(0x81, a, "81" + t(4) + "0000 00");
			// Bumping the byte before the last breaks the frame's check while its length stays
			// valid.
			bad[bad.length - 2]++;
			c.write(bad);
			byte[] unknown = RtuTestClient.frame(0x81, a, "55 00");
			c.write(unknown);
			// Space-delimited upper-case hex matches how the log prints raw frames.
			HexFormat h = HexFormat.ofDelimiter(" ").withUpperCase();
			assertTrue(await(() -> log(a).contains("上行数据 81（报警与状态报）：" + h.formatHex(bad) + "（解析失败）")
					&& log(a).contains(h.formatHex(unknown) + "（解析失败）")));
			// The connection still works after the bad frames, and the fourth row proves it.
			step(c, 0x81, a, "81" + t(5) + "0000 00", hist, 4);
			// The rejected frame at t(4) is missing from the stored times.
			assertEquals(List.of(dt(1), dt(2), dt(3), dt(5)), db.queryForList("SELECT rtu_dt FROM rm_alarm_state_history WHERE intake_id=1140 ORDER BY rtu_dt",
					java.sql.Timestamp.class));
		}
	}
}
