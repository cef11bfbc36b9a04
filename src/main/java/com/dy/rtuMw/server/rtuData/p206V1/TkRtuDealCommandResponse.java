/*
 * Records a terminal's answer to an earlier command. The task takes DbSv from the TkPreGenObjs
 * result and loads the command history record named by the message's commandId. It fills in the
 * result time, success flag and result text, then saves the record. Any failure in loading,
 * filling or saving is only logged. This task never calls the next tasks, so the chain ends here
 * for these messages.
 */
package com.dy.rtuMw.server.rtuData.p206V1;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.UpComResVo;
import com.dy.common.mw.protocol.p206V1.DataV1;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd92Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd93Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd97Vo;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd98Vo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoRm.RmCommandHistory;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**接受数据终端对命令结果的响应
 */
public class TkRtuDealCommandResponse extends TaskSurpport {

	private static final Logger log = LogManager.getLogger(TkRtuDealCommandResponse.class.getName());
	public static final String taskId = "TkRtuDealCommandResponse";

	public TkRtuDealCommandResponse(){
		
	}
	
	@Override
	public void execute(Object data) {
		Data d = (Data)data;
		Object subD = d.getSubData();
		if(subD!=null){
			DataV1 dV1 = (DataV1)subD;
			if(dV1!=null && dV1.subData!=null){

					// Relies on TkPreGenObjs having run earlier for the same message, with DbSv at
					// index 0 of its result.
					Object[] objs = getTaskResults(TkPreGenObjs.taskId);
					DbSv sv = (DbSv)objs[0];
					
					
					try {
						RmCommandHistory po = sv.getCommandLog(d.commandId);
						if(po!=null){
							// If the record is missing, only an error is logged and nothing is
							// written.
							po = updateCommandLogPo(po, d.code, dV1, dV1.subData);
							sv.updateCommandLog(po);
						}else{
							log.error("未得到命令日志（"+ d.getCommandId()+")");
						}
					} catch (Exception e) {
						log.error("保存控制器自报数据时发生异常",e);
					}

			}
		}

	}

	
	/**更新CommandLog
	 */
	public RmCommandHistory updateCommandLogPo(RmCommandHistory po, String code, DataV1 dV1, Object obj) throws Exception{
		
		po.setResultTime(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV1.dt));
		if(obj instanceof DataCd97Vo){
			DataCd97Vo vo = (DataCd97Vo)obj;
			po.setResult(vo.success?(byte)1:0);
			po.setResultText(vo.comLog()!=null?vo.comLog():vo.comLog(code));
			
			log.info("----------------------------------\n" + (vo.comLog()!=null?vo.comLog():vo.comLog(code)));
		}else if(obj instanceof DataCd98Vo){
			DataCd98Vo vo = (DataCd98Vo)obj;
			po.setResult(vo.success?(byte)1:0);
			po.setResultText(vo.comLog()!=null?vo.comLog():vo.comLog(code));
			
			log.info("----------------------------------\n" + (vo.comLog()!=null?vo.comLog():vo.comLog(code)));

		}else if(obj instanceof DataCd92Vo){
			DataCd92Vo vo = (DataCd92Vo)obj;
			po.setResult(vo.success?(byte)1:0);
			po.setResultText(vo.comLog()!=null?vo.comLog():vo.comLog(code));
			
			log.info("----------------------------------\n" + (vo.comLog()!=null?vo.comLog():vo.comLog(code)));

		}else if(obj instanceof DataCd93Vo){
			DataCd93Vo vo = (DataCd93Vo)obj;
			po.setResult(vo.success?(byte)1:0);
			po.setResultText(vo.comLog()!=null?vo.comLog():vo.comLog(code));
			
			log.info("----------------------------------\n" + (vo.comLog()!=null?vo.comLog():vo.comLog(code)));

		}else if(obj instanceof UpComResVo){
			UpComResVo vo = (UpComResVo)obj;
			po.setResult((byte)1);
			po.setResultText(vo.comLog()!=null?vo.comLog():vo.comLog(code));
			
			log.info("----------------------------------\n" + (vo.comLog()!=null?vo.comLog():vo.comLog(code)));

		}

		return po;
	}
	

}
