/*
 * End-to-end test of remote RTU upgrade. It registers six controllers and starts a JDK HttpServer
 * that records each state callback and its arrival time. It then posts upgrade tasks to
 * /com/upgradeRtu and plays RTUs with RtuTestClient, answering the erase (1601), package (1602)
 * and CRC check (1603) commands. The four tests run in the order of @Order on one instance. They
 * share the callback lists and the UpgradeUnit config object, which setUp, tearDown and the tests
 * change and restore.
 */
package com.dy.rtuMw;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import com.dy.common.softUpgrade.state.UpgradeRtu;
import com.dy.rtuMw.server.forTcp.RtuStatusDealer;
import com.dy.rtuMw.server.upgrade.UpgradeManager;
import com.dy.rtuMw.server.upgrade.UpgradeUnit;
import com.dy.rtuMw.server.upgrade.UpgradeUnitConfigVo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

/**
 * RTU远程升级：web平台下发升级任务，RTU（手写应答帧）逐步升级，升级状态回调到测试内的web接收端
 */
@SpringBootTest(classes = PipIrrMwRtuApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UpgradeTest {
	/**
	 * These addresses are the ones setUp registers as 550000001 plus i, with ids 5511 to 5516.
	 */
	static final String A1 = "5500000011", A2 = "5500000012", A3 = "5500000013", A4 = "5500000014", A5 = "5500000015", A6 = "5500000016";
	static final HexFormat HEX = HexFormat.of().withUpperCase();
	//600字节，分2包（512+88）
	static final byte[] SOFT = new byte[600];
	//1601：存放地址00010000、覆盖起始地址00020000、有效字节数600、CRC 1234H
	static final String ERASE = "1601" + "00010000" + "00020000" + "00000258" + "1234";

	@Autowired
	TestRestTemplate rest;
	@Autowired
	JdbcTemplate jdbc;
	HttpServer web;
	/**
	 * Copy-on-write lists are used because the HttpServer handler thread appends to them while the
	 * test thread streams over them.
	 */
	final List<Map<String, Object>> posts = new CopyOnWriteArrayList<>();
	final List<Long> postAt = new CopyOnWriteArrayList<>();
	UpgradeUnitConfigVo conf;
	Integer interval, failTry;

	@BeforeAll
	@SuppressWarnings("unchecked")
	void setUp() throws Exception {
		for (int i = 0; i < SOFT.length; i++) {
			// Filling with i*7 truncated to a byte makes the two packages differ, so a wrong
			// offset fails the comparison.
			SOFT[i] = (byte) (i * 7);
		}
		for (int i = 1; i <= 6; i++) {//登记的控制器（不登记会收到清空命令）
			// insert ignore lets setUp run again when the rows remain from an earlier run.
			jdbc.update("insert ignore into pr_intake(id,name) values (?,?)", 5510 + i, "ug" + i);
			jdbc.update("insert ignore into pr_controller(id,rtu_addr,intake_id,operate_dt) values (?,?,?,now())", 5510 + i, "550000001" + i, 5510 + i);
		}
		// Port 0 lets the system choose a free port, which task() reads into callbackWebUrl.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			posts.add(new ObjectMapper().readValue(ex.getRequestBody(), Map.class));
			postAt.add(System.currentTimeMillis());
			// Every request, whatever its path, gets the same success body.
			byte[] bs = "{\"code\":\"0001\",\"msg\":\"成功\",\"success\":true}".getBytes();
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, bs.length);
			ex.getResponseBody().write(bs);
			ex.close();
		});
		web.start();
		conf = UpgradeUnit.confVo;
		// The old values are saved for restoring. The 300 ms interval keeps the tests short, and
		// test 2 checks the spacing against 250 ms.
		interval = conf.notifyStateInterval;
		failTry = conf.failTryTimes;
		conf.notifyStateInterval = 300;
	}

	@AfterAll
	void tearDown() {
		web.stop(0);
		conf.notifyStateInterval = interval;
	}

	Map<String, Object> task(String id, String... rtus) {
		// Wrapped in a HashMap because Map.of is immutable, while test 1 removes rtuAddrList.
		return new HashMap<>(Map.of("id", id, "softFileName", "t.hex", "softStoreAddr", "00010000", "softStartAddr", "00020000",
				"softFileData64", Base64.getEncoder().encodeToString(SOFT), "softBytesCalculate", 600, "softByteSrc16", 0x1234,
				"rtuAddrList", List.of(rtus), "callbackWebUrl", "http://127.0.0.1:" + web.getAddress().getPort() + "/ug"));
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> post(Map<String, Object> task) {
		return rest.postForObject("/com/upgradeRtu", task, Map.class);
	}

	String forceOver() {
		return (String) rest.getForObject("/com/ugForceOver", Map.class).get("msg");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> overall(Map<String, Object> p) {
		return (Map<String, Object>) p.get("ugOverallState");
	}

	@SuppressWarnings("unchecked")
	static Object stateOf(Map<String, Object> p, String rtu) {
		// Optional.get() throws when the RTU is not in ugRtuStateList, which fails the test.
		return ((List<Map<String, Object>>) p.get("ugRtuStateList")).stream().filter(r -> rtu.equals(r.get("rtuAddr"))).findFirst().get().get("state");
	}

	//下行帧（c：01为p206V1，03为p206V202404）
	static String down(int c, String addr, String body) {
		return HEX.formatHex(RtuTestClient.frame(c, addr, body));
	}

	//上线并收到擦除命令
	static void online(RtuTestClient r, int up, String addr, String body) throws Exception {
		r.send(up, addr, body);
		// The downlink control is the low nibble of the uplink one, so 0x81 gives 01 and 0x83
		// gives 03. The first reply to an RTU in the task must be the erase command.
		assertEquals(down(up & 0x0F, addr, ERASE), r.readFrame(5000));
	}

	//应答擦除后收到各包并应答，再收到CRC校验、应答升级结果，最后收到召测码表
	static void finish(RtuTestClient r, int up, String addr, String reply9601, String reply9603) throws Exception {
		r.send(up, addr, reply9601);
		// i=0 sends offset 00000000 with bytes 0 to 511, and i=1 sends offset 00000200 with bytes
		// 512 to 599. The loop stops when i*512 reaches 600.
		for (int i = 0; i * 512 < SOFT.length; i++) {
			String pkg = "1602" + String.format("%08X", i * 512) + HEX.formatHex(SOFT, i * 512, Math.min(SOFT.length, i * 512 + 512));
			assertEquals(down(up & 0x0F, addr, pkg), r.readFrame(5000), "package " + i);
			// 960201 acknowledges each package before the next one is expected.
			r.send(up, addr, "960201");
		}
		assertEquals(down(up & 0x0F, addr, "1603"), r.readFrame(5000));
		r.send(up, addr, reply9603);
		assertEquals(down(up & 0x0F, addr, "1600"), r.readFrame(5000));
	}

	@Test
	@Order(1)
	void refusesAndForcesOver() throws Exception {
		posts.clear();
		assertEquals("当前没有升级任务", forceOver());
		Map<String, Object> noRtu = task("5501", A4);
		noRtu.remove("rtuAddrList");
		assertEquals("设置RTU升级任务时发生异常：升级设备RTU地址必须提供", post(noRtu).get("msg"));
		assertEquals(Boolean.TRUE, post(task("5501", A4)).get("content"));
		assertEquals("设置RTU升级任务时发生异常：当前存在升级任务，请等待当前任务执行完或强制结束当前任务", post(task("5502", A4)).get("msg"));
		assertEquals("停止升级任务成功", forceOver());
		// The sleep spans several 300 ms intervals, so a callback sent after the forced end would
		// already be recorded.
		Thread.sleep(1500);
		assertTrue(posts.isEmpty());//强制结束后不再通知
	}

	@Test
	@Order(2)
	void upgradesTwoRtusAndPostsStates() throws Exception {
		posts.clear();
		postAt.clear();
		assertEquals(Boolean.TRUE, post(task("5503", A1, A2)).get("content"));
		try (RtuTestClient r1 = new RtuTestClient(); RtuTestClient r2 = new RtuTestClient()) {
			// A1 (control 0x81, online "02") and A2 (0x83, "8A") exercise both protocol forms.
			// Later A1 acknowledges erase with a bare "9601" and A2 with "960101".
			online(r1, 0x81, A1, "02");
			online(r2, 0x83, A2, "8A");
			// Waiting until both RTUs count as running is what makes the forced end below get
			// refused.
			assertTrue(RtuTestClient.await(() -> posts.stream().anyMatch(p -> overall(p).get("runningTotal").equals(2)), 5000));
			assertEquals("当前存在升级中的设备，不能结束升级任务", forceOver());
			finish(r1, 0x81, A1, "9601", "960301");
			finish(r2, 0x83, A2, "960101", "960301");
		}
		//全部结束的当次通知后，先通知一次，再多通知notifyTimesAfterOver次，然后停止（结束恰在通知时可能多一次）
		int n = conf.notifyTimesAfterOver;
		assertTrue(RtuTestClient.await(() -> posts.stream().filter(p -> overall(p).get("allOver").equals(true)).count() >= n + 2, 5000));
		Thread.sleep(1500);
		long over = posts.stream().filter(p -> overall(p).get("allOver").equals(true)).count();
		// With n = notifyTimesAfterOver, the expected count is n+2 allOver callbacks, or n+3 when
		// the end falls on a notify.
		assertTrue(over == n + 2 || over == n + 3, "over posts " + over);
		Map<String, Object> last = posts.get(posts.size() - 1);
		assertEquals("5503", last.get("ugTaskId"));
		assertEquals(2, overall(last).get("successTotal"));
		assertEquals(2, stateOf(last, A1));
		assertEquals(2, stateOf(last, A2));
		//按通知间隔发送（单次请求的快慢会使相邻两次到达的间隔有出入，故比较平均间隔）
		assertTrue(postAt.get(postAt.size() - 1) - postAt.get(0) >= (postAt.size() - 1) * 250L, "interval");
	}

	@Test
	@Order(3)
	void failedResultAndNeverOnline() throws Exception {
		posts.clear();
		Integer offWait = conf.rtuOffLineWaitDuration;
		// A 3 s offline wait lets A4, which never connects, be ended inside the 8 s await below.
		conf.rtuOffLineWaitDuration = 3000;
		try {
			assertEquals(Boolean.TRUE, post(task("5504", A3, A4)).get("content"));
			try (RtuTestClient r = new RtuTestClient()) {
				online(r, 0x83, A3, "8A");
				// A3 answers the CRC check with 960300, and the final state asserted for it is 7.
				finish(r, 0x83, A3, "960101", "960300");
			}
			assertTrue(RtuTestClient.await(() -> posts.stream().anyMatch(p -> overall(p).get("allOver").equals(true)), 8000));
			Map<String, Object> p = posts.stream().filter(x -> overall(x).get("allOver").equals(true)).findFirst().get();
			assertEquals(7, stateOf(p, A3));
			assertEquals(5, stateOf(p, A4));
			assertEquals(1, overall(p).get("failOffTotal"));
		} finally {
			conf.rtuOffLineWaitDuration = offWait;
		}
	}

	@Test
	@Order(4)
	void retriesUpToFailTryTimesAndSkipsOpenValve() throws Exception {
		posts.clear();
		// initOption passes the changed config to the manager. The finally block restores the
		// value and calls initOption again.
		conf.failTryTimes = 1;
		UpgradeManager.getInstance().initOption(conf);
		try (RtuTestClient r5 = new RtuTestClient(); RtuTestClient r6 = new RtuTestClient()) {
			// Report with valve byte 03. The task is posted only after RtuStatusDealer shows A6
			// with its valve open.
			r6.send(0x81, A6, "81" + "261217120000" + "0000" + "03");//报警与状态报：阀开
			assertTrue(RtuTestClient.await(() -> RtuStatusDealer.oneStatus(A6) != null
					&& Boolean.TRUE.equals(RtuStatusDealer.oneStatus(A6).valveOpenTrueCloseFalse), 5000));
			assertEquals(Boolean.TRUE, post(task("5505", A5, A6)).get("content"));
			// A6 comes online but must get no erase command; this is checked later by r6.readFrame
			// returning null, state 6 and failOpenTotal 1.
			r6.send(0x81, A6, "02");
			online(r5, 0x81, A5, "02");
			r5.send(0x81, A5, "9601");
			assertTrue(r5.readFrame(5000).contains("1602"));
			// Each uplink that does not answer the step in progress either ends a try or starts a
			// retry. This sequence uses up the single allowed retry, and reTryTimes 1 is asserted
			// below.
			r5.send(0x81, A5, "02");//升级中收到其他上行数据：出错，不下发
			assertNull(r5.readFrame(1000));
			online(r5, 0x81, A5, "02");//再有上行数据：重试，从擦除开始
			r5.send(0x81, A5, "02");
			r5.send(0x81, A5, "02");//重试次数已满：结束
			assertNull(r5.readFrame(1500));
			assertNull(r6.readFrame(100));
			UpgradeRtu u5 = UpgradeManager.getInstance().upgradeRtuInfo(A5), u6 = UpgradeManager.getInstance().upgradeRtuInfo(A6);
			assertTrue(u5.isOver);
			assertEquals(3, u5.state);
			assertEquals(1, u5.reTryTimes);
			assertTrue(u6.isOver);
			assertEquals(6, u6.state);
			assertTrue(RtuTestClient.await(() -> posts.stream().anyMatch(p -> overall(p).get("allOver").equals(true)
					&& overall(p).get("failOpenTotal").equals(1) && overall(p).get("dieOneTotal").equals(1)), 5000));
		} finally {
			conf.failTryTimes = failTry;
			UpgradeManager.getInstance().initOption(conf);
		}
	}
}
