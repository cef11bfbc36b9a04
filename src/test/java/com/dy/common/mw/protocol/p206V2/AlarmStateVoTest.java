/*
 * Checks the string forms and alarm rules of DataAlarmVo and DataStateVo. to1010 writes one
 * character per flag in a fixed order, only a value of 1 counts as set, and the ExcludeLoss
 * variants ignore the loss flag.
 */
package com.dy.common.mw.protocol.p206V2;

import com.dy.common.mw.protocol.p206V2.upVos.DataAlarmVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataStateVo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * V2报警、状态的to1010与报警判断（心跳去重、钉钉报警依赖）
 */
class AlarmStateVoTest {

	@Test
	void alarmRules() {
		DataAlarmVo a = new DataAlarmVo();
		assertEquals("000000000000000", a.to1010());
		assertFalse(a.hasAlarm());
		assertEquals("", a.alarmContent());

		a.alarmLoss = 1;//仅漏损
		a.alarmRemainWater = 0;
		// Loss is the fifth of the fifteen positions, so only that character is 1.
		assertEquals("000010000000000", a.to1010());
		assertTrue(a.hasAlarm());
		assertFalse(a.hasAlarmExcludeLoss());
		assertEquals("漏损报警", a.alarmContent());
		// With only loss set, the ExcludeLoss content is empty, the same as for no alarm at all.
		assertEquals("", a.alarmContentExcludeLoss());

		a.alarmRemainWater = 1;
		a.alarmValve = 1;
		a.alarmOuterDoor = 2;//非1不算报警
		// Trace: remain water, loss and valve fill positions 1, 5 and 15, while outer door at 2
		// leaves its position at 0.
		assertEquals("100010000000001", a.to1010());
		assertTrue(a.hasAlarmExcludeLoss());
		// Alarm names are joined in flag order with a full-width comma.
		assertEquals("剩余水量报警，漏损报警，阀门报警", a.alarmContent());
		assertEquals("剩余水量报警，阀门报警", a.alarmContentExcludeLoss());
	}

	@Test
	void stateTo1010() {
		DataStateVo s = new DataStateVo();
		// The first character follows valveState and the second stateIcEnable.
		assertEquals("00", s.to1010());
		s.valveState = 1;
		assertEquals("10", s.to1010());
		s.valveState = 0;
		s.stateIcEnable = 1;
		assertEquals("01", s.to1010());
	}
}
