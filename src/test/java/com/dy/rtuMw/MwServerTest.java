/*
 * Boots the whole application on a random HTTP port and drives it through its outer interfaces:
 * the /com/send JSON endpoint for inner commands, /com/test, the RTU log endpoints and a raw
 * socket to the TCP channel port. send posts a JSON body, and inner wraps a code in an
 * innerCommand envelope and unwraps "content", so each test reads the command's own reply map.
 * Some tests change shared running state (the TCP listener is stopped and restarted, System.out is
 * swapped), and each puts that state back before it returns.
 */
package com.dy.rtuMw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.DefaultResourceLoader;

import com.dy.common.mw.protocol.ProtocolCache;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forTcp.RtuLogDealer;

/**
 * 通过Server启动的完整程序（连接README命令启动的MariaDB）测试：启动、HTTP接口与内部命令
 */
@SpringBootTest(classes = PipIrrMwRtuApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class MwServerTest {


	@Autowired
	TestRestTemplate rest;

	/**
	 * Posts the raw string as application/json to /com/send and reads the whole reply as a Map, so
	 * callers must pass complete JSON text.
	 */
	@SuppressWarnings("unchecked")
	Map<String, Object> send(String json) {
		return rest.postForObject("/com/send", new org.springframework.http.HttpEntity<>(json, jsonHeaders()), Map.class);
	}

	static org.springframework.http.HttpHeaders jsonHeaders() {
		org.springframework.http.HttpHeaders h = new org.springframework.http.HttpHeaders();
		h.setContentType(org.springframework.http.MediaType.APPLICATION_JSON);
		return h;
	}

	/**
	 * The "param" field is added only when param is non-null, so null and "" give different
	 * requests; the returned map is the reply's "content" entry, which can be null.
	 */
	@SuppressWarnings("unchecked")
	Map<String, Object> inner(String code, String param) {
		return (Map<String, Object>) send("{\"id\":\"1\",\"type\":\"innerCommand\",\"code\":\"" + code + "\""
				+ (param == null ? "" : ",\"param\":\"" + param + "\"") + "}").get("content");
	}

	/**
	 * A connection that opens is closed at once by try-with-resources; only ConnectException
	 * counts as "not listening", and any other failure propagates and fails the test.
	 */
	static boolean tcpAccepts() throws Exception {
		try (Socket s = new Socket("127.0.0.1", com.dy.common.mw.channel.tcp.TcpUnit.confVo.port)) {
			return true;
		} catch (ConnectException e) {
			return false;
		}
	}

	@Test
	void programStartsAllUnits() throws Exception {
		assertEquals("DY", ServerProperties.orgTag);
		// Three protocol drivers are expected to be registered after startup.
		assertEquals(3, ProtocolCache.driverCount());
		assertTrue(tcpAccepts());
	}

	//配置错误（机构tag为空）：启动失败，不显示启动成功的横幅
	@Test
	void configErrorFailsStartWithoutBanner(@TempDir Path dir) throws Exception {
		// A blank orgTag is a configuration error; the file is written as config.xml in a
		// temporary directory.
		Files.writeString(dir.resolve("config.xml"), "<config><server showStartInfo='false'/><base orgTag=' '/></config>");
		Server sv = new Server();
		// The URLClassLoader has a null parent, so the loader sees only the temporary directory
		// and the Server reads the bad config instead of the one on the test classpath.
		sv.resourceLoader = new DefaultResourceLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, null));
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true));
		try {
			sv.startServer();
		} finally {
			// Restored in finally so that a throwing startServer still leaves System.out usable
			// for later tests.
			System.setOut(out);
		}
		assertFalse(bo.toString().contains("RtuMw 1.0.00"), bo.toString());
		// The failed second start must not overwrite the static orgTag of the application that is
		// already running.
		assertEquals("DY", ServerProperties.orgTag);
	}

	@Test
	void testAnswersOk() {
		assertEquals("ok", rest.getForObject("/com/test", Map.class).get("content"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void innerCommandsAnswerEveryCode() throws Exception {
		// Each pair is a code and its param; a null param leaves the param field out of the
		// request.
		String[][] codes = {{"LCD0000", null}, {"LCD0001", null}, {"LCD0002", "A1,A2"}, {"LCD0003", null}, {"LCD0010", null},
				{"LCD0011", "A1"}, {"LCD0012", "A1"}, {"LCD0100", null}, {"LCD0200", null}};
		for (String[] c : codes) {
			Map<String, Object> r = inner(c[0], c[1]);
			assertEquals(Boolean.TRUE, r.get("success"), c[0]);
			assertEquals("resultCommand", r.get("type"), c[0]);
		}
		assertNotNull(((Map<String, Object>) inner("LCD0000", null).get("attachment")).get("dt"));
		assertEquals(3, ((List<String>) ((Map<String, Object>) inner("LCD0100", null).get("attachment")).get("rtuProtocolList")).size());
		// An unknown code, and LCD0012 without an RTU address, both give success false.
		assertEquals(Boolean.FALSE, inner("LCD9999", null).get("success"));
		assertEquals(Boolean.FALSE, inner("LCD0012", null).get("success"));
		// Each body lacks one of id, type or code, and both the outer reply and its content must
		// report failure.
		for (String bad : new String[] {"{\"type\":\"innerCommand\",\"code\":\"LCD0000\"}", "{\"id\":\"1\",\"code\":\"LCD0000\"}",
				"{\"id\":\"1\",\"type\":\"innerCommand\"}"}) {
			Map<String, Object> r = send(bad);
			assertEquals(Boolean.FALSE, r.get("success"), bad);
			assertEquals(Boolean.FALSE, ((Map<String, Object>) r.get("content")).get("success"), bad);
		}
		// LCD0110 stops the TCP listener and LCD0112 starts it again; the restart must come last
		// so that later tests can still connect.
		assertEquals(Boolean.TRUE, inner("LCD0110", null).get("success"));
		assertFalse(tcpAccepts());
		assertEquals(Boolean.TRUE, inner("LCD0112", null).get("success"));
		assertTrue(tcpAccepts());
	}

	@Test
	@SuppressWarnings("unchecked")
	void rtuLogTextAndFile() throws Exception {
		// The time suffix gives each run an address that has no earlier log lines.
		String addr = "LOGTEST" + System.currentTimeMillis();
		RtuLogDealer.log(addr, "测试日志行");
		List<String> lines = null;
		// Polls up to 50 times at 100 ms, about 5 seconds, because the logged line may reach the
		// text endpoint only later; only the first returned line is checked.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			lines = (List<String>) rest.getForObject("/com/rtuLogText?rtuAddr=" + addr, Map.class).get("content");
			if (lines.get(0).contains("测试日志行")) {
				break;
			}
		}
		assertTrue(lines.get(0).contains("测试日志行"), lines.toString());
		assertTrue(rest.getForObject("/com/rtuLogFile?rtuAddr=" + addr, String.class).contains("测试日志行"));
	}
}
