/*
 * Spring-scheduled producers that push sample valve-open, valve-close and alarm messages into the
 * message center at fixed second intervals. Each run builds a fresh MsObj stamped with the current
 * time. The pushes are silently ignored unless the unit was started with enable true.
 */
package com.dy.rtuMw.server.msCenter;

import com.dy.common.util.DateTime;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class TestMsResource {

	
	
	/**
	 * Six-field Spring cron: fires at seconds 0, 4, 8 … 56 of every minute.
	 */
	@Scheduled(cron="0/4 * * * * ?")
	public void test1() throws Exception{

		MsObj msObj = new MsObj();
		msObj.put("name", "开阀");
		msObj.put("clientId", 2024090517284400002L);//客户id
		msObj.put("clientName", "测试用户");//客户名称
		msObj.put("clientAddress", "示例县示例镇示例村");//客户地址
		msObj.put("icCardNo", "123456789"); //卡号
		msObj.put("rtuAddr", "123456789"); //rtu唯一逻辑地址
		msObj.put("intakeId", 2024090517395800007L);//设备id
		msObj.put("dt", DateTime.yyyy_MM_dd_HH_mm_ss());
		
		MsCenterUnit.getInstance().pushMs(msObj); 
	}
	
	/**
	 * Fires at seconds 0, 6, 12 … 54; at seconds 0, 12, 24, 36 and 48 it runs alongside test1.
	 */
	@Scheduled(cron="0/6 * * * * ?")
	public void test2() throws Exception{

		MsObj msObj = new MsObj();
		msObj.put("name", "关阀");
		msObj.put("clientId", 2024090517284400002L);//客户id
		msObj.put("clientName", "测试用户");//客户名称
		msObj.put("clientAddress", "示例县示例镇示例村");//客户地址
		msObj.put("icCardNo", "123456789"); //卡号
		msObj.put("rtuAddr", "123456789"); //rtu唯一逻辑地址
		msObj.put("intakeId", 2024090517395800007L);//设备id
		msObj.put("dt", DateTime.yyyy_MM_dd_HH_mm_ss());
		
		MsCenterUnit.getInstance().pushMs(msObj); 
	}

	/**
	 * Fires at seconds 0, 10, 20, 30, 40 and 50; at second 0 all three producers run.
	 */
	@Scheduled(cron="0/10 * * * * ?")
	public void test3() throws Exception{

		MsObj msObj = new MsObj();
		msObj.put("name", "报警");
		msObj.put("rtuAddr", "123456789"); //rtu唯一逻辑地址
		msObj.put("intakeId", 2024090517395800007L);//设备id
		msObj.put("alarm", "流量计故障报警、漏损报警");
		msObj.put("dt", DateTime.yyyy_MM_dd_HH_mm_ss());
		
		MsCenterUnit.getInstance().pushMs(msObj); 
	}
	
	
	
}
