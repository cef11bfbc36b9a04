/*
 * Wraps the injected data mappers behind one Spring service: client and virtual card lookups,
 * controller records, and the "Last" and history tables for alarms, valve events, work, timing and
 * hourly reports, daily amounts and losses, and command logs. Each single-row read asks its mapper
 * for a list and returns only the first element, or null when the list is null or empty. That null
 * lets a caller choose between the matching save (insert) and update (by primary key) methods.
 * Each write method runs under @Transactional with rollback for any Exception. Card number strings
 * are checked with NumUtil.isPlusIntNumber before they are parsed to Long.
 */
package com.dy.rtuMw.server.rtuData.dbSv;

import com.dy.common.util.NumUtil;
import com.dy.pipIrrGlobal.daoPr.PrControllerMapper;
import com.dy.pipIrrGlobal.daoPr.PrControllerTrampMapper;
import com.dy.pipIrrGlobal.daoRm.RmAlarmStateHistoryMapper;
import com.dy.pipIrrGlobal.daoRm.RmAlarmStateLastMapper;
import com.dy.pipIrrGlobal.daoRm.RmClientAmountDayLastMapper;
import com.dy.pipIrrGlobal.daoRm.RmClientAmountDayMapper;
import com.dy.pipIrrGlobal.daoRm.RmCommandHistoryMapper;
import com.dy.pipIrrGlobal.daoRm.RmIntakeAmountDayLastMapper;
import com.dy.pipIrrGlobal.daoRm.RmIntakeAmountDayMapper;
import com.dy.pipIrrGlobal.daoRm.RmLossDayLastMapper;
import com.dy.pipIrrGlobal.daoRm.RmLossDayMapper;
import com.dy.pipIrrGlobal.daoRm.RmOnHourReportHistoryMapper;
import com.dy.pipIrrGlobal.daoRm.RmOnHourReportLastMapper;
import com.dy.pipIrrGlobal.daoRm.RmOpenCloseValveHistoryMapper;
import com.dy.pipIrrGlobal.daoRm.RmOpenCloseValveLastMapper;
import com.dy.pipIrrGlobal.daoRm.RmTimingReportHistoryMapper;
import com.dy.pipIrrGlobal.daoRm.RmTimingReportLastMapper;
import com.dy.pipIrrGlobal.daoRm.RmWorkReportHistoryMapper;
import com.dy.pipIrrGlobal.daoRm.RmWorkReportLastMapper;
import com.dy.pipIrrGlobal.daoSe.SeClientCardMapper;
import com.dy.pipIrrGlobal.daoSe.SeVirtualCardMapper;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateHistory;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateLast;
import com.dy.pipIrrGlobal.pojoRm.RmClientAmountDay;
import com.dy.pipIrrGlobal.pojoRm.RmClientAmountDayLast;
import com.dy.pipIrrGlobal.pojoRm.RmCommandHistory;
import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDay;
import com.dy.pipIrrGlobal.pojoRm.RmIntakeAmountDayLast;
import com.dy.pipIrrGlobal.pojoRm.RmLossDay;
import com.dy.pipIrrGlobal.pojoRm.RmLossDayLast;
import com.dy.pipIrrGlobal.pojoRm.RmOnHourReportHistory;
import com.dy.pipIrrGlobal.pojoRm.RmOnHourReportLast;
import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveHistory;
import com.dy.pipIrrGlobal.pojoRm.RmOpenCloseValveLast;
import com.dy.pipIrrGlobal.pojoRm.RmTimingReportHistory;
import com.dy.pipIrrGlobal.pojoRm.RmTimingReportLast;
import com.dy.pipIrrGlobal.pojoRm.RmWorkReportHistory;
import com.dy.pipIrrGlobal.pojoRm.RmWorkReportLast;
import com.dy.pipIrrGlobal.pojoSe.SeClient;
import com.dy.pipIrrGlobal.voSe.VoCardInfo1;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stateless apart from the injected mappers, so one bean instance can serve every caller.
 */
