/*
 * Checks that a CoreUnit with a 5 ms interval keeps running its constant task at least ten times
 * within five seconds. It also checks that a pushed task that throws does not stop the next pushed
 * task from running exactly once.
 */
package com.dy.common.mw.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CoreUnitTest {

	static CoreTask task(Runnable r) {
		return new CoreTask() {
			@Override
			public Integer execute() {
				r.run();
				return 1;
			}
		};
	}

	@Test
	void pushedTaskRunsOnceConstantTaskRepeatsDespiteExceptions() throws Exception {
		CoreUnitConfigVo vo = new CoreUnitConfigVo();
		vo.coreInterval = 5L;
		vo.queueWarnSize = 5;
		vo.queueMaxSize = 10;
		CoreUnit unit = CoreUnit.getInstance();
		unit.setAdapter((CoreUnitAdapter) () -> vo);
		AtomicInteger once = new AtomicInteger(), constant = new AtomicInteger();
		// The constant task is registered through a static method before start, without going
		// through the instance.
		CoreUnit.addConstantTask(task(constant::incrementAndGet));
		unit.start(o -> {});
		try {
			unit.pushCoreTask(task(() -> { throw new RuntimeException("测试异常"); }));
			unit.pushCoreTask(task(once::incrementAndGet));
			long end = System.currentTimeMillis() + 5000;
			// The loop polls every 10 ms and gives up after five seconds, so a stalled unit fails
			// the assertion instead of hanging.
			while (constant.get() < 10 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			assertTrue(constant.get() >= 10);
			assertEquals(1, once.get());
		} finally {
			// Stopping in finally shuts down the shared singleton even when an assertion fails.
			unit.stop(null);
		}
	}
}
