/*
 * Client IC card queries: finds the owning client as a map, lists card info by card address and
 * number, and writes a card's remaining money.
 */
package com.dy.pipIrrGlobal.daoSe;

import com.dy.pipIrrGlobal.voSe.VoCardInfo1;

import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

/**
 * 农户IC卡
 */
public interface SeClientCardMapper {
	/**按卡地址和卡号查农户，键：clientId、clientName、clientAddress*/
	Map<String, Object> getClientIdAndNameByCardAddrAndCardNo(@Param("cardAddr") String cardAddr, @Param("cardNo") Long cardNo);
	List<VoCardInfo1> getCardsByAddrAndNum(@Param("cardAddr") String cardAddr, @Param("cardNo") Long cardNo);
	int updateMoney(@Param("id") Long id, @Param("remainMoney") Double remainMoney);
}
