/*
 * Records the outcome of a command response on its command log row. The DbSv comes from
 * TkPreGenObjsV2's results, and the row is found by the data's command id. The result time, result
 * flag and result text are then filled from the response payload and saved. A missing row is
 * logged, and any exception from lookup, parsing or update is caught and logged.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.UpComResVo;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd92Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd93Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd97Vo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd98Vo;
import com.dy.common.util.DateTime;
import com.dy.pipIrrGlobal.pojoRm.RmCommandHistory;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**记录远程控制器命令应答结果
 */
public class TkRtuDealCommandResponseV2 extends TaskSurpport
{
	private static final Logger log=LogManager.getLogger(TkRtuDealCommandResponseV2.class.getName());
	
	public static final String taskId="TkRtuDealCommandResponseV2";

	@Override
	public void execute(Object data)
	{
		Data d=(Data)data;
		
		Object subD=d.getSubData();
		if(subD==null) return;
		
		// The cast happens before the try block, so a sub-data object that is not a DataV2 throws
		// out of execute uncaught.
		DataV2 dV2=(DataV2)subD;
		if(dV2==null) return;
		if(dV2.subData==null) return;
		
	
		//取前置任务结果
		Object[] objs=getTaskResults(TkPreGenObjsV2.taskId);
		DbSv sv=(DbSv)objs[0];
				
		try
		{
			RmCommandHistory po=sv.getCommandLog(d.commandId);
			if(po!=null)
			{
				po=updateCommandLogPo(po, d.code, dV2, dV2.subData);
				sv.updateCommandLog(po);
			}else
			{
				log.error("\u672a\u5f97\u5230\u547d\u4ee4\u65e5\u5fd7\uff08"+d.getCommandId()+")");
			}
		} catch (Exception e)
		{
			log.error("\u4fdd\u5b58\u63a7\u5236\u5668\u81ea\u62a5\u6570\u636e\u65f6\u53d1\u751f\u5f02\u5e38", e);
		}
	}
	
	/**
	 * The result time is parsed from dV2.dt, and a parse failure propagates to execute's catch.
	 * The specific response types are tested before UpComResVo, so a payload matching one of them
	 * never reaches the generic branch. Any other payload type gets only the result time.
	 */
	public RmCommandHistory updateCommandLogPo(RmCommandHistory po,String code,DataV2 dV2,Object obj) throws Exception
	{
		po.setResultTime(DateTime.dateFrom_yyyy_MM_dd_HH_mm_ss(dV2.dt));
		
		if(obj instanceof DataCd97Vo)
		{

			DataCd97Vo cd97Vo=(DataCd97Vo) obj;
		
			// The success flag maps to a byte: true stores 1 and false stores 0.
			po.setResult(cd97Vo.success?(byte)1:(byte)0);
			// The payload's own log text is used when it is not null. Otherwise comLog(code)
			// builds it from the frame's function code.
			po.setResultText(cd97Vo.comLog()!=null?cd97Vo.comLog():cd97Vo.comLog(code));
			
			log.info("----------------------------------\n"+(cd97Vo.comLog()!=null?cd97Vo.comLog():cd97Vo.comLog(code)));
		}else if(obj instanceof DataCd98Vo)
		{
			DataCd98Vo cd98Vo=(DataCd98Vo)obj;
			
			po.setResult(cd98Vo.success?(byte)1:(byte)0);
			po.setResultText(cd98Vo.comLog()!=null?cd98Vo.comLog():cd98Vo.comLog(code));
			
			log.info("----------------------------------\n"+(cd98Vo.comLog()!=null?cd98Vo.comLog():cd98Vo.comLog(code)));
		}else if(obj instanceof DataCd92Vo)
        {
            DataCd92Vo cd92Vo=(DataCd92Vo)obj;

            po.setResult(cd92Vo.success?(byte)1:(byte)0);
            po.setResultText(cd92Vo.comLog()!=null?cd92Vo.comLog():cd92Vo.comLog(code));

            log.info("----------------------------------\n"+(cd92Vo.comLog()!=null?cd92Vo.comLog():cd92Vo.comLog(code)));
        }else if(obj instanceof DataCd93Vo)
        {
            DataCd93Vo cd93Vo=(DataCd93Vo)obj;

            po.setResult(cd93Vo.success?(byte)1:(byte)0);
            po.setResultText(cd93Vo.comLog()!=null?cd93Vo.comLog():cd93Vo.comLog(code));

            log.info("----------------------------------\n"+(cd93Vo.comLog()!=null?cd93Vo.comLog():cd93Vo.comLog(code)));
        }else if(obj instanceof UpComResVo)
		{
			UpComResVo vo=(UpComResVo)obj;
			
			// Generic responses carry no success flag here, so they are always recorded as 1.
			po.setResult((byte)1);
			po.setResultText(vo.comLog()!=null?vo.comLog():vo.comLog(code));
			
			log.info("----------------------------------\n"+(vo.comLog()!=null?vo.comLog():vo.comLog(code)));
		}
		
		return po;
	}
}
