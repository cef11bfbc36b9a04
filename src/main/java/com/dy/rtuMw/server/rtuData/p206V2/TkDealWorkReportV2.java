/*
 * Saves work reports (DataCd84Vo payloads) from p206V2 RTUs, but only one in every
 * ServerProperties.workReportDealOneByTimes reports per RTU address. A static counter map decides
 * whether to act. When it does, the task reads the DbSv, controller and client that TkPreGenObjsV2
 * published. It then upserts the latest-report row and appends a history row. Reports that are
 * skipped touch no database.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd84Vo;
import com.dy.pipIrrGlobal.pojoPr.PrController;
import com.dy.pipIrrGlobal.pojoRm.RmWorkReportHistory;
import com.dy.pipIrrGlobal.pojoRm.RmWorkReportLast;
import com.dy.pipIrrGlobal.pojoSe.SeClient;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.rtuData.TaskSurpport;
import com.dy.rtuMw.server.rtuData.dbSv.DbSv;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealWorkReportV2 extends TaskSurpport
{
    private static final Logger log = LogManager.getLogger(TkDealWorkReportV2.class.getName());
    /**
     * Report counter per RTU address. It is static, so every instance shares it. Entries are added
     * or overwritten here and never removed, so there is one entry for each address ever seen.
     */
    private static final Map<String, Integer> RtuReportTimes=new HashMap<String, Integer>();

    public static final String taskId="TkDealWorkReportV2";

    @Override
    public void execute(Object data)
    {
        Data d=(Data) data;

        DataV2 dV2=(DataV2) d.getSubData();
        Object cdObj=dV2.subData;


        //1、检验
        if(cdObj==null) return;
        if(!(cdObj instanceof DataCd84Vo)) return;



        //2、判断是否要发起业务处理
        boolean deal=false;
        // Example with workReportDealOneByTimes = 3: reports 1, 2, 3 and 4 give counter values 1,
        // 2, 3 and then 4, which is reset to 1. So reports 1, 4, 7 and so on are processed, one in
        // every three.
        Integer times=RtuReportTimes.get(d.rtuAddr);
        if(times==null)
        {
            times=1;
            RtuReportTimes.put(d.rtuAddr, times);
            deal=true;

        }else
        {
            times++;
            // If the threshold is 0 or less, every later report passes this test, so every report
            // is processed.
            if(times>ServerProperties.workReportDealOneByTimes)
            {
                times=1;//初始化
                deal=true;
            }

            RtuReportTimes.put(d.rtuAddr, times);
        }

        // Returning here, before the predecessor results are read, keeps skipped reports away from
        // the database.
        if(deal==false) return;


        //3、发起业务处理
        Object[] objs=getTaskResults(TkPreGenObjsV2.taskId);
        DbSv sv=(DbSv)objs[0];
        PrController controller=(PrController)objs[1];
        SeClient clientVo=(SeClient)objs[3];

        // Exceptions from either save are logged and stop here. They are not rethrown.
        try
        {
            doDeal(sv, clientVo, controller, d.getRtuAddr(), dV2, ((DataCd84Vo)cdObj));
        } catch (Exception e)
        {
            log.error("\u4fdd\u5b58\u63a7\u5236\u5668\u9600\u5f00\u5de5\u4f5c\u62a5\u65f6\u53d1\u751f\u5f02\u5e38", e);
        }

    }

    /**
     * The latest row is written first. If that throws, the history row for this report is not
     * saved.
     */
    private void doDeal(DbSv sv,SeClient clientVo,PrController controller,String rtuAddr,
            DataV2 dV2,DataCd84Vo dataCd84Vo) throws Exception
    {
        //更新最新工作报
        saveOrUpdateLast(sv, clientVo, controller, rtuAddr, dV2, dataCd84Vo);

        //保存工作报历史记录
        saveHistory(sv, clientVo, controller, rtuAddr, dV2, dataCd84Vo);
    }

    /**
     * Looks up the latest row by the controller's intake id, or by null when there is no
     * controller. It inserts a new row when none is found and updates the row otherwise.
     */
    private void saveOrUpdateLast(DbSv sv,SeClient clientVo,PrController controller,String rtuAddr,
            DataV2 dV2,DataCd84Vo cdData) throws Exception
    {
        //获取原始对象
        RmWorkReportLast po=sv.getRmWorkReportLast(controller==null?null:controller.getIntakeId());

        if(po==null)
        {
            po=new RmWorkReportLast();

            po.clientId=(clientVo==null?null:clientVo.getId());
            po.clientName=(clientVo==null?null:clientVo.getName());
            po.controllerId=(controller==null?null:controller.getId());
            po.intakeId=(controller==null?null:controller.getIntakeId());
            po.rtuAddr=rtuAddr;

            // valueFrom runs after the identifying fields are set and fills in the report values
            // from the frame and payload.
            po.valueFrom(dV2, cdData);
            //不存在，则新建
            sv.saveRmWorkReportLast(po);
        }else
        {
            // rtuAddr is not reassigned in this branch, so the stored row keeps the address it
            // already had.
            po.clientId=(clientVo==null?null:clientVo.getId());
            po.clientName=(clientVo==null?null:clientVo.getName());
            po.controllerId=(controller==null?null:controller.getId());
            po.intakeId=(controller==null?null:controller.getIntakeId());

            po.valueFrom(dV2, cdData);
            //存在则更新
            sv.updateRmWorkReportLast(po);

        }
    }

    /**
     * Every processed report adds a new history row. Rows are never deduplicated.
     */
    private void saveHistory(DbSv sv,SeClient clientVo,PrController controller,String rtuAddr,
            DataV2 dV2,DataCd84Vo cdData) throws Exception
    {
        RmWorkReportHistory po=new RmWorkReportHistory();
        po.clientId=(clientVo==null?null:clientVo.getId());
        po.clientName=(clientVo==null?null:clientVo.getName());
        po.controllerId=(controller==null?null:controller.getId());
        po.intakeId=(controller==null?null:controller.getIntakeId());
        po.rtuAddr=rtuAddr;

        po.valueFrom(dV2, cdData);
        sv.saveRmWorkReportHistory(po);
    }

}
