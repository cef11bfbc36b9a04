/*
 * For each received Data, looks up the database objects that later tasks need and passes them on
 * as taskResult. It gets DbSv from the Spring context. When the RTU has a controller record, it
 * resolves the card holder from 84, 85 or 80_5B data. Otherwise it loads or builds a temporary
 * controller record, and if none was stored it sends the RTU a clear command. A static map of seen
 * RTU addresses causes 8A and 02 reports to be skipped once the RTU has sent earlier data.
 */
package com.dy.rtuMw.server.rtuData.p206V202404;

import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V202404.DataV202404;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd02Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd80_5BVo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd85Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd8AVo;
import com.dy.common.springUtil.SpringContextUtil;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoPr.PrControllerTramp;
import com.dy.pipIrrGlobal.pojoSe.SeClient;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;
import com.dy.rtuMw.web.com.CommandCtrl;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 预先生成后续任务需要的对象
 */
public class TkPreGenObjsV202404 extends TaskSurpport{
	/**
	 * Keys are RTU addresses that have passed through this task. Nothing here removes an entry, so
	 * the set only grows while the process runs.
	 */
	private static final Map<String,Boolean> onceUpDataRtus = new HashMap<>();
	private final static Logger log = LogManager.getLogger(TkPreGenObjsV202404.class.getName());
	public static final String taskId="TkPreGenObjsV202404";
	@Override
	public void execute(Object data) throws ParseException{
		Data d = (Data) data;
		String rtuAddr = d.getRtuAddr();
		if(d.subData != null && d.subData instanceof DataV202404) {
			DataV202404 dataV202404 = (DataV202404)d.subData;
			// An 8A or 02 report is dropped only if the address is already in the map, and earlier
			// data of any code puts it there. The RTU's very first frame, even an 8A, goes
			// through.
			if(dataV202404.subData != null && (dataV202404.subData instanceof DataCd8AVo ||dataV202404.subData instanceof DataCd02Vo)){//8A或02上报数据，同一RTU只处理一次
				if(onceUpDataRtus.containsKey(rtuAddr)) {
					return;
				}				
			}
		}
		if(!onceUpDataRtus.containsKey(rtuAddr)) {
			onceUpDataRtus.put(rtuAddr, true);
		}
		DbSv sv = SpringContextUtil.getBean(DbSv.class);
		if(sv!=null) {	
			PrController controller = sv.getControllersByRtuAddrAndIntakeNotNull(rtuAddr);//控制器
			PrControllerTramp controllerTramp = null;//控制器零时表
			SeClient clientVo = null;//用户信息
			if(controller==null) {//如果能rtuAddr在数据库存在，说明已经添加到系统中，不需要更新临时表，如果不存在，才更新临时表
				controllerTramp = sv.getPrControllerTrampByRtuAddr(rtuAddr);
				if(controllerTramp == null) {
					// A new temporary record is built only when none is stored. It has a null
					// first field and records the current time and ServerProperties.orgTag, and
					// only this case sends the clear command.
					controllerTramp = new PrControllerTramp(null,rtuAddr,d.getProtocol(),d.protocolVer==null?null:d.protocolVer.intValue(),new Date(),ServerProperties.orgTag);
					//零时表中没有该RTU，则向RTU发送清空命令
					sendClearCommand(rtuAddr,d.protocol);
				}	
			}else if(d.subData != null && d.subData instanceof DataV202404) {//如果存在控制器，则获取用户信息					
				DataV202404 d1 = (DataV202404)d.subData;
				// Client lookup needs both a controller and 206 V202404 sub-data. In every other
				// case clientVo stays null.
				clientVo = getClient(sv,d1);
			}	
			// The order is fixed: DbSv, controller, temporary record, client. Exactly one of
			// controller and temporary record is non-null, and a client can only be present
			// alongside a controller.
			taskResult = new Object[]{sv,controller,controllerTramp,clientVo};
			// Later tasks start only when DbSv was found. Otherwise the chain stops after the
			// error log.
			this.toNextTasks(data);
		}else{
			log.error("严重错误，未能得到DbSv对象");
		}
	}
	
	/**
	 * Returns the card holder for 84, 85 or 80_5B data, which all carry icCardAddr and icCardNo.
	 * Virtual cards are looked up by number alone and IC cards by address and number. Other codes,
	 * or a missing address or number, give null.
	 */
	private SeClient getClient(DbSv sv,DataV202404 d1) {
		SeClient clientVo = null;
		if(d1.subData != null && (d1.subData instanceof DataCd84Vo ||d1.subData instanceof DataCd85Vo || d1.subData instanceof DataCd80_5BVo)) {
			String icCardAddr = null;
			String icCardNo = null;
			if(d1.subData instanceof DataCd84Vo) {
				DataCd84Vo vo= (DataCd84Vo)d1.subData;
				icCardAddr = vo.icCardAddr;
				icCardNo = vo.icCardNo;
			}else if(d1.subData instanceof DataCd85Vo) {
				DataCd85Vo vo= (DataCd85Vo)d1.subData;
				icCardAddr = vo.icCardAddr;
				icCardNo = vo.icCardNo;
			}else if(d1.subData instanceof DataCd80_5BVo) {
				DataCd80_5BVo vo= (DataCd80_5BVo)d1.subData;
				icCardAddr = vo.icCardAddr;
				icCardNo = vo.icCardNo;
			}
			if(icCardAddr != null && icCardNo != null) {
				if(icCardAddr.equals("00000000")) {//虚拟卡
					clientVo = sv.getClientIdAndNameByVsCardNo(icCardNo);//用户信息	
				}else {//IC卡
					clientVo = sv.getClientIdAndNameByCardAddrAndCardNo(icCardAddr, icCardNo);
				}					
			}				
		}
		return clientVo;
	}
	
	/**
	 * Builds an outer command for the given RTU with a fixed id and code and no parameter. It
	 * hands the command to CommandCtrl to send from inside the server, and nothing is sent if that
	 * bean is missing.
	 */
	private void sendClearCommand(String rtuAddr,String protocol) {
    	Command com = new Command();
    	com.id="999999999";
    	com.rtuAddr=rtuAddr;
    	com.protocol=protocol;
    	com.type="outerCommand";
    	com.code = "99";
    	com.rtuResultSendWebUrl="http://0.0.0.0";
    	com.param=null;
    	com.attachment=null;
    	CommandCtrl comCtrl = SpringContextUtil.getBean(CommandCtrl.class);
    	if(comCtrl != null) {
    		comCtrl.sendOutComFromLocal(com);
    	}
	}
}
