/*
 * Checks that RmLossDayLast.valueFrom splits the receive time of the envelope into the day dt and
 * the full dtLast, while dtRtu follows the controller clock. It also checks that RmLossDay fills
 * dt and dtRtu the same way.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCdC0Vo;
import com.dy.common.util.DateTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 日漏损：dt为接收日（无时分秒），dtLast为接收时间，dtRtu为控制器时钟
 */
class RmLossDayLastTest {

	@Test
	void valueFromSplitsDayAndTime() throws Exception {
		DataV1 d = new DataV1();
		// The report is received 2 s before midnight while the controller clock is already past
		// it. dt must therefore be 2024-05-01, not the controller's day.
		d.dt = "2024-05-01 23:59:58";
		DataCdC0Vo vo = new DataCdC0Vo();
		vo.rtuDt = "2024-05-02 00:00:03";
		vo.lossAmount = 0.8;
		RmLossDayLast po = new RmLossDayLast();
		po.valueFrom(d, vo);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd1("2024-05-01"), po.dt);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd1(d.dt), po.dt);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 23:59:58"), po.dtLast);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-02 00:00:03"), po.dtRtu);
		assertEquals(0.8, po.lossAmount);

		RmLossDay day = new RmLossDay();
		day.valueFrom(d, vo);
		assertEquals(po.dt, day.dt);
		assertEquals(po.dtRtu, day.dtRtu);
	}
}
