/*
 * Eager singleton unit that prepares the shared worker pools. setAdapter must run first, because
 * it stores the adapter and its config, and start dereferences confVo. start builds the short and
 * long pools in TreadPoolFactory only when their flags are true, prints the settings if asked, and
 * then calls the callback. stop does nothing, so the pools stay up.
 */
package com.dy.common.mw.support;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;
import com.dy.common.threadPool.TreadPoolFactory;

/**
 * 支持模块：建立短、长工作线程池
 */
public class SupportUnit implements UnitInterface {

	private static final SupportUnit instance = new SupportUnit();

	//适配器
	public static SupportUnitAdapter adapter;
	//配置对象
	public static SupportUnitConfigVo confVo;

	private SupportUnit() {
	}

	public static SupportUnit getInstance() {
		return instance;
	}

	@Override
	public void setAdapter(UnitAdapterInterface adapter) throws Exception {
		if (adapter == null) {
			throw new Exception("支持模块适配器对象不能为空！");
		}
		// The cast throws ClassCastException unless the adapter is a SupportUnitAdapter.
		SupportUnit.adapter = (SupportUnitAdapter) adapter;
		SupportUnit.confVo = SupportUnit.adapter.getConfig();
		if (confVo == null) {
			throw new Exception("支持模块配置对象不能为空！");
		}
	}

	@Override
	public void start(UnitCallbackInterface callback) throws Exception {
		// Boolean.TRUE.equals treats a null flag as false instead of throwing on unboxing.
		boolean show = Boolean.TRUE.equals(confVo.showStartInfo);
		if (Boolean.TRUE.equals(confVo.enableShortThreadPool)) {
			// The Integer settings are unboxed here, so an enabled pool with any of its four
			// values null throws a NullPointerException.
			TreadPoolFactory.initThreadPoolShort(confVo.short_maxThread, confVo.short_minThread, confVo.short_freeTimeout, confVo.short_busyTimeout);
			if (show) {
				System.out.println("短工作线程池：最大线程数" + confVo.short_maxThread + "，最小线程数" + confVo.short_minThread
						+ "，线程空闲超时" + confVo.short_freeTimeout + "毫秒，工作忙碌超时" + confVo.short_busyTimeout + "毫秒");
			}
		} else if (show) {
			System.out.println("短工作线程池配置不启用");
		}
		if (Boolean.TRUE.equals(confVo.enableLongThreadPool)) {
			TreadPoolFactory.initThreadPoolLong(confVo.long_maxThread, confVo.long_minThread, confVo.long_freeTimeout, confVo.long_busyTimeout);
			if (show) {
				System.out.println("长工作线程池：最大线程数" + confVo.long_maxThread + "，最小线程数" + confVo.long_minThread
						+ "，线程空闲超时" + confVo.long_freeTimeout + "毫秒，工作忙碌超时" + confVo.long_busyTimeout + "毫秒");
			}
		} else if (show) {
			System.out.println("长工作线程池配置不启用");
		}
		// The callback gets null and runs before the success line is printed.
		callback.call(null);
		System.out.println("支持模块成功启动");
	}

	@Override
	public void stop(UnitCallbackInterface callback) throws Exception {
	}
}
