/*
 * Tracks one firmware upgrade job across a set of RTUs. setTask validates the job, Base64-decodes
 * the program and splits it into packages, then creates one per-device record per address, each
 * starting offline (-1). trigger receives each device reply and hands it to that device's record,
 * after applying the open-valve rule and the concurrency cap. The protected count methods end
 * offline or stalled devices by time, store the running total that trigger reads, and report
 * whether every record is over. initOption must run before setTask, because setTask passes
 * failTryTimes and trigger unboxes openNoUpgrade and lastOpenMaxGoOn.
 */
package com.dy.rtuMw.server.upgrade;

import com.alibaba.fastjson2.annotation.JSONField;
import com.dy.common.mw.protocol.rtuState.RtuStatus;
import com.dy.common.softUpgrade.parse.HexFileParse;
import com.dy.common.softUpgrade.state.UpgradeRtu;
import com.dy.common.softUpgrade.state.UpgradeState;
import com.dy.common.softUpgrade.state.UpgradeTaskVo;
import com.dy.common.util.Callback;
import com.dy.common.util.DateTime;
import com.dy.rtuMw.server.forTcp.RtuStatusDealer;
import lombok.Data;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Data
public class UpgradeTask
{
	private static final Logger log = LogManager.getLogger(UpgradeTask.class.getName());
	protected static final String TaskOverType_Natural = "自然";
	protected static final String TaskOverType_Force = "强制";
	public UpgradeTask(){
		curUgRunningRtuTotal = 0;
	}
	/**
	 * Fields marked serialize = false are left out when fastjson2 writes the task, so only
	 * setupDt, taskVo and the three over fields are serialized.
	 */
	@JSONField(serialize = false)
	protected Integer failTryTimes;
	@JSONField(serialize = false)
	protected Integer ugMaxRtuSameTime;
	/**
	 * When true, a device whose valve was last reported open less than lastOpenMaxGoOn
	 * milliseconds ago is ended with state 6 instead of being upgraded.
	 */
	@JSONField(serialize = false)
	private Boolean openNoUpgrade;
	@JSONField(serialize = false)
	private Integer lastOpenMaxGoOn;
	/**
	 * Readable setup time; setupDtLong holds the same moment in epoch milliseconds and is the base
	 * for every duration check below.
	 */
	public String setupDt;
	@JSONField(serialize = false)
	private Long setupDtLong ;
	public UpgradeTaskVo taskVo;
	@JSONField(serialize = false)
	protected byte[][] softFileDataGrp;
	@JSONField(serialize = false)
	protected ConcurrentHashMap<String,UpgradeRtu> upgradeRtus;
	public boolean taskIsOver = false;
	public String taskOverType = "";
	public String taskOverDt = "";

	/**
	 * Snapshot written by countRunningRtuCount and read by trigger, so the cap only sees the count
	 * from the last call to that method.
	 */
	@JSONField(serialize = false)
	protected int curUgRunningRtuTotal = 0;

	public void initOption(
			Boolean openNoUpgrade
			,Integer lastOpenMaxGoOn
			,Integer failTryTimes
			,Integer ugMaxRtuSameTime
	){
		this.openNoUpgrade=openNoUpgrade;
		this.lastOpenMaxGoOn=lastOpenMaxGoOn;
		this.failTryTimes=failTryTimes;
		this.ugMaxRtuSameTime=ugMaxRtuSameTime;
	}

