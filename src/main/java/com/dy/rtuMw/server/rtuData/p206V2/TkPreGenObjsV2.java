/*
 * Prepares the shared objects used by later p206V2 tasks for one piece of RTU data. It gets DbSv
 * from Spring and looks up the controller for the RTU address. If no controller exists, it loads
 * or builds a PrControllerTramp record and sends a clear command. If a controller exists, it
 * resolves the IC card's client from the payload. It publishes {sv, controller, controllerTramp,
 * clientVo} as taskResult and then forwards the data.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83CloseVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd83OpenVo;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd84Vo;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkPreGenObjsV2 extends TaskSurpport
{
	private static final Logger log=LogManager.getLogger(TkPreGenObjsV2.class.getName());
	
	public static final String taskId="TkPreGenObjsV2";

	@Override
	public void execute(Object data) throws ParseException
	{
		Data d=(Data)data;
		String rtuAddr=d.getRtuAddr();

		// When the bean is missing, only an error is logged and toNextTasks is not called, so
		// later tasks never run for this data.
		DbSv sv=SpringContextUtil.getBean(DbSv.class);
		if(sv!=null)
		{
			PrController controller=sv.getControllersByRtuAddrAndIntakeNotNull(rtuAddr);

			PrControllerTramp controllerTramp=null;
			SeClient clientVo=null;
			// controllerTramp and clientVo are set in opposite branches, so at most one of them is
			// non-null.
			if(controller==null)
			{
				//-----无信息的测控设备，将会生成prControllerTramp对象---------
			    controllerTramp=sv.getPrControllerTrampByRtuAddr(rtuAddr);

			    if(controllerTramp==null)
			    {
			        // The clear command is sent only when no stored tramp record exists for the
			        // address. protocolVer is converted to int when present and kept null
			        // otherwise.
			        controllerTramp=new PrControllerTramp(null, rtuAddr, d.getProtocol(),
			                (d.protocolVer==null?null:d.protocolVer.intValue()),
			                new Date(), ServerProperties.orgTag);

			        //------发送清除此类信息的命令----
			        sendClearCommand(rtuAddr, d.protocol);
			    }
			}else
			{
				// The client lookup needs a DataV2 payload. In every other case clientVo stays
				// null.
				if(d.subData!=null&&d.subData instanceof DataV2)
                {
				    //获取IC卡关联用户信息
                    clientVo=getClient(sv, (DataV2)d.subData);
                }
			}
			
			// Later tasks read this array by index: TkDealWorkReportV2 uses 0, 1 and 3, and
			// TkRtuDealCommandResponseV2 uses 0. Reordering it breaks them.
			taskResult=new Object[]{sv, controller, controllerTramp, clientVo};
			
			
			//下发数据
			toNextTasks(data);
		}else
		{
			log.error("\u4e25\u91cd\u9519\u8bef\uff0c\u672a\u80fd\u5f97\u5230DbSv\u5bf9\u8c61");
		}
	}
	
	/**
	 * Takes the card address and number from an 83 open, 83 close or 84 payload. The 84 payload
	 * uses the fields cardAddr and cardNo. Any other payload, or a missing address or number,
	 * returns null.
	 */
	private SeClient getClient(DbSv sv,DataV2 dataV2)
    {
        SeClient clientVo=null;

        if(dataV2.subData!=null &&
                (dataV2.subData instanceof DataCd83OpenVo||dataV2.subData instanceof DataCd83CloseVo
                        ||dataV2.subData instanceof DataCd84Vo))
        {
            String icCardAddr=null;
            String icCardNo=null;

            if(dataV2.subData instanceof DataCd83OpenVo)
            {
                DataCd83OpenVo vo=(DataCd83OpenVo)dataV2.subData;
                icCardAddr=vo.icCardAddr;
                icCardNo=vo.icCardNo;
            }else if(dataV2.subData instanceof DataCd83CloseVo)
            {
                DataCd83CloseVo vo=(DataCd83CloseVo)dataV2.subData;
                icCardAddr=vo.icCardAddr;
                icCardNo=vo.icCardNo;
            }else if(dataV2.subData instanceof DataCd84Vo)
            {
                DataCd84Vo vo=(DataCd84Vo)dataV2.subData;
                icCardAddr=vo.cardAddr;
                icCardNo=vo.cardNo;
            }

            if(icCardAddr!=null&&icCardNo!=null)
            {
                //获取IC卡关联用户信息
                if(icCardAddr.equals("00000000"))
                {
                    clientVo=sv.getClientIdAndNameByVsCardNo(icCardNo);
                }else
                {
                    clientVo=sv.getClientIdAndNameByCardAddrAndCardNo(icCardAddr, icCardNo);
                }
            }
        }

        return clientVo;
    }

	/**
	 * Builds an outer command with a fixed id and code "91" and sends it through CommandCtrl as a
	 * local command. If the CommandCtrl bean is absent, nothing is sent and no error is logged.
	 */
	private void sendClearCommand(String rtuAddr,String protocol)
    {
        Command command=new Command();
        command.id="999999999";
        command.rtuAddr=rtuAddr;
        command.protocol=protocol;
        command.type="outerCommand";
        command.code="91";

        command.rtuResultSendWebUrl="http://0.0.0.0";
        command.param=null;
        command.attachment=null;

        final CommandCtrl comCtrl=SpringContextUtil.getBean(CommandCtrl.class);
        if(comCtrl!=null)
        {
            comCtrl.sendOutComFromLocal(command);
        }

    }
}
