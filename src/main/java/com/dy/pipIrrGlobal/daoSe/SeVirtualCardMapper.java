/*
 * Virtual card queries keyed by card number: finds the owning client as a map and lists card info.
 * It also updates remaining money and resets the use state of cards on an intake, taking a Date
 * parameter dt.
 */
package com.dy.pipIrrGlobal.daoSe;

import com.dy.pipIrrGlobal.voSe.VoCardInfo1;

import org.apache.ibatis.annotations.Param;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 虚拟卡
 */
public interface SeVirtualCardMapper {
	/**按虚拟卡号查农户，键：clientId、clientName、clientAddress*/
	Map<String, Object> getClientIdAndNameByVsCardNo(Long cardNo);
	List<VoCardInfo1> getCardsByNum(Long cardNo);
	int updateMoney(@Param("id") Long id, @Param("remainMoney") Double remainMoney);
	/**取水口上的虚拟卡置为未用*/
	int updateVcCardNoUseStateByIntakeId(@Param("intakeId") Long intakeId, @Param("dt") Date dt);
}