	public void setTask(UpgradeTaskVo taskVo)throws Exception
	{
		// Each check throws with a message and leaves the task unchanged; both addresses must be
		// exactly 8 characters after trimming.
		if(taskVo.id == null || taskVo.id.trim().length() == 0){
			throw new Exception("升级任务id必须提供");
		}

		if(taskVo.softFileName == null || taskVo.softFileName.trim().length() == 0){
		throw new Exception("升级软件（hex）文件名称必须提供");
	}
		if(taskVo.softStoreAddr == null || taskVo.softStoreAddr.trim().length() != 8){
			throw new Exception("升级程序存放地址不合法，必须是8字符（十六进制）的字符串");
		}
		if(taskVo.softStartAddr == null || taskVo.softStartAddr.trim().length() != 8){
			throw new Exception("程序覆盖起始地址不合法，必须是8字符（十六进制）的字符串");
		}
		if(taskVo.softFileData64 == null || taskVo.softFileData64.trim().length() == 0){
			throw new Exception("升级程序内容必须提供");
		}
		if(taskVo.softBytesCalculate == null ){
			throw new Exception("公式计算升级程序有效序字节数必须提供");
		}
		if(taskVo.softByteSrc16 == null ){
			throw new Exception("有效升级程序字节数CRC16校验值必须提供");
		}
		if(taskVo.rtuAddrList == null || taskVo.rtuAddrList.size() <= 0){
			throw new Exception("升级设备RTU地址必须提供");
		}
		if(taskVo.callbackWebUrl == null || taskVo.callbackWebUrl.trim().equals("")){
			throw new Exception("回调网址必须提供");
		}
		// Every call rebuilds the record map, so calling setTask again discards all earlier device
		// progress.
		setupDt = DateTime.yyyy_MM_dd_HH_mm_ss();
		setupDtLong = System.currentTimeMillis();
		this.taskVo = taskVo;
		this.upgradeRtus = new ConcurrentHashMap<>();

		if(taskVo.softFileData64 != null && ! taskVo.softFileData64.trim().equals("")){
			taskVo.softFileData = Base64.getDecoder().decode(taskVo.softFileData64);
			List<byte[]> listBytes = new HexFileParse().
					splitBytesByUnit512(taskVo.softFileData);
			this.softFileDataGrp = listBytes.toArray(new byte[0][]);
			// A failure while creating records is only logged, leaving the map partly filled while
			// setTask still returns normally.
			try{
				for(String rtuAddr:this.taskVo.rtuAddrList){
					// every RTU starts in the offline state (-1)
					UpgradeRtu ugRtu = new UpgradeRtuDev(this.taskVo,failTryTimes,rtuAddr,this.softFileDataGrp.length,-1);
					this.upgradeRtus.put(rtuAddr, ugRtu);
				};
			}catch(Exception e){
				log.error(e);
			}
		};

	}

	/**设备回复信息触发升级
	 * @param rtuAddr	rtu的地址
	 * @param code	回复mc的报文码
	 * @param callbackCom	回调
	 * @param objects	预留参数,依调用方具体情况而定
	 * */
	public void trigger(final String rtuAddr,final String code,final String protocolName,final Short protocolVersion,final Callback callbackCom
			, final Object...objects){
		if(this.upgradeRtus == null || this.upgradeRtus.size() <= 0 || taskVo.rtuAddrList == null || taskVo.rtuAddrList.size() <= 0){
			return;
		}
		UpgradeRtu ugRtu = this.upgradeRtus.get(rtuAddr);
		// A listed address with no record gets one built with the constructor that takes no state,
		// and this reply is not forwarded; the next reply from that device reaches it.
		if(ugRtu == null){
			if(taskVo.rtuAddrList.contains(rtuAddr)){
				ugRtu = new UpgradeRtuDev(this.taskVo,failTryTimes,rtuAddr,this.softFileDataGrp.length);
				upgradeRtus.put(rtuAddr, ugRtu);
			}else{
				return;
			}
		}else{
			// Replies from finished devices are ignored.
			if(ugRtu.isOver){
				return;
			}
			// Example: lastOpenMaxGoOn 60000 and valve open reported 20000 ms ago gives gap 20000
			// < 60000, so the device ends with state 6.
			if(this.openNoUpgrade){
				RtuStatus rtuStatus = RtuStatusDealer.oneStatus(rtuAddr);
				if(rtuStatus != null){
					if(rtuStatus.valveOpenTrueCloseFalse != null && rtuStatus.valveOpenTrueCloseFalse){
						if(rtuStatus.valveStatusLastTimeStamp != null){
							Long now = System.currentTimeMillis();
							Long gap = now - rtuStatus.valveStatusLastTimeStamp;
							if(gap < this.lastOpenMaxGoOn){
								ugRtu.isOver = true;
								// 6: not upgraded because the valve is open
								ugRtu.state = 6;
								return;
							}
						}
					}
				}
			}
			// The cap comes from UpgradeUnit.confVo, not from the ugMaxRtuSameTime field; zero or
			// below disables it and every reply is forwarded.
			if(UpgradeUnit.confVo.ugMaxRtuAtOnce > 0){
				// -1: offline, 0: not started
				if(ugRtu.state == -1){
					// The running total is the value last stored by countRunningRtuCount, not a
					// live count. Over the limit, an offline RTU that has just replied moves to 0
					// (not started), so countOffRtuAndSetIfOver no longer marks it as 5. At the
					// limit, no further RTU starts.
					if(this.curUgRunningRtuTotal >= UpgradeUnit.confVo.ugMaxRtuAtOnce){
						ugRtu.state = 0;
						return;
					}else{
						ugRtu.trigger(code,protocolName,protocolVersion,this.softFileDataGrp,callbackCom,objects);
					}
				}else if(ugRtu.state == 0){
					if(this.curUgRunningRtuTotal >= UpgradeUnit.confVo.ugMaxRtuAtOnce){
						return;
					}else{
						ugRtu.trigger(code,protocolName,protocolVersion,this.softFileDataGrp,callbackCom,objects);
					}
				}else{
					// Devices in any other state are forwarded whatever the cap, so a running
					// upgrade is never paused.
					ugRtu.trigger(code,protocolName,protocolVersion,this.softFileDataGrp,callbackCom,objects);
				}
			}else{
				ugRtu.trigger(code,protocolName,protocolVersion,this.softFileDataGrp,callbackCom,objects);
			}
		}
	}

