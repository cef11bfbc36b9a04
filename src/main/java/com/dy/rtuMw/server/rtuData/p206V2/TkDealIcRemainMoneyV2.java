/*
 * Writes the remaining money carried by DataCd84Vo, DataCd83OpenVo and DataCd83CloseVo messages
 * back to the stored IC card record. execute filters by payload type, copies the card fields into
 * an UpDataVo, and passes them to doDeal with the DbSv from TkPreGenObjsV2. doDeal looks up a
 * physical card by address and number, or a virtual card by number alone. It writes the reported
 * balance only when the stored balance is missing or higher. Any exception is logged and not
 * rethrown.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83CloseVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83OpenVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd84Vo;
import com.dy.pipIrrGlobal.voSe.VoCardInfo1;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 处理ic卡剩余金额数据
 */
public class TkDealIcRemainMoneyV2 extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkDealIcRemainMoneyV2.class.getName());

	public final static String taskId = "TkDealIcRemainMoneyV2";

	@Override
	public void execute(Object data) {

		Data d = (Data) data;
		DataV2 dV2 = ((DataV2) d.getSubData());
		Object cdObj = dV2.subData;

		// Every other payload type returns before the task results are read, so no database access
		// happens for it.
		if (cdObj == null
				|| !(cdObj instanceof DataCd84Vo
						|| cdObj instanceof DataCd83OpenVo || cdObj instanceof DataCd83CloseVo))
			return;

		// objs[0] holds the DbSv built by TkPreGenObjsV2, so that task's results must already
		// exist when this task runs.
		Object[] objs = getTaskResults("TkPreGenObjsV2");
		DbSv sv = (DbSv) objs[0];

		try {
			UpDataVo vo = new UpDataVo();
			if (cdObj instanceof DataCd84Vo)
				vo.valueFrom((DataCd84Vo) cdObj, null, null);
			else if (cdObj instanceof DataCd83OpenVo)
				vo.valueFrom(null, (DataCd83OpenVo) cdObj, null);
			else if (cdObj instanceof DataCd83CloseVo)
				vo.valueFrom(null, null, (DataCd83CloseVo) cdObj);
			doDeal(sv, dV2, vo);
		} catch (Exception e) {
			log.error("保存取水口日用水量和漏损量数据时发生异常", e);
		}
	}

	private void doDeal(DbSv sv, DataV2 dV2, UpDataVo dataVo) throws Exception {

		// Messages without a card number, or without a remaining amount, change nothing.
		if (dataVo.icCardNo != null) {
			// valueFrom always sets isVirIcCard when it receives one non-null message. An address
			// made only of '0' characters selects the virtual-card table.
			if (!dataVo.isVirIcCard) {
				if (dataVo.remainMoney != null) {
					VoCardInfo1 vo = sv.getIcCard(dataVo.icCardAddr,
							dataVo.icCardNo);
					if(vo!=null&&vo.id!=null){
						if (vo.money != null) {
							// The balance is only lowered here. With 50.0 stored, a report of 42.5
							// is written, while a report of 60.0 leaves 50.0 in place.
							if (vo.money.floatValue() > dataVo.remainMoney) {
								updateIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
							}
						} else {
							updateIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
						}
					}
				}
			} else {
				if (dataVo.remainMoney != null) {
					VoCardInfo1 vo = sv.getVirIcCard(dataVo.icCardNo);
					if(vo!=null&&vo.id!=null){
						if (vo.money != null) {
							if (vo.money.floatValue() > dataVo.remainMoney) {
								updateVirIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
							}
						} else {
							updateVirIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
						}
					}
				}
			}
		}
		
	}

	private void updateIcCardRemainMoney(DbSv sv, Long id, Double remainMoney) {
		sv.updateIcCardRemainMoney(id, remainMoney);
	}

	private void updateVirIcCardRemainMoney(DbSv sv, Long id, Double remainMoney) {
		sv.updateVirIcCardRemainMoney(id, remainMoney);
	}

	/**
	 * Gives the three message types one common form, so doDeal does not depend on which message
	 * arrived.
	 */
	private class UpDataVo{
		public Boolean isVirIcCard;// 是否为虚拟卡
		public String icCardAddr;// 用户地址
		public String icCardNo;// 卡号
		public Double remainMoney;// 剩余金额
		
		public void valueFrom(DataCd84Vo vo84, DataCd83OpenVo vo83Op,
				DataCd83CloseVo vo83Cl) {
			if (vo84 != null) {
				if (isAll0(vo84.cardAddr))
					isVirIcCard = true;
				else
					isVirIcCard = false;

				icCardAddr = vo84.cardAddr;
				icCardNo = vo84.cardNo;
				remainMoney = vo84.remainMoney;
			} else if (vo83Op != null) {
				if (isAll0(vo83Op.icCardAddr))
					isVirIcCard = true;
				else
					isVirIcCard = false;

				icCardAddr = vo83Op.icCardAddr;
				icCardNo = vo83Op.icCardNo;
				remainMoney = vo83Op.remainMoney;
			} else if (vo83Cl != null) {
				if (isAll0(vo83Cl.icCardAddr))
					isVirIcCard = true;
				else
					isVirIcCard = false;

				icCardAddr = vo83Cl.icCardAddr;
				icCardNo = vo83Cl.icCardNo;
				remainMoney = vo83Cl.remainMoney;
			}
		}

		/**
		 * A null or blank address returns false, so that card is treated as physical. "0000"
		 * returns true, and "0012" returns false because "12" remains after the zeros are removed.
		 */
		private boolean isAll0(String s) {
			if (s == null || (s.trim()).equals(""))
				return false;

			s = s.replaceAll("0", "");
			if (s.equals(""))
				return true;
			else
				return false;
		}

	}
}
