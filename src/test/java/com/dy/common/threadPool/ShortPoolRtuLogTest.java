/*
 * Starts the support unit with a short thread pool, then sends thirty log lines for one RTU
 * through ResourceUnit.rtuLog. It then checks the files written under a temporary directory. The
 * writes happen on pool threads, so the test polls for the last line before it inspects the rolled
 * files.
 */
package com.dy.common.threadPool;

import static org.junit.jupiter.api.Assertions.*;

import com.dy.common.mw.support.SupportUnit;
import com.dy.common.mw.support.SupportUnitAdapter;
import com.dy.common.mw.support.SupportUnitConfigVo;
import com.dy.rtuMw.resource.ResourceUnit;
import com.dy.rtuMw.resource.ResourceUnitAdapter;
import com.dy.rtuMw.resource.ResourceUnitConfigVo;
import com.dy.rtuMw.resource.rtuLog.RtuLogNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rtu日志经短线程池写入文件并按大小滚动
 */
class ShortPoolRtuLogTest {

	@Test
	void rtuLogWrittenByShortPoolAndRolledOver(@TempDir Path dir) throws Exception {
		SupportUnitConfigVo sup = new SupportUnitConfigVo();
		sup.short_maxThread = 4;
		sup.short_minThread = 1;
		sup.short_freeTimeout = 1000;
		sup.short_busyTimeout = 5000;
		sup.enableShortThreadPool = true;
		SupportUnit.getInstance().setAdapter((SupportUnitAdapter) () -> sup);
		SupportUnit.getInstance().start(o -> {});
		// Elements 1 and 2 of the pool state mirror short_maxThread and short_minThread as
		// configured above.
		Integer[] st = TreadPoolFactory.pool_short_state();
		assertEquals(4, st[1]);
		assertEquals(1, st[2]);

		ResourceUnitConfigVo res = new ResourceUnitConfigVo();
		// A trailing separator is added, and A01.log is expected directly inside the directory.
		res.rtuLogDir = dir.toString() + File.separator;
		res.rtuLogFileMaxSize = 100;
		res.rtuLogFileMaxCount = 3;
		ResourceUnit.getInstance().setAdapter((ResourceUnitAdapter) () -> res);
		for (int i = 10; i < 40; i++) {
			ResourceUnit.getInstance().rtuLog(new RtuLogNode("A01", "line" + i));
		}
		File log = dir.resolve("A01.log").toFile();
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms, for up to 5 s, until line39 appears in A01.log.
		while ((!log.exists() || !Files.readString(log.toPath()).contains("line39")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(Files.readString(log.toPath()).contains("line39"));
		File log1 = dir.resolve("A01.log.1").toFile(), log2 = dir.resolve("A01.log.2").toFile();
		// The size limit is 100 bytes and the count is 3. The test expects the live file plus
		// A01.log.1 and A01.log.2, each at least 100 bytes, and no A01.log.3. A01.log.1 holds the
		// newest rolled lines, ending with line37.
		assertTrue(log1.length() >= 100 && log2.length() >= 100);
		assertFalse(dir.resolve("A01.log.3").toFile().exists());
		assertTrue(Files.readString(log1.toPath()).endsWith("line37\n"));
	}
}
