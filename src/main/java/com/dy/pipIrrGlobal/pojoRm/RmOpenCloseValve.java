/*
 * Collects valve open and close reports from V1, V2 and V202404 controllers into one record, split
 * into an open half (op fields) and a close half (cl fields). Each valueFrom overload maps its
 * protocol's fields onto open or close, and fields a protocol lacks are passed as null. Those two
 * methods stamp their half with TYPE_REPORT and convert times through RmDt. The updateFrom
 * overloads fill one half and can then empty the other. clearOpen has package access, and
 * RmOpenCloseValveLast exposes it publicly.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd85Vo;

import java.util.Date;

/**
 * 开关阀记录（最新与历史共用部分）：op*为开阀部分，cl*为关阀部分。
 * 开阀上报只填开阀部分，关阀上报只填关阀部分；opType/clType不为空表示有该部分数据
 */
abstract class RmOpenCloseValve {
	/**开（关）阀类型：控制器上报*/
	static final Byte TYPE_REPORT = 1;

	public Long id;
	public Long clientId;
	public String clientName;
	public Long controllerId;
	public Long intakeId;
	public String rtuAddr;

	/**
	 * Only open sets this, always to TYPE_REPORT, and only clearOpen nulls it again, so it tells
	 * whether the open half is filled.
	 */
	public Byte opType;//开阀类型
	public Date opDt;//开阀上报接收时间
	public Date openDt;//开阀时间
	public String opIcCardAddr;//开阀IC卡地址
	public String opIcCardNo;//开阀IC卡编号
	public Double opRemainMoney;//开阀时卡剩余金额
	public Double opTotalAmount;//开阀时累计水量

	public Byte clType;//关阀类型
	public Date clDt;//关阀上报接收时间
	public Date closeDt;//关阀时间
	/**
	 * Keeps the open time carried inside the close report, apart from openDt, so a record with
	 * only a close half still has an open time.
	 */
	public Date clOpenDt;//关阀上报中的开阀时间
	public String clIcCardAddr;//关阀IC卡地址
	public String clIcCardNo;//关阀IC卡编号
	public Double clRemainMoney;//关阀时卡剩余金额
	public Double clTotalAmount;//关阀时累计水量
	public Double clThisAmount;//本次用水量
	public Double clThisMoney;//本次花费金额
	public Integer clThisTime;//本次用水时长（分钟）

	public void valueFrom(DataV1 dV1, com.dy.common.mw.protocol.p206V1.upVos.DataCd83OpenVo vo) throws Exception {
		open(dV1.dt, vo.openDt, vo.icCardAddr, vo.icCardNo, vo.remainMoney, vo.totalAmount);
	}
	public void valueFrom(DataV1 dV1, com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo vo) throws Exception {
		// The close report's openDt goes into clOpenDt, not openDt, so the open half is left as it
		// was.
		close(dV1.dt, vo.closeDt, vo.openDt, vo.icCardAddr, vo.icCardNo, vo.remainMoney, vo.totalAmount, vo.thisAmount, vo.thisMoney, vo.thisTime);
	}
	public void valueFrom(DataV2 dV2, com.dy.common.mw.protocol.p206V2.upVos.DataCd83OpenVo vo) throws Exception {
		open(dV2.dt, vo.openDt, vo.icCardAddr, vo.icCardNo, vo.remainMoney, vo.totalAmount);
	}
	public void valueFrom(DataV2 dV2, com.dy.common.mw.protocol.p206V2.upVos.DataCd83CloseVo vo) throws Exception {
		close(dV2.dt, vo.closeDt, vo.openDt, vo.icCardAddr, vo.icCardNo, vo.remainMoney, vo.totalAmount, vo.thisAmount, vo.thisMoney, vo.thisTime);
	}
	/**由V202404开阀上报（84）赋值*/
	public void valueFrom84(DataV202404 dV, DataCd84Vo vo) throws Exception {
		// Remain money and total amount are passed as null, so a V202404 open half always leaves
		// opRemainMoney and opTotalAmount null.
		open(dV.dt, vo.openDt, vo.icCardAddr, vo.icCardNo, null, null);
	}
	/**由V202404关阀上报（85）赋值，startDt为开阀时间，endDt为关阀时间*/
	public void valueFrom85(DataV202404 dV, DataCd85Vo vo) throws Exception {
		// endDt maps to closeDt and startDt to clOpenDt. Remain money, total amount and money
		// spent are null, so from this report only the amount and time of use are kept.
		close(dV.dt, vo.endDt, vo.startDt, vo.icCardAddr, vo.icCardNo, null, null, vo.thisAmount, null, vo.thisTime);
	}

