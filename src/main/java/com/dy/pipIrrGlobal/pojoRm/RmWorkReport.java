/*
 * Shared fields for valve-open work reports from V1, V2 and V202404 controllers. Each valueFrom
 * overload maps its protocol's fields onto set, which converts the receive and controller times
 * through RmDt and copies the card, money, amount and state values as given.
 */
package com.dy.pipIrrGlobal.pojoRm;

import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd80_5BVo;

import java.util.Date;

/**
 * 阀开工作报（最新与历史共用部分）
 */
abstract class RmWorkReport {
	public Long id;
	public Long clientId;
	public String clientName;
	public Long controllerId;
	public Long intakeId;
	public String rtuAddr;
	public Date dt;//接收时间
	public Date rtuDt;//控制器时钟
	public String icCardAddr;//IC卡地址
	public String icCardNo;//IC卡编号
	public Double remainMoney;//卡剩余金额
	public Double totalAmount;//累计水量
	public Byte valveState;//阀门状态

	/**
	 * If stateVo is missing, valveState is stored as null instead of being read through a null
	 * reference. The V1 and V2 overloads differ only in the report classes they accept.
	 */
	public void valueFrom(DataV1 dV1, com.dy.common.mw.protocol.p206V1.upVos.DataCd84Vo vo) throws Exception {
		set(dV1.dt, vo.rtuDt, vo.cardAddr, vo.cardNo, vo.remainMoney, vo.totalAmount, vo.stateVo == null ? null : vo.stateVo.valveState);
	}
	public void valueFrom(DataV2 dV2, com.dy.common.mw.protocol.p206V2.upVos.DataCd84Vo vo) throws Exception {
		set(dV2.dt, vo.rtuDt, vo.cardAddr, vo.cardNo, vo.remainMoney, vo.totalAmount, vo.stateVo == null ? null : vo.stateVo.valveState);
	}
	/**
	 * V202404 reports carry no remain money, so it is null. Their statePump value is what lands in
	 * valveState.
	 */
	public void valueFrom(DataV202404 dV, DataCd80_5BVo vo) throws Exception {
		set(dV.dt, vo.rtuDt, vo.icCardAddr, vo.icCardNo, null, vo.totalAmount, vo.statePump);
	}

	/**
	 * Every field is assigned, nulls included, so a reused object never keeps values from an
	 * earlier report.
	 */
	private void set(String dt, String rtuDt, String icCardAddr, String icCardNo, Double remainMoney, Double totalAmount, Byte valveState) throws Exception {
		this.dt = RmDt.dt(dt);
		this.rtuDt = RmDt.dt(rtuDt);
		this.icCardAddr = icCardAddr;
		this.icCardNo = icCardNo;
		this.remainMoney = remainMoney;
		this.totalAmount = totalAmount;
		this.valveState = valveState;
	}
}
