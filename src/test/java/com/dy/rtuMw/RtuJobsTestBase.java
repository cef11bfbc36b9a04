/*
 * Shared base for RTU job tests that run the whole Spring Boot application on a random port. It
 * gives subclasses JDBC helpers that clear and seed intake, controller, client and card rows. It
 * builds the times and values of hand-written frames from one fixed base instant, and sends
 * commands through the /com/send HTTP endpoint. A test calls reset first, then intake and client.
 * It then uses step to push an uplink frame through RtuTestClient and wait until a count query
 * matches and the task pool is idle, and finally reads the results with row or count.
 */
package com.dy.rtuMw;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;

import com.dy.rtuMw.server.rtuData.TaskPool;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * RTU工作测试（完整程序）的共用部分：本测试的数据库行、手写帧中的时间与数值、命令接口
 */
@SpringBootTest(classes = PipIrrMwRtuApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class RtuJobsTestBase {

	@Autowired
	TestRestTemplate rest;
	@Autowired
	JdbcTemplate db;

	/**
	 * Truncated to whole seconds because a frame carries only seconds, so t(sec) and dt(sec)
	 * describe the same instant. For example, with base 10:00:00, t(5) ends in "100005" and dt(5)
	 * is 10:00:05; with nanos kept, dt would not equal the stored value.
	 */
	final LocalDateTime base = LocalDateTime.now().withNano(0);

	/**
	 * 删除id（取水口、农户id）在[from,to]内的行及地址匹配addrLike的流浪控制器
	 */
	void reset(int from, int to, String addrLike) {
		// Tables keyed by their own id are cleared by the id range, so rows outside [from,to] are
		// left alone.
		for (String t : new String[] {"pr_controller", "pr_intake", "se_client", "se_client_card", "se_virtual_card", "rm_command_history"}) {
			db.update("DELETE FROM " + t + " WHERE id BETWEEN ? AND ?", from, to);
		}
		// Report and state tables are cleared by intake_id over the same range, so intake ids and
		// client ids of one subclass must both lie in [from,to].
		for (String t : new String[] {"rm_alarm_state_last", "rm_alarm_state_history", "rm_on_hour_report_last", "rm_on_hour_report_history",
				"rm_timing_report_last", "rm_timing_report_history", "rm_work_report_last", "rm_work_report_history", "rm_open_close_valve_last",
				"rm_open_close_valve_history", "rm_intake_amount_day_last", "rm_intake_amount_day", "rm_loss_day_last", "rm_loss_day"}) {
			db.update("DELETE FROM " + t + " WHERE intake_id BETWEEN ? AND ?", from, to);
		}
		db.update("DELETE FROM rm_client_amount_day_last WHERE client_id BETWEEN ? AND ?", from, to);
		db.update("DELETE FROM rm_client_amount_day WHERE client_id BETWEEN ? AND ?", from, to);
		// Tramp controllers have no id in the range, so they are matched by address with SQL LIKE,
		// for example a pattern ending in "%".
		db.update("DELETE FROM pr_controller_tramp WHERE rtu_addr LIKE ?", addrLike);
	}

	//取水口及其控制器（id同取水口）
	void intake(int id, String rtuAddr) {
		db.update("INSERT INTO pr_intake(id,name) VALUES (?,?)", id, "取水口" + id);
		// The controller reuses the intake id and points intake_id at that same id, so a frame
		// from rtuAddr resolves to intake id.
		db.update("INSERT INTO pr_controller(id,rtu_addr,intake_id) VALUES (?,?,?)", id, rtuAddr, id);
	}

	//农户id，其实体卡（id同农户，余额100）及在取水口intakeId使用中的虚拟卡（id为农户id+1，余额50）
	void client(int id, String cardAddr, long cardNo, long vCardNo, int intakeId) {
		db.update("INSERT INTO se_client(id,name,address) VALUES (?,?,?)", id, "农户" + id, "村" + id);
		db.update("INSERT INTO se_client_card(id,client_id,card_addr,card_num,money) VALUES (?,?,?,?,100)", id, id, cardAddr, cardNo);
		// The virtual card id is id+1, so a client whose id equals `to` leaves its virtual card
		// outside the range that reset deletes.
		db.update("INSERT INTO se_virtual_card(id,client_id,v_card_num,money,intake_id,in_use) VALUES (?,?,?,50,?,1)", id + 1, id, vCardNo, intakeId);
	}

	int count(String sql, Object... args) {
		// queryForObject needs exactly one row, so sql should be a single COUNT query.
		return db.queryForObject(sql, Integer.class, args);
	}

	Map<String, Object> row(String sql, Object... args) {
		// queryForMap fails when the query yields no row or more than one.
		return db.queryForMap(sql, args);
	}

	//条件成立且上行数据已处理完（任务树都已回池），以免读到同一任务中后写的表的旧值
	static boolean await(java.util.function.BooleanSupplier c) throws Exception {
		// The condition alone can already hold while the task tree is still writing later tables,
		// so idle() must also be true. The check is polled every 100 ms for up to 5000 ms, and the
		// method returns false instead of throwing.
		return RtuTestClient.await(() -> c.getAsBoolean() && idle(), 5000);
	}

	static boolean idle() {
		try {
			// Reads TaskPool's private static list "tasks" by reflection. The pool counts as idle
			// when the free list holds as many tasks as TaskPool.totalTasks().
			java.lang.reflect.Field f = TaskPool.class.getDeclaredField("tasks");
			f.setAccessible(true);
			java.util.List<?> free = (java.util.List<?>) f.get(null);
			synchronized (free) {
				return free.size() == TaskPool.totalTasks();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	//发上行帧并等待其处理结果：SQL计数等于n
	void step(RtuTestClient c, int ctrl, String addr, String body, String countSql, int n, Object... args) throws Exception {
		c.send(ctrl, addr, body);
		// On timeout, the error names the frame body and the query so a failed step can be
		// identified.
		if (!await(() -> count(countSql, args) == n)) {
			throw new AssertionError("未处理：" + body + "，" + countSql);
		}
	}

	//帧中时间：base加sec秒，BCD yyMMddHHmmss
	String t(int sec) {
		// The pattern has a two-digit year and gives 12 digits, which are the 6 BCD bytes of the
		// frame time.
		return base.plusSeconds(sec).format(DateTimeFormatter.ofPattern("yyMMddHHmmss"));
	}

	//入库时间（数据库中的值）
	java.sql.Timestamp dt(int sec) {
		return java.sql.Timestamp.valueOf(base.plusSeconds(sec));
	}

	//水量、金额：4字节，单位0.01
	static String n(double v) {
		// Rounds to hundredths and prints 8 hex digits. For example, 12.34 becomes 1234, which
		// gives "000004D2"; values above 42949672.95 give more than 8 digits.
		return String.format("%08X", Math.round(v * 100));
	}

	//下行帧的十六进制
	static String down(int ctrl, String addr, String body) {
		// Uses the same builder as the test client, so the result compares directly with
		// RtuTestClient.readFrame output, which is uppercase with no spaces.
		return HexFormat.of().withUpperCase().formatHex(RtuTestClient.frame(ctrl, addr, body));
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> send(String json) {
		HttpHeaders h = new HttpHeaders();
		h.setContentType(MediaType.APPLICATION_JSON);
		// Returns only the "content" member of the response body.
		return (Map<String, Object>) rest.postForObject("/com/send", new HttpEntity<>(json, h), Map.class).get("content");
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> inner(String code, String param) {
		// code and param go into the JSON text as they are, so they must not contain quotes or
		// backslashes.
		return (Map<String, Object>) send("{\"id\":\"1\",\"type\":\"innerCommand\",\"code\":\"" + code + "\",\"param\":\"" + param + "\"}")
				.get("attachment");
	}
}