	/**
	 * 用开阀上报更新开阀部分，clearLastCloseValve为true时清空关阀部分
	 */
	public void updateFrom(DataV1 dV1, com.dy.common.mw.protocol.p206V1.upVos.DataCd83OpenVo vo, boolean clearLastCloseValve) throws Exception {
		// The two halves share no fields, so clearing afterwards never erases what valueFrom just
		// wrote. For example, a Last record holding a finished cycle that gets an open report with
		// true ends up with its op fields set and clType null.
		valueFrom(dV1, vo);
		if(clearLastCloseValve) clearClose();
	}
	public void updateFrom(DataV2 dV2, com.dy.common.mw.protocol.p206V2.upVos.DataCd83OpenVo vo, boolean clearLastCloseValve) throws Exception {
		valueFrom(dV2, vo);
		if(clearLastCloseValve) clearClose();
	}
	public void updateFrom(DataV202404 dV, DataCd84Vo vo, boolean clearLastCloseValve) throws Exception {
		valueFrom84(dV, vo);
		if(clearLastCloseValve) clearClose();
	}

	/**
	 * 用关阀上报更新关阀部分，clearLastOpenValue为true时清空开阀部分
	 */
	public void updateFrom(DataV1 dV1, com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo vo, boolean clearLastOpenValue) throws Exception {
		// Mirror of the open case: with true, the record keeps only the new cl fields, and a null
		// opType marks it as having no open half.
		valueFrom(dV1, vo);
		if(clearLastOpenValue) clearOpen();
	}
	public void updateFrom(DataV2 dV2, com.dy.common.mw.protocol.p206V2.upVos.DataCd83CloseVo vo, boolean clearLastOpenValue) throws Exception {
		valueFrom(dV2, vo);
		if(clearLastOpenValue) clearOpen();
	}
	public void updateFrom(DataV202404 dV, DataCd85Vo vo, boolean clearLastOpenValue) throws Exception {
		valueFrom85(dV, vo);
		if(clearLastOpenValue) clearOpen();
	}

	/**
	 * Null arguments overwrite earlier opRemainMoney and opTotalAmount rather than keeping them.
	 */
	private void open(String dt, String openDt, String icCardAddr, String icCardNo, Double remainMoney, Double totalAmount) throws Exception {
		this.opType = TYPE_REPORT;
		this.opDt = RmDt.dt(dt);
		this.openDt = RmDt.dt(openDt);
		this.opIcCardAddr = icCardAddr;
		this.opIcCardNo = icCardNo;
		this.opRemainMoney = remainMoney;
		this.opTotalAmount = totalAmount;
	}

	/**
	 * Every cl field is assigned, nulls included, so a second close report fully replaces the
	 * first close half.
	 */
	private void close(String dt, String closeDt, String openDt, String icCardAddr, String icCardNo, Double remainMoney,
			Double totalAmount, Double thisAmount, Double thisMoney, Integer thisTime) throws Exception {
		this.clType = TYPE_REPORT;
		this.clDt = RmDt.dt(dt);
		this.closeDt = RmDt.dt(closeDt);
		this.clOpenDt = RmDt.dt(openDt);
		this.clIcCardAddr = icCardAddr;
		this.clIcCardNo = icCardNo;
		this.clRemainMoney = remainMoney;
		this.clTotalAmount = totalAmount;
		this.clThisAmount = thisAmount;
		this.clThisMoney = thisMoney;
		this.clThisTime = thisTime;
	}

	/**
	 * Resets every op field, opType included, so the open half reads as absent.
	 */
	void clearOpen() {
		this.opType = null;
		this.opDt = null;
		this.openDt = null;
		this.opIcCardAddr = null;
		this.opIcCardNo = null;
		this.opRemainMoney = null;
		this.opTotalAmount = null;
	}

	/**
	 * Resets all eleven cl fields. Outside the class it is reached only through a close-flagged
	 * updateFrom.
	 */
	private void clearClose() {
		this.clType = null;
		this.clDt = null;
		this.closeDt = null;
		this.clOpenDt = null;
		this.clIcCardAddr = null;
		this.clIcCardNo = null;
		this.clRemainMoney = null;
		this.clTotalAmount = null;
		this.clThisAmount = null;
		this.clThisMoney = null;
		this.clThisTime = null;
	}
}
