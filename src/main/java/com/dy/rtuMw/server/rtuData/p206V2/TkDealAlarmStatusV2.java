/*
 * Saves alarm and state reports carried in four V2 uplink types: DataCd02Vo, DataCd81Vo,
 * DataCd84Vo and DataCdC0Vo. When a report holds an alarm or a state, the task reads DbSv and the
 * controller from the "TkPreGenObjsV2" result. It pushes any alarm to the message center, inserts
 * or updates the latest record for the intake, and appends a history row. When the reported valve
 * state is 1 and the controller has an intake id, it publishes {intakeId, 1} and passes the data
 * on; otherwise the chain stops here. DataCd84Vo never passes it on.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataAlarmVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd02Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd81Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCdC0Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataStateVo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateHistory;
import com.dy.pipIrrGlobal.pojoRm.RmAlarmStateLast;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forMs.SendMsCache;
import com.dy.rtuMw.server.msCenter.MsCenterUnit;
import com.dy.rtuMw.server.msCenter.MsObj;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**保存控制器自报的报警和状态。
 */
public class TkDealAlarmStatusV2 extends TaskSurpport {
	
	private static final Logger log = LogManager.getLogger(TkDealAlarmStatusV2.class.getName());
	public static final String taskId = "TkDealAlarmStatusV2";

	public TkDealAlarmStatusV2(){
		
	}
	
