/*
 * Checks how the open/close valve records split their fields. An open report fills the op fields
 * and openDt; a close report fills the cl fields with closeDt and clOpenDt. valueFrom fills one
 * part from a p206V1 open or close VO, and valueFrom85 fills the close part from a p206V202404 85
 * report. updateFrom fills one part and clears the other only when its flag is true.
 * clearOpenValue nulls only the open part.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83OpenVo;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd85Vo;
import com.dy.common.util.DateTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 开关阀记录：开阀只填开阀部分，关阀只填关阀部分，更新时按标志清空另一部分
 */
class RmOpenCloseValveLastTest {

	private static DataV1 dV1(String dt) {
		DataV1 d = new DataV1();
		d.dt = dt;
		return d;
	}

	/**
	 * The card address and amounts are fixed; only the open time and the card number vary between
	 * calls.
	 */
	private static DataCd83OpenVo openVo(String openDt, String cardNo) {
		DataCd83OpenVo vo = new DataCd83OpenVo();
		vo.openDt = openDt;
		vo.icCardAddr = "A1B2C3D4";
		vo.icCardNo = cardNo;
		vo.remainMoney = 50.5;
		vo.totalAmount = 1200.0;
		return vo;
	}

	/**
	 * The close report repeats the open time, which ends up in clOpenDt.
	 */
	private static DataCd83CloseVo closeVo(String openDt, String closeDt) {
		DataCd83CloseVo vo = new DataCd83CloseVo();
		vo.openDt = openDt;
		vo.closeDt = closeDt;
		vo.icCardAddr = "A1B2C3D4";
		vo.icCardNo = "7";
		vo.thisAmount = 3.5;
		vo.thisMoney = 1.75;
		vo.thisTime = 42;
		vo.remainMoney = 48.75;
		vo.totalAmount = 1203.5;
		return vo;
	}

	@Test
	void openAndCloseFillOnlyTheirOwnPart() throws Exception {
		RmOpenCloseValveLast po = new RmOpenCloseValveLast();
		po.valueFrom(dV1("2024-05-01 08:00:05"), openVo("2024-05-01 08:00:00", "7"));
		assertNotNull(po.opType);
		// openDt is the controller's open time. opDt is the receive time from the envelope, 5 s
		// later here.
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 08:00:00"), po.openDt);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 08:00:05"), po.opDt);
		assertEquals("A1B2C3D4", po.opIcCardAddr);
		assertEquals("7", po.opIcCardNo);
		assertEquals(50.5, po.opRemainMoney);
		// A new record filled from an open report leaves the close part null.
		assertNull(po.clType);
		assertNull(po.closeDt);
		assertNull(po.clOpenDt);

		RmOpenCloseValveHistory h = new RmOpenCloseValveHistory();
		h.valueFrom(dV1("2024-05-01 09:00:05"), closeVo("2024-05-01 08:00:00", "2024-05-01 09:00:00"));
		assertNotNull(h.clType);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 09:00:00"), h.closeDt);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 08:00:00"), h.clOpenDt);
		assertEquals(3.5, h.clThisAmount);
		assertEquals(1.75, h.clThisMoney);
		assertEquals(42, h.clThisTime);
		// The history class splits the same way, leaving the open part null.
		assertNull(h.opType);
		assertNull(h.openDt);
	}

	@Test
	void v202404CloseTakesStartAndEndTimes() throws Exception {
		DataV202404 d = new DataV202404();
		d.dt = "2024-05-02 10:00:09";
		DataCd85Vo vo = new DataCd85Vo();
		// This version names the times startDt and endDt. They map to clOpenDt and closeDt
		// respectively.
		vo.startDt = "2024-05-02 09:30:00";
		vo.endDt = "2024-05-02 10:00:00";
		vo.icCardAddr = "00000000";
		vo.icCardNo = "15";
		vo.thisAmount = 2.0;
		vo.thisTime = 30;
		RmOpenCloseValveLast po = new RmOpenCloseValveLast();
		po.valueFrom85(d, vo);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-02 10:00:00"), po.closeDt);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-02 09:30:00"), po.clOpenDt);
		assertEquals("15", po.clIcCardNo);
		assertEquals(30, po.clThisTime);
		assertNull(po.opType);
	}

	@Test
	void updateFromClearsTheOtherPartOnlyWhenAsked() throws Exception {
		RmOpenCloseValveLast po = new RmOpenCloseValveLast();
		po.valueFrom(dV1("2024-05-01 08:00:05"), openVo("2024-05-01 08:00:00", "7"));
		// With the flag false, a close after an open keeps both parts set.
		po.updateFrom(dV1("2024-05-01 09:00:05"), closeVo("2024-05-01 08:00:00", "2024-05-01 09:00:00"), false);
		assertNotNull(po.opType);
		assertNotNull(po.clType);

		//新的开阀：保留关阀部分
		po.updateFrom(dV1("2024-05-01 10:00:05"), openVo("2024-05-01 10:00:00", "8"), false);
		assertEquals("8", po.opIcCardNo);
		assertNotNull(po.closeDt);

		//新的开阀并清空关阀部分
		po.updateFrom(dV1("2024-05-01 11:00:05"), openVo("2024-05-01 11:00:00", "9"), true);
		// With the flag true, the open part is replaced and every close field checked here is
		// cleared.
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 11:00:00"), po.openDt);
		assertNull(po.clType);
		assertNull(po.closeDt);
		assertNull(po.clOpenDt);
		assertNull(po.clIcCardNo);
		assertNull(po.clThisAmount);

		//关阀并清空开阀部分
		po.updateFrom(dV1("2024-05-01 12:00:05"), closeVo("2024-05-01 11:00:00", "2024-05-01 12:00:00"), true);
		// A close report with the flag true clears the open part in turn.
		assertNotNull(po.clType);
		assertEquals(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss("2024-05-01 12:00:00"), po.closeDt);
		assertNull(po.opType);
		assertNull(po.openDt);
		assertNull(po.opIcCardNo);
	}

	@Test
	void clearOpenValueKeepsClosePartAndIds() throws Exception {
		RmOpenCloseValveLast po = new RmOpenCloseValveLast();
		// These id fields must survive both the fills and clearOpenValue.
		po.id = 3L;
		po.intakeId = 11L;
		po.lastHistoryId = 99L;
		po.valueFrom(dV1("2024-05-01 08:00:05"), openVo("2024-05-01 08:00:00", "7"));
		po.updateFrom(dV1("2024-05-01 09:00:05"), closeVo("2024-05-01 08:00:00", "2024-05-01 09:00:00"), false);
		// The close part from the earlier update and all three ids must remain.
		po.clearOpenValue();
		assertNull(po.opType);
		assertNull(po.opDt);
		assertNull(po.openDt);
		assertNull(po.opIcCardAddr);
		assertNull(po.opIcCardNo);
		assertNull(po.opRemainMoney);
		assertNull(po.opTotalAmount);
		assertNotNull(po.clType);
		assertNotNull(po.closeDt);
		assertEquals(3L, po.id);
		assertEquals(11L, po.intakeId);
		assertEquals(99L, po.lastHistoryId);
	}
}
