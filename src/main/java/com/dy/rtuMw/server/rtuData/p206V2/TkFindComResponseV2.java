/*
 * Forwards data to the next tasks only when it carries a command id that is not blank, which marks
 * it as a command response. Other data ends the chain here.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkFindComResponseV2 extends TaskSurpport
{
	private static final Logger log=LogManager.getLogger(TkFindComResponseV2.class.getName());
	
	public static final String taskId="TkFindComResponseV2";
	
	@Override
	public void execute(Object data)
	{
		Data d=(Data)data;
		
		//数据验证
		//发布命令
        if(d.getCommandId()==null) return;
		// trim() makes a command id made only of whitespace count as blank.
		if(d.getCommandId().trim().equals("")) return;
				
		
		//下发数据
		toNextTasks(data);
	}
}
