/*
 * The complement of TkFindComResponseV2. It forwards only data whose command id is null or blank,
 * meaning self-reported data, and that also carries a sub-data object.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkFindReportV2 extends TaskSurpport
{
    private static final Logger log=LogManager.getLogger(TkFindReportV2.class.getName());

    public static final String taskId="TkFindReportV2";

    @Override
    public void execute(Object data)
    {
        Data d=(Data) data;

        //有命令ID的是命令应答数据，不是自报数据，所以这种情况不处理
        if(d.getCommandId()!=null&&!d.getCommandId().trim().equals(""))
        {
            return;
        }

        Object dataP206V2=d.getSubData();
        // A self report with no decoded sub-data has nothing to process, so the chain stops here.
        if(dataP206V2==null) return;

        //下发数据
        toNextTasks(data);
    }
}