	/**
	 * Repeated calls keep the first end time and type.
	 */
	public void forceOver(){
		if(!taskIsOver){
			taskIsOver = true;
			taskOverType = TaskOverType_Force;
			taskOverDt = DateTime.yyyy_MM_dd_HH_mm_ss();
		}
	}

	/**
	 * Codes 3 and 4 count as failures only once over, while 5 and 6 are always set together with
	 * isOver, so they always count.
	 */
	public UpgradeState currentUpgradeState(){
		UpgradeState state = new UpgradeState();
		if(this.taskVo.rtuAddrList == null || this.taskVo.rtuAddrList.size() <= 0){
			return state;
		}
		state.rtuTotal = this.taskVo.rtuAddrList.size();
		if(this.upgradeRtus == null || this.upgradeRtus.size() <= 0){
			return state;
		}
		// An AtomicBoolean is used because the lambda cannot assign a local variable.
		AtomicBoolean hasRunning = new AtomicBoolean(false);
		this.upgradeRtus.values().forEach(info -> {
			if(info.state == -1){
				state.offLineTotal++;
			}else if(info.state == 0){
				state.unStartTotal++;
			}else if(info.state == 1){
				state.runningTotal++;
			}else if(info.state == 2){
				state.successTotal++;
			}else if(info.state == 3){
				state.dieOneTotal++;
				if(info.isOver){
					state.failTotal++;
				}
			}else if(info.state == 4){
				state.dieMultiTotal++;
				if(info.isOver){
					state.failTotal++;
				}
			}else if(info.state == 5){
				state.failTotal++;
				state.failOffTotal++;
			}else if(info.state == 6){
				state.failTotal++;
				state.failOpenTotal++;
			}
			if(info.isOver){
				state.overTotal++;
			}else {
				hasRunning.set(true);
			}
		});
		// allOver is true only when every record has isOver set.
		if(hasRunning.get() == false){
			state.allOver = true;
		}else{
			state.allOver = false;
		}
		return state;
	}

	public UpgradeRtu upgradeInfos(String rtuAddr){
		return this.upgradeRtus.get(rtuAddr);
	}

	/**
	 * Unknown addresses are skipped, and results follow the order of the given list.
	 */
	public List<UpgradeRtu> upgradeInfos(List<String> rtuAddrList){
		List<UpgradeRtu> list = new ArrayList<>();
		for(String rtuAddr:rtuAddrList){
			UpgradeRtu info = this.upgradeRtus.get(rtuAddr);
			if(info != null){
				list.add(info);
			}
		};
		return list;
	}

	/**
	 * Returns null rather than an empty list when there are no records; Stream.toList gives an
	 * unmodifiable list.
	 */
	public List<UpgradeRtu> upgradeInfoAll(){
		if(this.upgradeRtus != null && this.upgradeRtus.size() > 0){
			return this.upgradeRtus.values().stream().toList();
		}else{
			return null;
		}
	}

