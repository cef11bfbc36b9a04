/*
 * Chain gate: forwards data only when its protocol equals "p206V2". A null protocol or any other
 * protocol stops processing.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

public class TkFindP206V2 extends TaskSurpport
{
    public static final String taskId="TkFindP206V2";

    @Override
    public void execute(Object data)
    {
        Data d=(Data) data;

        if(d.getProtocol()==null) return;

        if(!d.getProtocol().equals("p206V2")) return;

        //下发数据
        toNextTasks(data);
    }
}
