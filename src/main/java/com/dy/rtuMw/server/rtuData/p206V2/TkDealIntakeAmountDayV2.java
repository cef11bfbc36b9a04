/*
 * Keeps each intake's daily water usage, derived from the cumulative meter total in DataCdC0Vo,
 * DataCd84Vo and DataCd83Open/Close messages. Each intake has one RmIntakeAmountDayLast record,
 * holding the latest total, day and RTU time, and one RmIntakeAmountDay history row per day,
 * linked through lastHistoryId. doDeal creates both records on the first data. It ignores readings
 * whose RTU time is not later than the stored one. Otherwise it either merges the reading into the
 * current day or opens a new day, and it handles a change of RTU address separately. A day's
 * amount is the sum of the positive increases in the total.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83CloseVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83OpenVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCdC0Vo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDay;
import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDayLast;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealIntakeAmountDayV2 extends TaskSurpport {

	private static final Logger log = LogManager
			.getLogger(TkDealIntakeAmountDayV2.class.getName());

	public final static String taskId = "TkDealIntakeAmountDayV2";

	@Override
	public void execute(Object data) {

		// The payload is cast to DataV2 without a check, so only p206V2 data may reach this task.
		Data d = (Data) data;
		DataV2 dV2 = ((DataV2) d.getSubData());
		Object cdObj = dV2.subData;

		if (cdObj == null
				|| !(cdObj instanceof DataCdC0Vo
						|| cdObj instanceof DataCd84Vo
						|| cdObj instanceof DataCd83OpenVo || cdObj instanceof DataCd83CloseVo))
			return;

		// objs[0] is the DbSv and objs[1] the controller. The controller must be non-null, because
		// doDeal reads its intake id directly.
		Object[] objs = getTaskResults("TkPreGenObjsV2");
		DbSv sv = (DbSv) objs[0];
		PrController controller = (PrController) objs[1];

		// 存取水口日用水量数据
		try {
			UpDataVo vo = new UpDataVo();
			if (cdObj instanceof DataCdC0Vo)
				vo.valueFrom((DataCdC0Vo) cdObj, null, null, null);
			else if (cdObj instanceof DataCd84Vo)
				vo.valueFrom(null, (DataCd84Vo) cdObj, null, null);
			else if (cdObj instanceof DataCd83OpenVo)
				vo.valueFrom(null, null, (DataCd83OpenVo) cdObj, null);
			else if (cdObj instanceof DataCd83CloseVo)
				vo.valueFrom(null, null, null, (DataCd83CloseVo) cdObj);
			doDeal(sv, controller, d.getRtuAddr(), dV2, vo);
		} catch (Exception e) {
			log.error("保存取水口日用水量和漏损量数据时发生异常", e);
		}
	}

	private void doDeal(DbSv sv, PrController controller, String rtuAddr,
			DataV2 dV2, UpDataVo dataVo) throws Exception {

		// The last record is keyed by the controller's intake id, so several RTUs that serve one
		// intake share it.
		RmIntakeAmountDayLast poLast = sv.getRmIntakeAmountLast(controller
				.getIntakeId());
		// First reading for this intake: the day starts at 0 and the current total becomes the
		// baseline. The history row is saved first because its id is then copied into
		// lastHistoryId before the last record is saved.
		if (poLast == null) {
			poLast = newRmIntakeAmountLast(controller, rtuAddr, dV2, dataVo);
			newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV2, dataVo,
					poLast);
			sv.saveRmIntakeAmountLast(poLast);
		} else {// update

			// Only an RTU time strictly later than rtuDtLast is processed. A repeated or earlier
			// reading leaves poLast as it was, though poLast is still written back at the end.
			if (!DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataVo.rtuDt).before(
					poLast.rtuDtLast)
					&& !DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dataVo.rtuDt)
							.equals(poLast.rtuDtLast)) {

				// A different RTU is reporting for this intake. Its total is not compared with the
				// old device's total; the new total simply becomes the baseline. For example, if
				// the old total was 1200 and the new device reports 35, the amount is kept, and
				// later increases are measured from 35.
				if (!rtuAddr.equals(poLast.rtuAddrLast)) {// 控制器更换

					// 表示更换了控制器
					if (DateTime.dateFrom_yyyy_MM_dd1(dV2.dt).equals(
							poLast.dt)) {
						// 可以合并

						poLast = updateRmIntakeAmountLastByControllerChange(
								poLast, controller, rtuAddr, dV2, dataVo);// 更新用水量与总量记录

						// The history row can be missing if lastHistoryId was never set or the row
						// no longer exists; in that case a fresh row is created and linked.
						RmIntakeAmountDay poHistory = null;
						if (poLast.lastHistoryId != null)
							poHistory = sv.getRmIntakeAmountDay(poLast.lastHistoryId);

						if (poHistory == null) {// 如果没有历史数据则新建历史数据
							newAndSaveHistoryDataDeal(sv, controller, rtuAddr,
									dV2, dataVo, poLast);
						} else {
							poHistory = updateRmIntakeAmountByControllerChange(
									poHistory, poLast, controller, rtuAddr, dV2, dataVo);// 更新历史数据
							sv.updateRmIntakeAmountDay(poHistory);
						}

					} else {// 不能合并
						// On a different day the last record is rebased the same way and a new
						// history row is opened; the new day's amount starts from 0.
						poLast = updateRmIntakeAmountLastByControllerChange(
								poLast, controller, rtuAddr, dV2, dataVo);// 更新用水量与总量记录
						poLast.amount = 0d;

						newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV2,
								dataVo, poLast);
					}

				} else {// 控制器没有更换
						// 此种情况下有可能已有历史数据
					if (DateTime.dateFrom_yyyy_MM_dd1(dV2.dt).equals(
							poLast.dt)) {
						// 可以合并
						poLast = updateRmIntakeAmountLastBySameDateNewData(
								poLast, controller, rtuAddr, dV2, dataVo);
						// 更新用水量与总量记录
						// 获取历史数据看是否存在
						RmIntakeAmountDay poHistory = null;
						// On the same day with the same RTU, the amount has just grown by the
						// positive increase, so the day's history row is updated to match.
						if (poLast.lastHistoryId != null)
							poHistory = sv.getRmIntakeAmountDay(poLast.lastHistoryId);

						if (poHistory == null) {// 如果没有历史数据则新建历史数据
							newAndSaveHistoryDataDeal(sv, controller, rtuAddr,
									dV2, dataVo, poLast);
						} else {
							poHistory = updateRmIntakeAmountBySameDateNewData(
									poHistory, poLast, controller, rtuAddr, dV2, dataVo);
							sv.updateRmIntakeAmountDay(poHistory);
						}
					} else if (DateTime.dateFrom_yyyy_MM_dd1(dV2.dt).after(
							poLast.dt)) {// 是新日期的数据
						// On a new day, the increase since the previous day's last reading becomes
						// the new day's starting amount, and a new history row is opened for that
						// day. A message dated before the stored day matches neither branch, and
						// nothing changes.
						poLast = updateRmIntakeAmountLastByNewDateNewData(
								poLast, controller, rtuAddr, dV2, dataVo);

						newAndSaveHistoryDataDeal(sv, controller, rtuAddr, dV2,
								dataVo, poLast);
					}
				}
			}
			// Every update path ends here, so the last record is written back even when no field
			// changed.
			sv.updateRmIntakeAmountLast(poLast);
		}
	}

	// /create
	private RmIntakeAmountDayLast newRmIntakeAmountLast(PrController controller,
			String rtuAddr, DataV2 dV2, UpDataVo cdData) throws Exception {

		// dt keeps only the date, while dtLast keeps the full time, both parsed from the same
		// DataV2 time. The amount starts at 0.
		RmIntakeAmountDayLast po = new RmIntakeAmountDayLast();
		po.intakeId = (controller == null ? null : controller.getIntakeId());
		po.controllerIdLast = (controller == null ? null : controller.getId());
		po.totalAmountLast = cdData.totalAmount;
		po.dt = DateTime.dateFrom_yyyy_MM_dd1(dV2.dt);
		po.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
		po.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
		po.amount = 0d;
		po.rtuAddrLast = rtuAddr;
		return po;
	}

	// /create
	private RmIntakeAmountDay newRmIntakeAmountDay(PrController controller,
			String rtuAddr, DataV2 dV2, UpDataVo cdData,
			RmIntakeAmountDayLast lastPo) throws Exception {

		RmIntakeAmountDay po = new RmIntakeAmountDay();
		po.intakeId = (controller == null ? null : controller.getIntakeId());
		po.controllerIdLast = (controller == null ? null : controller.getId());
		po.rtuAddrLast = rtuAddr;
		po.dt = DateTime.dateFrom_yyyy_MM_dd1(dV2.dt);
		po.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
		po.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
		// The history row copies the day's running amount from the last record, so both records
		// agree once they are saved.
		if (lastPo != null)
			po.amount = lastPo.amount;
		else
			po.amount = 0d;
		po.totalAmountLast = cdData.totalAmount;
		return po;
	}

	// /create new and save history data
	private RmIntakeAmountDay newAndSaveHistoryDataDeal(DbSv sv,
			PrController controller, String rtuAddr, DataV2 dV2,
			UpDataVo dataCdC0Vo, RmIntakeAmountDayLast poLast) throws Exception {

		RmIntakeAmountDay poHistory = newRmIntakeAmountDay(controller, rtuAddr,
				dV2, dataCdC0Vo, poLast);

		sv.saveRmIntakeAmountDay(poHistory);

		// Links the last record to the history row that was just saved, so later readings on the
		// same day update that row.
		poLast.lastHistoryId = (poHistory == null ? null : poHistory.id);

		return poHistory;
	}

	// //////////////////////////////////////////////control
	// change/////////////////////////////////////////////////
	private RmIntakeAmountDayLast updateRmIntakeAmountLastByControllerChange(
			RmIntakeAmountDayLast lastPo, PrController controller,
			String rtuAddr, DataV2 dV2, UpDataVo cdData) throws Exception {

		// Every field is overwritten, including totalAmountLast. The amount is left alone, so
		// usage already counted for the day is kept across the device change.
		lastPo.intakeId = (controller == null ? null : controller.getIntakeId());
		lastPo.controllerIdLast = (controller == null ? null : controller.getId());
		lastPo.rtuAddrLast = rtuAddr;
		lastPo.dt = DateTime.dateFrom_yyyy_MM_dd1(dV2.dt);
		lastPo.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
		lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);
		lastPo.totalAmountLast = cdData.totalAmount;
		return lastPo;
	}

	// //////////////////////////////////////////////////new data of same date
	// /////////////////////////////////////////////////
	private RmIntakeAmountDayLast updateRmIntakeAmountLastBySameDateNewData(
			RmIntakeAmountDayLast lastPo, PrController controller,
			String rtuAddr, DataV2 dV2, UpDataVo cdData) throws Exception {

		lastPo.intakeId = (controller == null ? null : controller.getIntakeId());
		lastPo.controllerIdLast = (controller == null ? null : controller.getId());
		lastPo.rtuAddrLast = rtuAddr;
		lastPo.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
		lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);

		// Example: a baseline of 100.0 and a new total of 103.5 give d = 3.5, so an amount of 2.0
		// becomes 5.5. A zero or negative d adds nothing, but the baseline still moves to the new
		// total, and the next increase is counted from there.
		Double d = cdData.totalAmount - lastPo.totalAmountLast;
		if (d > 0) {
			if (lastPo.amount == null)
				lastPo.amount = d;
			else
				lastPo.amount = lastPo.amount + d;
		}

		// dt is not changed here because the reading belongs to the day already stored.
		lastPo.totalAmountLast = cdData.totalAmount;

		return lastPo;
	}

	// ///////////////////////////////////////new data of new
	// date////////////////////////////////////////////////
	private RmIntakeAmountDayLast updateRmIntakeAmountLastByNewDateNewData(
			RmIntakeAmountDayLast lastPo, PrController controller,
			String rtuAddr, DataV2 dV2, UpDataVo cdData) throws Exception {

		lastPo.intakeId = (controller == null ? null : controller.getIntakeId());
		lastPo.controllerIdLast = (controller == null ? null : controller.getId());
		lastPo.rtuAddrLast = rtuAddr;
		lastPo.dt = DateTime.dateFrom_yyyy_MM_dd1(dV2.dt);
		lastPo.dtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt);
		lastPo.rtuDtLast = DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(cdData.rtuDt);

		// Example: the previous day ended at 200 and the new total is 210, so the new day starts
		// with 10. A total lower than 200 starts the day at 0.
		Double d = cdData.totalAmount - lastPo.totalAmountLast;
		if (d > 0) {
			lastPo.amount = d;
		} else
			lastPo.amount = 0d;

		lastPo.totalAmountLast = cdData.totalAmount;

		return lastPo;
	}

	// //////////////////////////////////////////控制器改变
	// ///////////////////////////////////////////////////////////////////
	private RmIntakeAmountDay updateRmIntakeAmountByControllerChange(
			RmIntakeAmountDay po, RmIntakeAmountDayLast lastPo,
			PrController controller, String rtuAddr, DataV2 dV2, UpDataVo cdData)
			throws Exception {

		po.intakeId = (controller == null ? null : controller.getIntakeId());
		po.controllerIdLast = (controller == null ? null : controller.getId());
		po.rtuAddrLast = rtuAddr;
		po.dt = lastPo.dt;
		po.dtLast = lastPo.dtLast;
		po.rtuDtLast = lastPo.rtuDtLast;
		po.amount = lastPo.amount;
		po.totalAmountLast = lastPo.totalAmountLast;

		return po;
	}

	// ///////////////////////////////////////new data of same date of
	// databases////////////////////////////////////////////////
	private RmIntakeAmountDay updateRmIntakeAmountBySameDateNewData(
			RmIntakeAmountDay po, RmIntakeAmountDayLast lastPo,
			PrController controller, String rtuAddr, DataV2 dV2, UpDataVo cdData)
			throws Exception {

		po.intakeId = (controller == null ? null : controller.getIntakeId());
		po.controllerIdLast = (controller == null ? null : controller.getId());
		po.rtuAddrLast = rtuAddr;
		po.dt = lastPo.dt;
		po.dtLast = lastPo.dtLast;
		po.rtuDtLast = lastPo.rtuDtLast;
		po.amount = lastPo.amount;
		po.totalAmountLast = lastPo.totalAmountLast;

		return po;
	}

	/**
	 * Holds only the cumulative total and the RTU time, taken from whichever of the four message
	 * types is passed in as non-null.
	 */
	public class UpDataVo{
		public Double totalAmount; // 总累积量m3
		public String rtuDt; // 取水口时间
		
		public void valueFrom(DataCdC0Vo voC0, DataCd84Vo vo84, DataCd83OpenVo vo83Op,
				DataCd83CloseVo vo83Cl) {
			if (voC0 != null) {
				totalAmount = voC0.totalAmount;
				rtuDt= voC0.rtuDt;
			} else if (vo84 != null) {
				totalAmount = vo84.totalAmount;
				rtuDt= vo84.rtuDt;
			} else if (vo83Op != null) {
				totalAmount = vo83Op.totalAmount;
				rtuDt= vo83Op.rtuDt;
			} else if (vo83Cl != null) {
				totalAmount = vo83Cl.totalAmount;
				rtuDt= vo83Cl.rtuDt;
			} 
		}
	}

}