	/**
	 * Applies the same open-valve rule as trigger to all records in one pass, reading the status
	 * map once and the clock once.
	 */
	protected void openNoUpgrade(){
		if(this.upgradeRtus != null && this.upgradeRtus.size() > 0){
			Map<String, RtuStatus> rsAllMap = RtuStatusDealer.allStatus();
			Long now = System.currentTimeMillis();
			this.upgradeRtus.values().stream().forEach(upgradeRtu -> {
				RtuStatus rs  = rsAllMap.get(upgradeRtu.rtuAddr);
				if(rs != null){
					if(rs.valveOpenTrueCloseFalse != null && rs.valveOpenTrueCloseFalse){
						if(rs.valveStatusLastTimeStamp != null){
							Long gap = now - rs.valveStatusLastTimeStamp;
							if(gap < this.lastOpenMaxGoOn){
								upgradeRtu.isOver = true;
								upgradeRtu.state = 6;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Returns 1 once any device has a package count above 0. Otherwise it returns -1 when more
	 * than noOneRtuUpgradeMaxDuration has passed since setup, and 0 otherwise. Example: a limit of
	 * 600000 with 700000 ms elapsed and no package sent gives -1.
	 */
	protected int countNoOneRtuUpgradeInDuration(){
		if(this.upgradeRtus != null && this.upgradeRtus.size() != 0){
			Collection<UpgradeRtu> col = this.upgradeRtus.values();
			for(UpgradeRtu info : col){
				if(info.currentPackage > 0){
					return 1;
				}
			}
			Long now  = System.currentTimeMillis();
			if((now - this.setupDtLong > UpgradeUnit.confVo.noOneRtuUpgradeMaxDuration)){
				return -1;
			}
		}else{
			Long now  = System.currentTimeMillis();
			if((now - this.setupDtLong > UpgradeUnit.confVo.noOneRtuUpgradeMaxDuration)){
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Counts state 1 only and stores the result for trigger's cap check.
	 */
	protected int countRunningRtuCount(){
		int runningTotal = 0 ;
		Collection<UpgradeRtu> col = this.upgradeRtus.values();
		for(UpgradeRtu info : col){
			if(info.state == 1){
				runningTotal++;
			};
		}
		this.curUgRunningRtuTotal = runningTotal;
		return runningTotal;
	}

	/**
	 * Returns -1 while still within rtuOffLineWaitDuration of setup. After that, each record still
	 * at -1 becomes 5 and over, and the number changed is returned. Devices that trigger moved to
	 * 0 are not affected.
	 */
	protected int countOffRtuAndSetIfOver(){
		Long now  = System.currentTimeMillis();
		if((now - this.setupDtLong <= UpgradeUnit.confVo.rtuOffLineWaitDuration)){
			return -1;
		}
		int count = 0;
		if(this.taskVo.rtuAddrList != null && this.taskVo.rtuAddrList.size() > 0){
			Collection<UpgradeRtu> col = this.upgradeRtus.values();
			for(UpgradeRtu info : col){
				if(info.state == -1){
					info.isOver = true;
					// 5: never ran because the RTU stayed offline
					info.state = 5;
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns -1 within the offline wait. After it, each running record whose last send
	 * (lastDownDtAt) is older than runningAndIdleDuration is ended: at package 1 or below it gets
	 * 3, otherwise 4 (e.g. package 7 gives 4).
	 */
	protected int countRunningIdleRtuAndSetIfOver(){
		Long now  = System.currentTimeMillis();
		int count = -1;
		if( (now - this.setupDtLong > UpgradeUnit.confVo.rtuOffLineWaitDuration ) ){
			count = 0;
			if(this.taskVo.rtuAddrList != null && this.taskVo.rtuAddrList.size() > 0){
				Collection<UpgradeRtu> col = this.upgradeRtus.values();
				for(UpgradeRtu info : col){
					if(info.state == 1
							&& !info.isOver
					){
						if((now - info.lastDownDtAt > UpgradeUnit.confVo.runningAndIdleDuration)){
							// 3: stalled at the first package, 4: stalled after several packages
							if(info.currentPackage <= 1){
								info.state = 3;
							}else{
								info.state = 4;
							}
							info.isOver = true;
							count++;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Returns true as well when the address list is empty; taskIsOver is not consulted.
	 */
	protected boolean countIsAllOver(){
		if(this.taskVo.rtuAddrList != null && this.taskVo.rtuAddrList.size() > 0){
			Collection<UpgradeRtu> col = this.upgradeRtus.values();
			for(UpgradeRtu info : col){
				if(!info.isOver)
					return false;
			}
		}
		return true;
	}

}