@Service
public class DbSv {

	@Autowired
	private SeClientCardMapper seClientCardDao;
	@Autowired
	private SeVirtualCardMapper seVirtualCardDao;
	@Autowired
	private PrControllerTrampMapper prControllerTrampMapperDao;
	@Autowired
	private PrControllerMapper prControllerMapperDao;
	@Autowired
	private RmAlarmStateLastMapper rmAlarmStateLastMapperDao;
	@Autowired
	private RmAlarmStateHistoryMapper rmAlarmStateHistoryMapperDao;
	@Autowired
	private RmOpenCloseValveLastMapper rmOpenCloseValveLastMapperDao;
	@Autowired
	private RmOpenCloseValveHistoryMapper rmOpenCloseValveHistoryMapperDao;
	@Autowired
	private RmWorkReportLastMapper rmWorkReportLastMapperDao;
	@Autowired
	private RmWorkReportHistoryMapper rmWorkReportHistoryMapperDao;
	@Autowired
	private RmIntakeAmountDayLastMapper rmIntakeAmountDayLastMapperDao;
	@Autowired
	private RmIntakeAmountDayMapper rmIntakeAmountDayMapperDao;
	@Autowired
	private RmClientAmountDayLastMapper rmClientAmountDayLastMapperDao;
	@Autowired
	private RmClientAmountDayMapper rmClientAmountDayMapperDao;
	/**
	 * Holds the one current loss row per intake, read through selectByIntakeId.
	 */
	@Autowired
	private RmLossDayLastMapper rmLossLastMapperDao;
	/**
	 * Despite the field name, this wraps the per-day loss table, RmLossDay.
	 */
	@Autowired
	private RmLossDayMapper rmLossHistoryMapperDao;
	@Autowired
	private RmCommandHistoryMapper rmCommandHistoryDao;
	@Autowired
	private RmTimingReportHistoryMapper rmTimingReportHistoryDao;
	@Autowired
	private RmTimingReportLastMapper rmTimingReportLastDao;
	@Autowired
	private RmOnHourReportHistoryMapper rmOnHourReportHistoryDao;
	@Autowired
	private RmOnHourReportLastMapper rmOnHourReportLastDao;

	/**
	 * Resolves a physical card, given by card address and card number, to its owning client, or
	 * returns null. A card number that fails the positive-integer check, such as "12a" or "-5",
	 * returns null without any query. A match is copied from the row map into a new SeClient with
	 * only id, name and address set. Each of the keys clientId, clientName and clientAddress must
	 * hold a non-null value, because toString is called on it.
	 */
	public SeClient getClientIdAndNameByCardAddrAndCardNo(String icCardAddr, String icCardNo) {
		SeClient vo = null;
		if(NumUtil.isPlusIntNumber(icCardNo)) {
			Long icCardNoLong = Long.parseLong(icCardNo);
			Map<String, Object> map = seClientCardDao.getClientIdAndNameByCardAddrAndCardNo(icCardAddr, icCardNoLong);
			// An empty map means no matching card, the same as null.
			if(map!=null && map.size()>0) {
				vo = new SeClient();
				vo.setId(Long.parseLong(map.get("clientId").toString()));
				vo.setName(map.get("clientName").toString());
				vo.setAddress(map.get("clientAddress").toString());
			}
		}
		return vo;
	}
	
	/**
	 * Same lookup as the physical-card version, but by virtual card number alone through the
	 * virtual card mapper.
	 */
	public SeClient getClientIdAndNameByVsCardNo(String icCardNo) {
		SeClient vo = null;
		if(NumUtil.isPlusIntNumber(icCardNo)) {
			Long icCardNoLong = Long.parseLong(icCardNo);
			Map<String, Object> map = seVirtualCardDao.getClientIdAndNameByVsCardNo(icCardNoLong);
			if(map!=null && map.size()>0) {
				vo = new SeClient();
				vo.setId(Long.parseLong(map.get("clientId").toString()));
				vo.setName(map.get("clientName").toString());
				vo.setAddress(map.get("clientAddress").toString());
			}
		}
		return vo;
	}
	
