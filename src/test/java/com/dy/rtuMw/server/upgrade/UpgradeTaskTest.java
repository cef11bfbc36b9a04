/*
 * Checks UpgradeTask's idle rule without a Spring context. It zeroes the offline wait and
 * running-idle durations in a new UpgradeUnitConfigVo and builds a task for two RTUs. It marks A1
 * as running with its last downlink 1 s ago, then expects countRunningIdleRtuAndSetIfOver to end
 * A1 with state 3, return 1 and leave A2 at -1.
 */
package com.dy.rtuMw.server.upgrade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dy.common.softUpgrade.state.UpgradeRtu;
import com.dy.common.softUpgrade.state.UpgradeTaskVo;

/**
 * 升级任务的超时规则：离线等待期过后，升级中而长时间无下行的RTU被结束（3：停在第一包），并计入返回的台数
 */
class UpgradeTaskTest {

	@Test
	void stalledRunningRtuIsEndedAndCounted() throws Exception {
		// UpgradeUnit.confVo is static, so the replacement stays in place for later code in the
		// same JVM.
		UpgradeUnit.confVo = new UpgradeUnitConfigVo();
		UpgradeUnit.confVo.rtuOffLineWaitDuration = 0;
		UpgradeUnit.confVo.runningAndIdleDuration = 0;
		UpgradeTaskVo vo = new UpgradeTaskVo();
		vo.id = "1";
		vo.softFileName = "t.hex";
		vo.softStoreAddr = "00010000";
		vo.softStartAddr = "00020000";
		vo.softFileData64 = Base64.getEncoder().encodeToString(new byte[600]);
		vo.softBytesCalculate = 600;
		vo.softByteSrc16 = 0x1234;
		vo.rtuAddrList = List.of("A1", "A2");
		vo.callbackWebUrl = "http://127.0.0.1:1/ug";
		UpgradeTask task = new UpgradeTask();
		task.initOption(false, 0, 1, 10);
		task.setTask(vo);
		UpgradeRtu a1 = task.upgradeRtus.get("A1");
		a1.state = 1;
		a1.lastDownDtAt = System.currentTimeMillis() - 1000;
		// The short sleep makes some time pass after setTask, so the zero waits are really
		// exceeded.
		Thread.sleep(5);
		assertEquals(1, task.countRunningIdleRtuAndSetIfOver());
		assertEquals(List.of(3, true), List.of(a1.state, a1.isOver));
		assertEquals(-1, task.upgradeRtus.get("A2").state);
	}
}
