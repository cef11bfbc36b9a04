/*
 * Boots the whole application on a random port and sends it RTU frames through RtuTestClient. It
 * then checks database rows and the HTTP posts the application makes. A JDK HttpServer on a
 * loopback port stands in for both the message receiver and the DingTalk robot, recording each
 * request as path, Token header and body in posts. posts is static and shared by both tests, so
 * each test filters by its own RTU address or intake id. reset gives each test fresh rows keyed by
 * its own id before any frame is sent.
 */
package com.dy.rtuMw;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.msCenter.MsCenterUnit;
import com.sun.net.httpserver.HttpServer;

/**
 * 消息中心（开关阀消息批量推送给登记的接收者）与钉钉报警（经组织的机器人地址，报警按间隔限发，漏损达阈值即发）
 */
@SpringBootTest(classes = PipIrrMwRtuApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class MessageTest {

	//测试内的web平台与钉钉替身，记录[路径, Token头, 内容]
	static final List<String[]> posts = new CopyOnWriteArrayList<>();
	/**
	 * Created and started in a static block, so its port exists before the dynamic property below
	 * is read.
	 */
	static final HttpServer web;
	static {
		try {
			web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			web.createContext("/", ex -> {
				posts.add(new String[] {ex.getRequestURI().toString(), ex.getRequestHeaders().getFirst("Token"),
						new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
				// DingTalk paths get an errcode 0 reply; every other path gets the success
				// envelope.
				byte[] bs = (ex.getRequestURI().getPath().startsWith("/dingtalk") ? "{\"errcode\":0,\"errmsg\":\"ok\"}"
						: "{\"code\":\"0001\",\"msg\":\"成功\",\"success\":true}").getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json");
				ex.sendResponseHeaders(200, bs.length);
				ex.getResponseBody().write(bs);
				ex.close();
			});
			web.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String url(String path) {
		// The port is the one assigned when the server bound to port 0.
		return "http://127.0.0.1:" + web.getAddress().getPort() + path;
	}

	//机构DY的机器人指向测试替身，通用地址保持配置值
	@DynamicPropertySource
	static void props(DynamicPropertyRegistry r) {
		r.add("dingtalk.DY.webhook", () -> url("/dingtalk/robot/send?access_token=t"));
	}

	@Autowired
	TestRestTemplate rest;
	@Autowired
	JdbcTemplate db;

	//删除本测试的行，再建取水口、控制器（非当天操作）、农户及其IC卡（地址AABB4400，卡号4400000+id%100+1）
	void reset(long id, String rtuAddr) {
		// History and last tables are cleared by intake_id, client tables and cards by client_id,
		// tramp controllers by address, and base rows by id. One id therefore serves as intake,
		// controller, client and card.
		for (String t : new String[] {"rm_alarm_state_history", "rm_alarm_state_last", "rm_on_hour_report_history", "rm_on_hour_report_last",
				"rm_loss_day", "rm_loss_day_last", "rm_open_close_valve_history", "rm_open_close_valve_last", "rm_work_report_history",
				"rm_work_report_last", "rm_intake_amount_day", "rm_intake_amount_day_last"}) {
			db.update("DELETE FROM " + t + " WHERE intake_id = ?", id);
		}
		for (String t : new String[] {"rm_client_amount_day", "rm_client_amount_day_last", "se_client_card"}) {
			db.update("DELETE FROM " + t + " WHERE client_id = ?", id);
		}
		db.update("DELETE FROM pr_controller_tramp WHERE rtu_addr = ?", rtuAddr);
		for (String t : new String[] {"pr_controller", "pr_intake", "se_client"}) {
			db.update("DELETE FROM " + t + " WHERE id = ?", id);
		}
		db.update("INSERT INTO pr_intake (id, name) VALUES (?, ?)", id, "取水口" + id);
		db.update("INSERT INTO pr_controller (id, rtu_addr, intake_id, operate_dt) VALUES (?, ?, ?, '2024-01-01 08:00:00')", id, rtuAddr, id);
		db.update("INSERT INTO se_client (id, name, address) VALUES (?, ?, '测试村')", id, "农户" + id);
		// card_num is 4400001 + id % 100. For id 4401 that is 4400002, the icCardNo the message
		// test expects.
		db.update("INSERT INTO se_client_card (id, client_id, card_addr, card_num, money) VALUES (?, ?, 'AABB4400', ?, 100)", id, id, 4400001 + id % 100);
	}

	int count(String sql, Object... args) {
		// Returns one integer, used by the COUNT queries in the await conditions.
		return db.queryForObject(sql, Integer.class, args);
	}

	List<String> ding() {
		// Takes text.content from each DingTalk post body, in arrival order.
		return posts.stream().filter(p -> p[0].startsWith("/dingtalk")).map(p -> JSON.parseObject(p[2]).getJSONObject("text").getString("content")).toList();
	}

	@Test
	void msCenterPostsValveMessagesOnlyWhenOn() throws Exception {
		String addr = "4400000002";
		reset(4401L, addr);
		String card = "AABB4400 0000000000432382";
		try (RtuTestClient rtu = new RtuTestClient()) {
			//配置不启动：登记被丢弃，开阀报的消息不入队
			rest.getForObject("/com/registerMsReceiverWebUrl?msReceiverWebUrl=" + url("/ms"), Map.class);
			rtu.send(0x81, addr, "83 01" + card + "250102100000 00001388 00000000 250102100000");
			// Waiting for the stored open record ensures the report was handled while the centre
			// was still off.
			assertTrue(RtuTestClient.await(() -> count("SELECT COUNT(*) FROM rm_open_close_valve_last WHERE intake_id = 4401") == 1, 5000));

			// confVo is static, so these settings and the start are undone in finally.
			MsCenterUnit.confVo.enable = true;
			MsCenterUnit.confVo.notifyMsInterval = 1000L;
			MsCenterUnit.getInstance().start(o -> {});
			// Registration now succeeds, reported as content true.
			assertEquals(Boolean.TRUE, rest.getForObject("/com/registerMsReceiverWebUrl?msReceiverWebUrl=" + url("/ms"), Map.class).get("content"));
			rtu.send(0x81, addr, "83 00" + card + "250102100000 250102101000 000000FA 00000064 000A 000000FA 00001324 250102101000");
			// Waits up to 8 s, well past the 1 s notify interval, for a post mentioning this
			// address.
			assertTrue(RtuTestClient.await(() -> posts.stream().anyMatch(p -> p[2].contains(addr)), 8000));
		} finally {
			MsCenterUnit.getInstance().stop(null);
			MsCenterUnit.confVo.enable = false;
			MsCenterUnit.confVo.notifyMsInterval = 5000L;
		}
		// Every /ms post must carry the organization tag as its Token header, and each body is a
		// JSON array. Exactly one message for this address, the close, confirms that the earlier
		// open was not queued.
		List<JSONObject> mine = posts.stream().filter(p -> p[0].equals("/ms")).peek(p -> assertEquals(ServerProperties.orgTag, p[1]))
				.flatMap(p -> JSON.parseArray(p[2], JSONObject.class).stream()).filter(m -> addr.equals(m.getString("rtuAddr"))).toList();
		assertEquals(1, mine.size(), mine.toString());
		JSONObject m = mine.get(0);
		assertEquals("关阀", m.getString("name"));
		assertEquals(4401L, m.getLongValue("clientId"));
		assertEquals("农户4401", m.getString("clientName"));
		assertEquals("4400002", m.getString("icCardNo"));
		assertEquals(4401L, m.getLongValue("intakeId"));
	}

	@Test
	void dingTalkAlarmOncePerIntervalAndLossFromThreshold() throws Exception {
		String addr = "4400000003";
		reset(4402L, addr);
		// These are the exact texts the alarm and loss posts must contain, naming the intake row
		// created by reset.
		String alarm = "取水口“取水口4402”产生报警：水表故障报警", loss = "取水口“取水口4402”漏水报警，今日漏损量60.0立方米";
		try (RtuTestClient rtu = new RtuTestClient()) {
			// This first 81 report must produce the water-meter-fault alarm text.
			rtu.send(0x81, addr, "81 250102100000 0800 02");
			assertTrue(RtuTestClient.await(() -> ding().contains(alarm), 5000));
			rtu.send(0x81, addr, "C0 250102100100 00001387 0000 02");
			// The first C0 report is awaited by its hourly history row before the second is sent,
			// keeping the two in order.
			assertTrue(RtuTestClient.await(() -> count("SELECT COUNT(*) FROM rm_on_hour_report_history WHERE intake_id = 4402") == 1, 5000));
			rtu.send(0x81, addr, "C0 250102100200 00001770 0000 02");
			// The second C0 report must produce the loss post reporting 60.0 cubic metres.
			assertTrue(RtuTestClient.await(() -> ding().contains(loss), 5000));
			//间隔内的第二次报警不发送
			rtu.send(0x81, addr, "81 250102100300 0800 02");
			// Four alarm-state history rows mean the repeated 81 report has been handled. The
			// extra second lets any post it caused arrive.
			assertTrue(RtuTestClient.await(() -> count("SELECT COUNT(*) FROM rm_alarm_state_history WHERE intake_id = 4402") == 4, 5000));
			Thread.sleep(1000);
			// Only the first alarm and the loss were posted for this intake.
			assertEquals(List.of(alarm, loss), ding().stream().filter(s -> s.contains("4402")).toList());
			//上次发送已超过间隔，再报警则发送
			db.update("UPDATE rm_alarm_state_last SET send_ms_time = ? WHERE intake_id = 4402",
					System.currentTimeMillis() - (ServerProperties.sendDingDingAlarmMsInterval + 1) * 60000L);
			// send_ms_time was set back by the interval plus one, multiplied by 60000, so the
			// interval is counted in minutes. This alarm is therefore sent again, giving two alarm
			// posts.
			rtu.send(0x81, addr, "81 250102100400 0800 02");
			assertTrue(RtuTestClient.await(() -> ding().stream().filter(alarm::equals).count() == 2, 5000));
		}
	}
}