	/**
	 * Only the first controller in the mapper's list is returned, so the mapper's ordering decides
	 * which one wins when several share an address.
	 */
	public PrController getControllersByRtuAddrAndIntakeNotNull(String rtuAddr) {
		List<PrController> list = prControllerMapperDao.getControllersByRtuAddrAndIntakeNotNull(rtuAddr);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	/**
	 * Returns the first stored PrControllerTramp for the address, or null when none exists.
	 */
	public PrControllerTramp getPrControllerTrampByRtuAddr(String rtuAddr) {
		List<PrControllerTramp> list = prControllerTrampMapperDao.getPrControllerTrampByRtuAddr(rtuAddr);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	/**
	 * Inserts a new PrControllerTramp. getOrgTag() must not return null, because it is trimmed
	 * before the insert.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void savePrConctrollerTramp(PrControllerTramp po) {
		// A tag longer than two characters after trimming is replaced with "DY". For example, "
		// ABC " trims to three characters and becomes "DY", while "AB" is stored as given.
		if(po.getOrgTag().trim().length()>2)
			po.setOrgTag("DY");
		prControllerTrampMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updatePrConctrollerTramp(PrControllerTramp po) {
		prControllerTrampMapperDao.updateByPrimaryKey(po);
	}
	
	/**
	 * Current alarm state of one intake, or null when it has none yet.
	 */
	public RmAlarmStateLast getRmAlarmStateLast(Long intakeId) {
		List<RmAlarmStateLast> list = rmAlarmStateLastMapperDao.selectByIntakeId(intakeId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	/**
	 * Inserts the first current-alarm row for an intake; later changes go through
	 * updateRmAlarmStateLast.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void saveRmAlarmStateLast(RmAlarmStateLast po) {
		rmAlarmStateLastMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmAlarmStateLast(RmAlarmStateLast po) {
		rmAlarmStateLastMapperDao.updateByPrimaryKey(po);
	}
	
	/**
	 * History rows are only inserted; no update method exists for them here.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void saveRmAlarmStateHistory(RmAlarmStateHistory po) {
		rmAlarmStateHistoryMapperDao.insert(po);
	}
	
	/**
	 * Applies the use-state change to the virtual cards linked to the intake, stamped with the
	 * given time.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void updateVirCardNoUseState(Long intakeId, Date now) {
		seVirtualCardDao.updateVcCardNoUseStateByIntakeId(intakeId, now);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmTimingReportHistory(RmTimingReportHistory po) {
		rmTimingReportHistoryDao.insert(po);
	}
	
	/**
	 * A read like the others, but run inside a transaction; returns the first row or null.
	 */
	@Transactional(rollbackFor={Exception.class})
	public RmTimingReportLast getRmTimingReportLast(Long intakeId) {
		List<RmTimingReportLast> list = rmTimingReportLastDao.getRmTimingReportLast(intakeId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		return null;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmTimingReportLast(RmTimingReportLast po) {
		rmTimingReportLastDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmTimingReportLast(RmTimingReportLast po) {
		rmTimingReportLastDao.updateByPrimaryKey(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmOnHourReportHistory(RmOnHourReportHistory po) {
		rmOnHourReportHistoryDao.insert(po);
	}
	
	/**
	 * Same first-row-or-null read as getRmTimingReportLast, for the hourly report table.
	 */
	@Transactional(rollbackFor={Exception.class})
	public RmOnHourReportLast getRmOnHourReportLast(Long intakeId) {
		List<RmOnHourReportLast> list = rmOnHourReportLastDao.getRmOnHourReportLast(intakeId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		return null;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmOnHourReportLast(RmOnHourReportLast po) {
		rmOnHourReportLastDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmOnHourReportLast(RmOnHourReportLast po) {
		rmOnHourReportLastDao.updateByPrimaryKey(po);
	}
	
	/**
	 * Current open/close valve record of an intake, or null.
	 */
	public RmOpenCloseValveLast getRmOpenCloseValveLast(Long intakeId) {
		List<RmOpenCloseValveLast> list = rmOpenCloseValveLastMapperDao.selectByIntakeId(intakeId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmOpenCloseValveLast(RmOpenCloseValveLast po) {
		rmOpenCloseValveLastMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmOpenCloseValveLast(RmOpenCloseValveLast po) {
		rmOpenCloseValveLastMapperDao.updateByPrimaryKey(po);
	}
	
	/**
	 * Reads by primary key and returns the mapper's result directly, without any list unwrapping.
	 */
	public RmOpenCloseValveHistory getRmOpenCloseValveHistory(Long id) {
		return rmOpenCloseValveHistoryMapperDao.selectByPrimaryKey(id);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmOpenCloseValveHistory(RmOpenCloseValveHistory po) {
		rmOpenCloseValveHistoryMapperDao.insert(po);
	}
	
	/**
	 * Replaces the whole stored row by primary key, so the passed object must carry every column
	 * value, not only the changed ones.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void updateRmOpenCloseValveHistory(RmOpenCloseValveHistory po) {
		rmOpenCloseValveHistoryMapperDao.updateByPrimaryKey(po);
	}
	
	/**
	 * Current work report of an intake, or null.
	 */
	public RmWorkReportLast getRmWorkReportLast(Long intakeId) {
		List<RmWorkReportLast> list = rmWorkReportLastMapperDao.selectByIntakeId(intakeId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmWorkReportLast(RmWorkReportLast po) {
		rmWorkReportLastMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmWorkReportLast(RmWorkReportLast po) {
		rmWorkReportLastMapperDao.updateByPrimaryKey(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmWorkReportHistory(RmWorkReportHistory po) {
		rmWorkReportHistoryMapperDao.insert(po);
	}
	
	/**
	 * Current daily-amount row of an intake, or null.
	 */
	public RmIntakeAmountDayLast getRmIntakeAmountLast(Long intakeId) {
		List<RmIntakeAmountDayLast> list = rmIntakeAmountDayLastMapperDao.selectByIntakeId(intakeId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmIntakeAmountLast(RmIntakeAmountDayLast po) {
		rmIntakeAmountDayLastMapperDao.insert(po);
	}
	
	/**
	 * Appends one per-day intake amount row; an existing day row is changed through
	 * updateRmIntakeAmountDay.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void saveRmIntakeAmountDay(RmIntakeAmountDay po) {
		rmIntakeAmountDayMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmIntakeAmountLast(RmIntakeAmountDayLast po) {
		rmIntakeAmountDayLastMapperDao.updateByPrimaryKey(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmIntakeAmountDay(RmIntakeAmountDay po) {
		rmIntakeAmountDayMapperDao.updateByPrimaryKey(po);
	}
	
	/**
	 * Fetches a day row by its own id, not by intake.
	 */
	public RmIntakeAmountDay getRmIntakeAmountDay(Long id) {
		return rmIntakeAmountDayMapperDao.selectByPrimaryKey(id);
	}
	
	/**
	 * Keyed by client id rather than intake id, unlike the other "Last" reads.
	 */
	public RmClientAmountDayLast getRmClientAmountLast(Long clientId) {
		List<RmClientAmountDayLast> list = rmClientAmountDayLastMapperDao.selectByClientId(clientId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmClientAmountLast(RmClientAmountDayLast po) {
		rmClientAmountDayLastMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmClientAmountDay(RmClientAmountDay po) {
		rmClientAmountDayMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmClientAmountLast(RmClientAmountDayLast po) {
		rmClientAmountDayLastMapperDao.updateByPrimaryKey(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmClientAmountDay(RmClientAmountDay po) {
		rmClientAmountDayMapperDao.updateByPrimaryKey(po);
	}
	
	public RmClientAmountDay getRmClientAmountDay(Long id) {
		return rmClientAmountDayMapperDao.selectByPrimaryKey(id);
	}
	
	/**
	 * Finds the client's amount row for a date. The mapper's query decides how the date is
	 * matched, and only its first result is returned.
	 */
	public RmClientAmountDay getRmClientAmountByClientAndDate(Long clientId,Date dt) {
		List<RmClientAmountDay> list = rmClientAmountDayMapperDao.selectByClientAndDate(clientId, dt);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	/**
	 * Current loss row of an intake, or null.
	 */
	public RmLossDayLast getRmLossLast(Long intakeId) {
		List<RmLossDayLast> list = rmLossLastMapperDao.selectByIntakeId(intakeId);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmLossLast(RmLossDayLast po) {
		rmLossLastMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void saveRmLossHistory(RmLossDay po) {
		rmLossHistoryMapperDao.insert(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmLossLast(RmLossDayLast po) {
		rmLossLastMapperDao.updateByPrimaryKey(po);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateRmLossHistory(RmLossDay po) {
		rmLossHistoryMapperDao.updateByPrimaryKey(po);
	}
	
	public RmLossDay getRmLossHistory(Long id) {
		return rmLossHistoryMapperDao.selectByPrimaryKey(id);
	}
	
	/**
	 * The lookup takes only a date, with no intake, so when rows of several intakes match, only
	 * the first returned row comes back.
	 */
	public RmLossDayLast getRmLossLastByDate(Date dt) {
		List<RmLossDayLast> list = rmLossLastMapperDao.selectByDate(dt);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	/**
	 * Same first-match rule as getRmLossLastByDate, applied to the per-day loss table.
	 */
	public RmLossDay getRmLossHistoryByDate(Date dt) {
		List<RmLossDay> list = rmLossHistoryMapperDao.selectByDate(dt);
		if(list!=null && list.size()>0) {
			return list.get(0);
		}
		else
			return null;
	}
	
	/**
	 * Returns card details for a physical card, given by address and number. It returns null for a
	 * card number that fails the positive-integer check, and for no match.
	 */
	public VoCardInfo1 getIcCard(String cardAddr,String cardNo) {
		if(NumUtil.isPlusIntNumber(cardNo)) {
			Long icCardNoLong = Long.parseLong(cardNo);
			List<VoCardInfo1> list = seClientCardDao.getCardsByAddrAndNum(cardAddr,icCardNoLong);
			if(list!=null && list.size()>0) {
				return list.get(0);
			}
			else
				return null;
		}
		else
			return null;
	}
	
	/**
	 * Virtual-card version of getIcCard, matched by card number alone.
	 */
	public VoCardInfo1 getVirIcCard(String cardNo) {
		if(NumUtil.isPlusIntNumber(cardNo)) {
			Long icCardNoLong = Long.parseLong(cardNo);
			List<VoCardInfo1> list = seVirtualCardDao.getCardsByNum(icCardNoLong);
			if(list!=null && list.size()>0) {
				return list.get(0);
			}
			else
				return null;
		}
		else
			return null;
	}
	
	/**
	 * Writes the remaining balance passed in for the card id. Any arithmetic on the balance is
	 * done by the caller.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void updateIcCardRemainMoney(Long id,Double remainMoney) {
		seClientCardDao.updateMoney(id, remainMoney);
	}
	
	@Transactional(rollbackFor={Exception.class})
	public void updateVirIcCardRemainMoney(Long id,Double remainMoney) {
		seVirtualCardDao.updateMoney(id, remainMoney);
	}
	
	/**
	 * The command id string is parsed with Long.parseLong without a prior check, so a non-numeric
	 * id throws NumberFormatException instead of returning null.
	 */
	public RmCommandHistory getCommandLog(String commandId) {
		return rmCommandHistoryDao.selectByPrimaryKey(Long.parseLong(commandId));
	}
	
	/**
	 * Replaces the stored command log row matched by the primary key of po.
	 */
	@Transactional(rollbackFor={Exception.class})
	public void updateCommandLog(RmCommandHistory po) {
		rmCommandHistoryDao.updateByPrimaryKey(po);
	}
}
