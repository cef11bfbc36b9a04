/*
 * A middleware unit for RTU data processing. setAdapter stores and checks the configuration, and
 * start parses the task-tree configuration through its resource loader and gives it to TaskPool.
 */
package com.dy.rtuMw.server.rtuData;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;

/**
 * 
 * RTU数据处理-模块单元
 *
 */
public class RtuDataUnit implements UnitInterface {
	//单元唯一实例
	private static RtuDataUnit instance = new RtuDataUnit();
	//适配器库
	public static RtuDataUnitAdapter adapter;
	//配置库
	public static RtuDataUnitConfigVo confVo;
	
	
	
	private RtuDataUnit() {
	}
	
	public static RtuDataUnit getInstance() {
		return instance;
	}
	
	
	@Override
	public void setAdapter(UnitAdapterInterface _adapter) throws Exception {
		if(_adapter == null) {
			throw new Exception("RTU数据处理模块适配器对象不能为空！");
		}
		
		RtuDataUnit.adapter = (RtuDataUnitAdapter)_adapter;
		RtuDataUnit.confVo = adapter.getConfig();
		if(confVo == null) {
			throw new Exception("RTU数据处理模块配置对象不能为空！");
		}
	}
	
	
	@Override
	public void start(UnitCallbackInterface callback) throws Exception {
		
		// Must run before any RtuDataNode is processed; until then TaskPool has no configuration,
		// popTask returns null, and incoming data is dropped.
		TaskPool.setTaskTreeCofig(new TreeParse().parseConfig(confVo.resourceLoader)); //解析任务配置
		
		callback.call(null);
		System.out.println("RTU数据处理模块成功启动");
	}
	
	
	@Override
	public void stop(UnitCallbackInterface callback) throws Exception {
	}
	
	
}