	@Override
	public void execute(Object data) {
		Data d = (Data)data;
		Object subD = d.getSubData();
		if(subD!=null){
			// Stays false unless a valve-open state is found, so reports with no alarm or state,
			// unknown types and failures all end the chain.
			boolean toNext=false;
			DataV2 dV2 = (DataV2)subD;
			if(dV2!=null && dV2.subData!=null){
				Object cdObj = dV2.subData;
				try {
					if(cdObj instanceof DataCd02Vo){
						DataCd02Vo dataCd02Vo=(DataCd02Vo)cdObj;
						if(dataCd02Vo.alarmVo!=null || dataCd02Vo.stateVo!=null ){
							// Index 0 must be DbSv and index 1 the controller; the controller may
							// be null when the terminal is not bound to one.
							Object[] objs = getTaskResults("TkPreGenObjsV2");
							DbSv sv = (DbSv)objs[0];
							PrController controller = (PrController)objs[1];
							// DataCd02Vo carries no terminal time, so the server's current time
							// stamps both the latest and history records. The other three types
							// use their own rtuDt.
							String now = DateTime.yyyy_MM_dd_HH_mm_ss();
							toMsCenter(controller, d.getRtuAddr(), dV2, dataCd02Vo.alarmVo, dataCd02Vo.stateVo);
							saveOrUpdateLast(sv, controller, d.getRtuAddr(), now, dV2, dataCd02Vo.alarmVo, dataCd02Vo.stateVo);
							saveHistory(sv,controller, d.getRtuAddr(), now, dV2, dataCd02Vo.alarmVo, dataCd02Vo.stateVo);
							
							if(dataCd02Vo.stateVo!=null && dataCd02Vo.stateVo.valveState!=null){
								if(dataCd02Vo.stateVo.valveState.byteValue()==1){
									if(controller!=null && controller.getIntakeId()!=null){
										// The result is the intake id and the byte 1, published
										// only after both saves succeed, since an exception skips
										// this line.
										taskResult= new Object[]{controller.getIntakeId(),(byte)1};//门已开
										toNext=true;
									}
								}
							}
						}
					}else if(cdObj instanceof DataCd81Vo){
						DataCd81Vo dataCd81Vo = (DataCd81Vo)cdObj;
						if(dataCd81Vo.alarmVo!=null || dataCd81Vo.stateVo!=null){
							Object[] objs = getTaskResults("TkPreGenObjsV2");
							DbSv sv = (DbSv)objs[0];
							PrController controller = (PrController)objs[1];
							toMsCenter(controller, d.getRtuAddr(), dV2, dataCd81Vo.alarmVo, dataCd81Vo.stateVo);
							saveOrUpdateLast(sv, controller, d.getRtuAddr(), dataCd81Vo.rtuDt, dV2, dataCd81Vo.alarmVo, dataCd81Vo.stateVo);
							saveHistory(sv,controller, d.getRtuAddr(), dataCd81Vo.rtuDt, dV2, dataCd81Vo.alarmVo, dataCd81Vo.stateVo);
							
							if(dataCd81Vo.stateVo!=null && dataCd81Vo.stateVo.valveState!=null){
								if(dataCd81Vo.stateVo.valveState.byteValue()==1){
									if(controller!=null && controller.getIntakeId()!=null){
										taskResult= new Object[]{controller.getIntakeId(),(byte)1};//门已开
										toNext=true;
									}
								}
							}
						}
					}else if(cdObj instanceof DataCd84Vo){

						DataCd84Vo dataCd84Vo = (DataCd84Vo)cdObj;
						if(dataCd84Vo.alarmVo!=null || dataCd84Vo.stateVo!=null){
							Object[] objs = getTaskResults("TkPreGenObjsV2");
							DbSv sv = (DbSv)objs[0];
							PrController controller = (PrController)objs[1];
							toMsCenter(controller, d.getRtuAddr(), dV2, dataCd84Vo.alarmVo, dataCd84Vo.stateVo);
							saveOrUpdateLast(sv, controller, d.getRtuAddr(), dataCd84Vo.rtuDt, dV2, dataCd84Vo.alarmVo, dataCd84Vo.stateVo);
							saveHistory(sv,controller, d.getRtuAddr(), dataCd84Vo.rtuDt, dV2, dataCd84Vo.alarmVo, dataCd84Vo.stateVo);
						}
						
					}else if(cdObj instanceof DataCdC0Vo){
						DataCdC0Vo dataCdC0Vo = (DataCdC0Vo)cdObj;
						if(dataCdC0Vo.alarmVo!=null || dataCdC0Vo.stateVo!=null){
							Object[] objs = getTaskResults("TkPreGenObjsV2");
							DbSv sv = (DbSv)objs[0];
							PrController controller = (PrController)objs[1];
							toMsCenter(controller, d.getRtuAddr(), dV2, dataCdC0Vo.alarmVo, dataCdC0Vo.stateVo);
							saveOrUpdateLast(sv, controller, d.getRtuAddr(), dataCdC0Vo.rtuDt, dV2, dataCdC0Vo.alarmVo, dataCdC0Vo.stateVo);
							saveHistory(sv,controller, d.getRtuAddr(), dataCdC0Vo.rtuDt, dV2, dataCdC0Vo.alarmVo, dataCdC0Vo.stateVo);
							
							if(dataCdC0Vo.stateVo!=null && dataCdC0Vo.stateVo.valveState!=null){
								if(dataCdC0Vo.stateVo.valveState.byteValue()==1){
									if(controller!=null && controller.getIntakeId()!=null){
										taskResult= new Object[]{controller.getIntakeId(),(byte)1};//门已开
										toNext=true;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// The first failing step stops the rest. For example, if saving the latest
					// record throws, no history row is written for this message.
					log.error("保存控制器报警和状态数据时发生异常",e);
				}
			}
			if(toNext){
				toNextTasks(d);
			}
		}

	}

	/**放入信息中心
	 */
	private void toMsCenter(PrController controller, String rtuAddr, DataV2 dV2, DataAlarmVo alarmVo, DataStateVo stateVo) {
		// Only alarms from a known controller go to the message center, and only when hasAlarm()
		// is true. Message sending uses hasAlarmExcludeLoss() instead, so the two checks can
		// decide differently for the same report.
		if(alarmVo!=null && controller!=null){
			if(alarmVo.hasAlarm()){
				MsObj msObj = new MsObj();
				msObj.put("name", "报警");
				msObj.put("rtuAddr", rtuAddr);
				msObj.put("intakeId", controller.getIntakeId());
				msObj.put("alarm", alarmVo.alarmContent());
				msObj.put("dt",dV2.dt);
				MsCenterUnit.getInstance().pushMs(msObj);
			}
		}
	}

	/**保存或更新最新记录
	 */
	private void saveOrUpdateLast(DbSv sv, PrController controller, String rtuAddr, String rtuDt, DataV2 dV2, DataAlarmVo alarmVo, DataStateVo stateVo) throws Exception {
		// The latest record is keyed by intake id; with no controller, the lookup is made with a
		// null id.
		RmAlarmStateLast po = sv.getRmAlarmStateLast(controller==null?null:controller.getIntakeId());
		if(po==null){
			po = new RmAlarmStateLast();
			po.controllerId = controller==null?null:controller.getId();
			po.intakeId = controller==null?null:controller.getIntakeId();
			po.rtuAddr = rtuAddr;
			po.valueFrom(dV2,rtuDt,alarmVo,stateVo);
			
			// A new record sends a message right away for any alarm that passes
			// hasAlarmExcludeLoss. Its sendMsTime is set before the record is saved, so the send
			// time is stored with it.
			if(alarmVo!=null && alarmVo.hasAlarmExcludeLoss()){
				po.sendMsTime=System.currentTimeMillis();
				sendMessage(controller,alarmVo);
			}
			sv.saveRmAlarmStateLast(po);
		}else{
			if(po.sendMsTime==null){
				if(alarmVo!=null && alarmVo.hasAlarmExcludeLoss()){
					po.sendMsTime=System.currentTimeMillis();
					sendMessage(controller,alarmVo);
				}
			}else{
				if(alarmVo!=null && alarmVo.hasAlarmExcludeLoss()){
					Long now = System.currentTimeMillis();
					// Elapsed whole minutes must exceed the interval. Example: sendMsTime at
					// 10:00:00, interval 30. At 10:30:59 the integer division gives 30, which is
					// not greater than 30, so nothing is sent. At 10:31:00 it gives 31, so a
					// message is cached and sendMsTime resets.
					if(((now-po.sendMsTime)/(1000*60))>ServerProperties.sendDingDingAlarmMsInterval){
						po.sendMsTime=System.currentTimeMillis();
						sendMessage(controller,alarmVo);
					}
				}
			}
			// Runs after the throttle check whether or not a message was sent, so the latest
			// record always takes the new values.
			po=update(controller,po,rtuDt,dV2,alarmVo,stateVo);
			sv.updateRmAlarmStateLast(po);
		}
	}

	/**保存报警历史
	 */
	private void saveHistory(DbSv sv, PrController controller, String rtuAddr, String rtuDt, DataV2 dV2, DataAlarmVo alarmVo, DataStateVo stateVo) throws Exception {
		// One history row is added per handled report, even when the latest record was only
		// updated.
		RmAlarmStateHistory po = new RmAlarmStateHistory();
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.rtuAddr = rtuAddr;
		po.valueFrom(dV2,rtuDt,alarmVo,stateVo);
		sv.saveRmAlarmStateHistory(po);
	}

	/**更新最新数据
	 */
	private RmAlarmStateLast update(PrController controller, RmAlarmStateLast po, String rtuDt, DataV2 dV2, DataAlarmVo alarmVo, DataStateVo stateVo) throws Exception {
		// The controller and intake ids are copied again from the current controller, so a record
		// takes on a later binding change, or null if the controller is now unknown.
		po.controllerId = controller==null?null:controller.getId();
		po.intakeId = controller==null?null:controller.getIntakeId();
		po.updateFrom(dV2,rtuDt,alarmVo,stateVo);
		return po;
	}

	/**发送钉钉消息
	 */
	private void sendMessage(PrController controller, DataAlarmVo alarmVo) {
		// Without a controller the intake name is unknown, so nothing is cached.
		if(controller==null) return;//取水口未知，不发送
		String ms = "取水口“" + controller.getIntakeName() + "”产生报警："+alarmVo.alarmContentExcludeLoss();
		try {
			// A caching failure is logged and not rethrown, so the caller still saves the record.
			SendMsCache.cacheMs(ms);
		} catch (Exception e) {
			log.error("缓存钉钉消息异常：",e);
		}
	}
	


}
