/*
 * Checks how RmAlarmStateLast takes values from a DataV2 envelope and its alarm and state objects.
 * valueFrom sets both parts. updateFrom refreshes the two times and replaces only the part whose
 * object is non-null. The positional constructors of the last and history classes map their
 * eighteen byte arguments to fields in one fixed order.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataAlarmVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataStateVo;
import com.dy.common.util.DateTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 最新报警状态：更新时报警或状态对象为空则保留原值
 */
class RmAlarmStateLastTest {

	/**
	 * Only dt, the receive time, is set on the envelope; the controller time is passed as a
	 * separate argument.
	 */
	private static DataV2 dV2(String dt) {
		DataV2 d = new DataV2();
		d.dt = dt;
		return d;
	}

	@Test
	void updateFromKeepsStoredValuesForNullVo() throws Exception {
		DataAlarmVo alarm = new DataAlarmVo();
		alarm.alarmLoss = 1;
		alarm.alarmInnerDoor = 1;
		alarm.alarmValve = 0;
		DataStateVo state = new DataStateVo();
		state.valveState = 1;
		state.stateIcEnable = 1;
		RmAlarmStateLast po = new RmAlarmStateLast();
		// Set before valueFrom, so the checks below show that the later updates keep it.
		po.sendMsTime = 123L;
		po.valueFrom(dV2("2024-05-01 08:00:05"), "2024-05-01 08:00:00", alarm, state);
		assertEquals((byte)1, po.alarmLoss);
		assertEquals((byte)1, po.alarmInnerDoor);
		assertEquals((byte)1, po.valveState);

		//只有状态：报警保留
		DataStateVo closed = new DataStateVo();
		closed.valveState = 0;
		// po.dt comes from the envelope and po.rtuDt from the second argument.
		po.updateFrom(dV2("2024-05-01 09:00:05"), "2024-05-01 09:00:00", null, closed);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 09:00:05"), po.dt);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 09:00:00"), po.rtuDt);
		assertEquals((byte)0, po.valveState);
		assertEquals((byte)1, po.alarmLoss);
		assertEquals((byte)1, po.alarmInnerDoor);

		//只有报警：状态保留
		po.updateFrom(dV2("2024-05-01 10:00:05"), "2024-05-01 10:00:00", new DataAlarmVo(), null);
		// A fresh DataAlarmVo has null fields, so the alarm part is overwritten with nulls rather
		// than kept.
		assertNull(po.alarmLoss);
		assertEquals((byte)0, po.valveState);
		assertEquals(123L, po.sendMsTime);
	}

	@Test
	void positionalConstructorsFollowFieldOrder() {
		// The values 1 to 18 make each argument distinguishable. The message uses i + 7 because
		// six arguments precede the bytes.
		byte[] v = new byte[18];
		for (int i = 0; i < 18; i++) v[i] = (byte)(i + 1);
		RmAlarmStateLast po = new RmAlarmStateLast(null, 2L, 3L, "rtu", null, null, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7],
				v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], 99L);
		Byte[] got = {po.valveState, po.alarmRemainWater, po.alarm0WaterRemain, po.alarmExceedYear, po.alarmWaterMeterFault,
				po.alarmLoss, po.alarmWaterMeterBreak, po.alarmEleMeterFault, po.alarm0MoneyRemain, po.alarmInnerDoor,
				po.alarmOuterDoor, po.alarmEleMiss, po.alarmEleExceed, po.alarmEleLowVolt, po.stateIcEnable,
				po.alarmBatteryVolt, po.alarmValve, po.alarmOther};
		for (int i = 0; i < 18; i++) assertEquals(v[i], got[i], "参数" + (i + 7));
		assertEquals(2L, po.controllerId);
		assertEquals(3L, po.intakeId);
		assertEquals(99L, po.sendMsTime);
		// The history constructor takes the same arguments without the trailing sendMsTime.
		RmAlarmStateHistory h = new RmAlarmStateHistory(null, 2L, 3L, "rtu", null, null, v[0], v[1], v[2], v[3], v[4], v[5], v[6],
				v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17]);
		assertEquals(v[9], h.alarmInnerDoor);
		assertEquals(v[17], h.alarmOther);
	}
}
