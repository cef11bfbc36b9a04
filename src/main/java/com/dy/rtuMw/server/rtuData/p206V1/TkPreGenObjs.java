/*
 * Handles every uplink message from a terminal and prepares shared objects for the tasks after it.
 * A static map remembers each terminal address seen. Once an address is in it, later DataCd02Vo
 * messages from it are dropped. Otherwise the task looks up the controller by address in DbSv,
 * falling back to the transitional-controller record, or builds a new one and sends a clear
 * command. It then publishes {DbSv, controller, controllerTramp, client} as its task result and
 * passes the data on; later tasks read this array by index.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd02Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83CloseVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd83OpenVo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd84Vo;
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

/**预先产生一些对象。
 */
public class TkPreGenObjs extends TaskSurpport {
	
	/**
	 * Addresses of terminals already handled, shared by all instances. Only key presence matters,
	 * since the value is always true. No shown code removes an entry, so an address stays
	 * registered for the life of the process.
	 */
	private static final Map<String,Boolean> onceUpDataRtus = new HashMap<>();
	private static final Logger log = LogManager.getLogger(TkPreGenObjs.class.getName());
	public static final String taskId = "TkPreGenObjs";
	
	public TkPreGenObjs(){
		
	}
	
	@Override
	public void execute(Object data) throws ParseException {
		Data d = (Data)data;
		String rtuAddr = d.getRtuAddr();
		// The first message from an address, of any type, registers it below. From then on, only
		// DataCd02Vo messages stop here, with no task result and no further tasks; other types
		// still go through.
		if(d.subData!=null && d.subData instanceof DataV1){
			DataV1 dataV1 = (DataV1)d.subData;
			if(dataV1.subData!=null && dataV1.subData instanceof DataCd02Vo){
				if(onceUpDataRtus.containsKey(rtuAddr)) return;
			}
		}
		if(!onceUpDataRtus.containsKey(rtuAddr)){
			onceUpDataRtus.put(rtuAddr, true);
		}
		
		// If the bean is missing, only an error is logged and the chain stops without a task
		// result.
		DbSv sv = SpringContextUtil.getBean(DbSv.class);
		if(sv!=null){
			
			PrController controller= sv.getControllersByRtuAddrAndIntakeNotNull(rtuAddr);
			PrControllerTramp controllerTramp=null;
			SeClient clientVo=null;

			if(controller==null){//如果控制表中没有这个控制器，则推断是否在控制器过渡表中有，如控制器表和控制器过渡表都没有，则新增一个控制器过渡
				controllerTramp=sv.getPrControllerTrampByRtuAddr(rtuAddr);
				
				if(controllerTramp==null){
					// The new record has a null id, the message's protocol and version (null when
					// absent), the current time and the server's org tag. It is only placed in the
					// task result; this method does not save it.
					controllerTramp = new PrControllerTramp(null,rtuAddr,d.getProtocol(),
							d.protocolVer==null?null:d.protocolVer.intValue(),new Date(), ServerProperties.orgTag);
					sendClearCommand(rtuAddr, d.protocol);
				}
			}else{
				if(d.subData!=null && d.subData instanceof DataV1){
					clientVo=getClient(sv, (DataV1)d.subData);
				}
			}
			
			// Later tasks cast by position: 0 is DbSv and 1 is the controller. Exactly one of
			// controller and controllerTramp is non-null. clientVo can be non-null only when a
			// controller was found.
			taskResult = new Object[]{sv,controller,controllerTramp,clientVo};

			
			toNextTasks(data);
			
			
		}else{
			log.error("严重错误，未能得到DbSv对象");
		}

	}

	/**
	 * Only DataCd83OpenVo, DataCd83CloseVo and DataCd84Vo carry card fields; for any other
	 * payload, or if either card field is null, the result is null. When the card address is the
	 * literal "00000000", the client is looked up by card number alone; otherwise it is looked up
	 * by address and number together.
	 */
	private SeClient getClient(DbSv sv, DataV1 d1) {
		SeClient clientVo = null;
		if(d1.subData!=null){
			if(d1.subData instanceof DataCd83OpenVo || d1.subData instanceof DataCd83CloseVo || d1.subData instanceof DataCd84Vo){
				String icCardAddr=null;
				String icCardNo=null;
				if(d1.subData instanceof DataCd83OpenVo){
					DataCd83OpenVo vo = (DataCd83OpenVo)d1.subData;
					icCardAddr = vo.icCardAddr;
					icCardNo = vo.icCardNo;
				}else if(d1.subData instanceof DataCd83CloseVo){
					DataCd83CloseVo vo = (DataCd83CloseVo)d1.subData;
					icCardAddr = vo.icCardAddr;
					icCardNo = vo.icCardNo;
				}else if(d1.subData instanceof DataCd84Vo){
					DataCd84Vo vo = (DataCd84Vo)d1.subData;
					icCardAddr = vo.cardAddr;
					icCardNo = vo.cardNo;
				}
				if(icCardAddr!=null && icCardNo!=null){
					if(icCardAddr.equals("00000000")){
						clientVo = sv.getClientIdAndNameByVsCardNo(icCardNo);
					}else{
						clientVo = sv.getClientIdAndNameByCardAddrAndCardNo(icCardAddr, icCardNo);
					}
				}
			}
		}
		return clientVo;
	}
	
	/**向控制器发送清除命令
	 */
	private void sendClearCommand(String rtuAddr, String protocol) {
		
		// The command uses a fixed id, type "outerCommand" and code "91", with no parameters. If
		// the CommandCtrl bean is missing, nothing is sent and nothing is logged.
		Command com = new Command();
		com.id="999999999";
		com.rtuAddr=rtuAddr;
		com.protocol=protocol;
		com.type="outerCommand";
		com.code="91";
		com.rtuResultSendWebUrl="http://0.0.0.0";
		com.param = null;
		com.attachment = null;
		CommandCtrl comCtrl = SpringContextUtil.getBean(CommandCtrl.class);
		if(comCtrl!=null) comCtrl.sendOutComFromLocal(com);
	}
	

}
