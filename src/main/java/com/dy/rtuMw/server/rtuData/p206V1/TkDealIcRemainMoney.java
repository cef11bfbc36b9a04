/*
 * Lowers a stored IC card balance to the remaining money carried in a cd84, cd83 open or cd83
 * close report. execute copies the card address, card number and remaining money from whichever of
 * these report types arrived into an UpDataVo. doDeal then looks the card up, as a physical card
 * by address and number or, when the address is all zeros, as a virtual card by number alone. The
 * balance is written only when it is lower than the stored one or nothing is stored.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83OpenVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd84Vo;
import com.dy.pipIrrGlobal.voSe.VoCardInfo1;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealIcRemainMoney extends TaskSurpport {

    private static final Logger log = LogManager.getLogger(TkDealIcRemainMoney.class.getName());
    public static final String taskId = "TkDealIcRemainMoney";

    @Override
    public void execute(Object data) {
        Data d = (Data) data;
        DataV1 dV1 = (DataV1) d.getSubData();
        Object cdObj = dV1.subData;
        if (cdObj != null && (cdObj instanceof DataCd84Vo || cdObj instanceof DataCd83OpenVo || cdObj instanceof DataCd83CloseVo)) {
            Object[] objs = this.getTaskResults("TkPreGenObjs");
            DbSv sv = (DbSv) objs[0];
            try {
                UpDataVo vo = new UpDataVo();
                if (cdObj instanceof DataCd84Vo)
                    vo.valueFrom((DataCd84Vo) cdObj, null, null);
                else if (cdObj instanceof DataCd83OpenVo)
                    vo.valueFrom(null, (DataCd83OpenVo) cdObj, null);
                else if (cdObj instanceof DataCd83CloseVo)
                    vo.valueFrom(null, null, (DataCd83CloseVo) cdObj);
                // Any exception from the lookup or the update is logged here and not rethrown.
                doDeal(sv, dV1, vo);
            } catch (Exception e) {
                log.error("保存取水口日用水量和漏损量数据时发生异常", e);
            }
        }
    }

    // 处理IC卡余额
    private void doDeal(DbSv sv, DataV1 dV1, UpDataVo dataVo) throws Exception {
        // Nothing is done without a card number, and a null remainMoney also skips the card
        // lookup.
        if (dataVo.icCardNo == null) return;
        if (dataVo.isVirIcCard == false) {
            if (dataVo.remainMoney != null) {
                VoCardInfo1 vo = sv.getIcCard(dataVo.icCardAddr, dataVo.icCardNo);
                if (vo != null && vo.id != null) {
                    if (vo.money != null) {
                        // The stored money is converted to float and compared with the reported
                        // amount. For example, stored 50.0 and reported 42.5 writes 42.5, while
                        // stored 40.0 and reported 42.5 leaves 40.0, so the balance is never
                        // raised here.
                        if (vo.money.floatValue() > dataVo.remainMoney)
                            updateIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
                    } else {
                        updateIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
                    }
                }
            }
        } else {
            if (dataVo.remainMoney != null) {
                // Virtual cards are found by card number only; the card address is not used.
                VoCardInfo1 vo = sv.getVirIcCard(dataVo.icCardNo);
                if (vo != null && vo.id != null) {
                    if (vo.money != null) {
                        if (vo.money.floatValue() > dataVo.remainMoney)
                            updateVirIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
                    } else {
                        updateVirIcCardRemainMoney(sv, vo.id, dataVo.remainMoney);
                    }
                }
            }
        }
    }

    // 更新实体卡余额
    private void updateIcCardRemainMoney(DbSv sv, Long id, Double remainMoney) {
        sv.updateIcCardRemainMoney(id, remainMoney);
    }

    // 更新虚拟卡余额
    private void updateVirIcCardRemainMoney(DbSv sv, Long id, Double remainMoney) {
        sv.updateVirIcCardRemainMoney(id, remainMoney);
    }

    // 用户数据临时对象
    private class UpDataVo {
        /**
         * Set by valueFrom whenever one of its arguments is non-null; doDeal unboxes it, so it
         * must be set before doDeal runs.
         */
        public Boolean isVirIcCard;
        public String icCardAddr;
        public String icCardNo;
        public Double remainMoney;

        /**
         * Takes the first non-null argument in the order cd84, cd83 open, cd83 close; the other
         * arguments are ignored.
         */
        public void valueFrom(DataCd84Vo vo84
                , DataCd83OpenVo vo83Op
                , DataCd83CloseVo vo83Cl) {
            if (vo84 != null) {
                if (this.isAll0(vo84.cardAddr))
                    this.isVirIcCard = true;
                else
                    this.isVirIcCard = false;
                this.icCardAddr = vo84.cardAddr;
                this.icCardNo = vo84.cardNo;
                this.remainMoney = vo84.remainMoney;
            } else if (vo83Op != null) {
                if (this.isAll0(vo83Op.icCardAddr))
                    this.isVirIcCard = true;
                else
                    this.isVirIcCard = false;
                this.icCardAddr = vo83Op.icCardAddr;
                this.icCardNo = vo83Op.icCardNo;
                this.remainMoney = vo83Op.remainMoney;
            } else if (vo83Cl != null) {
                if (this.isAll0(vo83Cl.icCardAddr))
                    this.isVirIcCard = true;
                else
                    this.isVirIcCard = false;
                this.icCardAddr = vo83Cl.icCardAddr;
                this.icCardNo = vo83Cl.icCardNo;
                this.remainMoney = vo83Cl.remainMoney;
            }
        }

        /**
         * Returns true only for a non-blank string made entirely of '0' characters. For example,
         * '000000' gives true, '00A0' leaves 'A' and gives false, and null or blank gives false.
         * Only the blank check trims, so ' 00 ' leaves two spaces and gives false.
         */
        private boolean isAll0(String s) {
            if (s == null || s.trim().equals(""))
                return false;
            s = s.replaceAll("0", "");
            if (s.equals(""))
                return true;
            return false;
        }
    }
}
