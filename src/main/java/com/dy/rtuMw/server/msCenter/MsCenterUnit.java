/*
 * Wraps the message-center manager as a middleware unit: setAdapter reads and checks the
 * configuration, and start creates and schedules the manager only when enabled. pushMs and
 * registerMsReceiver forward to the manager. Until start runs with enable true, manager is null
 * and both forwarding calls do nothing.
 */
package com.dy.rtuMw.server.msCenter;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;

/**
 * 
 * 消息中心-模块单元
 *
 */
public class MsCenterUnit implements UnitInterface {
	//单元唯一实例
	private static MsCenterUnit instance = new MsCenterUnit();
	//适配器库
	public static MsCenterUnitAdapter adapter;
	//配置库
	public static MsCenterConfigVo confVo;
	
	private static MsCenterManager manager;
	
	
	private MsCenterUnit() {
	}
	
	public static MsCenterUnit getInstance() {
		return instance;
	}
	
	
	@Override
	public void setAdapter(UnitAdapterInterface _adapter) throws Exception {
		if(_adapter == null) {
			throw new Exception("消息中心模块适配器对象不能为空！");
		}
		
		MsCenterUnit.adapter = (MsCenterUnitAdapter)_adapter;
		MsCenterUnit.confVo = adapter.getConfig();
		if(confVo == null) {
			throw new Exception("消息中心模块配置对象不能为空！");
		}
	}
	
	
	@Override
	public void start(UnitCallbackInterface callback) throws Exception {
		// setAdapter must run first, since confVo is read here; the start callback fires only on
		// the enabled path.
		if(confVo.enable == true) {
			manager = MsCenterManager.getInstance();
			manager.initOption(confVo);
			// The tick period comes from notifyMsInterval; the manager itself is also passed as
			// the callback argument.
			manager.start(1000L, confVo.notifyMsInterval, manager);
			callback.call(null);
			System.out.println("消息中心模块成功启动");
		}else {
			System.out.println("消息中心模块配置不启动");
		}
	}
	
	
	@Override
	public void stop(UnitCallbackInterface callback) throws Exception {
		if(manager != null) {
			manager.stop();
		}
	}
	
	
	public void pushMs(MsObj msNode) {
		if(manager != null) {
			manager.pushMs(msNode); 
		}
	}
	
	public void registerMsReceiver(String webUrl){
		if(manager != null) {
			manager.registerMsReceiver(webUrl);
		}
	}
	
	
}
