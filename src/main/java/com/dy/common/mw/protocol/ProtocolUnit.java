/*
 * On start, registers the p206V1, p206V2 and p206V202404 drivers with their online parsers in
 * ProtocolCache. setAdapter must run first; it stores the adapter and config in static fields that
 * the drivers and the MidResult actions read. The registration order sets the order in which
 * drivers are tried for framing and online parsing. stop does nothing and does not call its
 * callback.
 */
package com.dy.common.mw.protocol;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;

/**
 * 协议模块：注册各协议驱动及上线解析器
 */
public class ProtocolUnit implements UnitInterface {

	private static final ProtocolUnit instance = new ProtocolUnit();

	//适配器
	public static ProtocolUnitAdapter adapter;
	//配置对象
	public static ProtocolConfigVo confVo;

	private ProtocolUnit() {
	}

	public static ProtocolUnit getInstance() {
		return instance;
	}

	@Override
	public void setAdapter(UnitAdapterInterface adapter) throws Exception {
		if (adapter == null) {
			throw new Exception("协议模块适配器对象不能为空！");
		}
		// The cast throws if the adapter is not a ProtocolUnitAdapter; the adapter stays set even
		// if the config check below throws.
		ProtocolUnit.adapter = (ProtocolUnitAdapter) adapter;
		ProtocolUnit.confVo = ProtocolUnit.adapter.getConfig();
		if (confVo == null) {
			throw new Exception("协议模块配置对象不能为空！");
		}
	}

	@Override
	public void start(UnitCallbackInterface callback) throws Exception {
		//注册协议驱动
		ProtocolCache.register(com.dy.common.mw.protocol.p206V1.DriverV1.name, com.dy.common.mw.protocol.p206V1.DriverV1.version, new com.dy.common.mw.protocol.p206V1.DriverV1(), new com.dy.common.mw.protocol.p206V1.OnLineV1());
		// Each later protocol is added after p206V1; starting again replaces entries with the same
		// name and version instead of adding duplicates.
		ProtocolCache.register(com.dy.common.mw.protocol.p206V2.DriverV2.name, com.dy.common.mw.protocol.p206V2.DriverV2.version, new com.dy.common.mw.protocol.p206V2.DriverV2(), new com.dy.common.mw.protocol.p206V2.OnLineV2());
		ProtocolCache.register(com.dy.common.mw.protocol.p206V202404.DriverV202404.name, com.dy.common.mw.protocol.p206V202404.DriverV202404.version, new com.dy.common.mw.protocol.p206V202404.DriverV202404(), new com.dy.common.mw.protocol.p206V202404.OnLineV202404());
		// showStartInfo may be null, so it is checked before unboxing.
		if (confVo.showStartInfo != null && confVo.showStartInfo) {
			System.out.println("协议模块已注册的协议：");
			for (String p : ProtocolCache.getProtocolList()) {
				System.out.println("    " + p);
			}
		}
		callback.call(null);
		System.out.println("协议模块成功启动");
	}

	@Override
	public void stop(UnitCallbackInterface callback) throws Exception {
	}
}
