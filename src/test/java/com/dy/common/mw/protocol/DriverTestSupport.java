/*
 * Base for protocol driver tests. A static adapter, installed once, records each valve state
 * notification in valves, and cb appends one array per driver callback to calls. parse turns
 * spaced hex into bytes and hands them to the subclass's driver with a fixed address and no extra
 * parameters.
 */
package com.dy.common.mw.protocol;

import com.dy.common.mw.protocol.rtuState.ValveStateInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * 协议驱动测试共用：记录回调与阀门状态通知的协议模块适配器、手写十六进制帧的解析
 */
public abstract class DriverTestSupport {

	protected static final List<Boolean> valves = new ArrayList<>();
	//每次回调：功能码、名称、是否上报、是否解析失败、数据中的地址、objs[0]
	protected final List<Object[]> calls = new ArrayList<>();
	/**
	 * The tests read these entries by index: 0 code, 2 report flag, 3 failure flag, 4 address, 5
	 * first object or null when none was passed.
	 */
	protected final DriverParserDataCallback cb = (head, code, codeName, upHex, report, fail, addr, objs) ->
			calls.add(new Object[]{code, codeName, report, fail, addr, objs.length > 0 ? objs[0] : null});

	@BeforeAll
	static void adapter() {
		ProtocolUnit.adapter = new ProtocolUnitAdapter() {
			public ProtocolConfigVo getConfig() { return new ProtocolConfigVo(); }
			public Notify getSingleRtuInfoNotify(String p) {
				// Only infos[0] is read, cast to ValveStateInfo, and its openTrueCloseFalse flag
				// is appended.
				return (a, n, v, infos) -> valves.add(((ValveStateInfo) infos[0]).openTrueCloseFalse);
			}
			public MidResultAction getSingleActionToRtu(String p) { return r -> {}; }
			public MidResultAction getSingleActionFromRtu(String p) { return r -> {}; }
			public MidResultAction getSingleActionError(String p) { return r -> {}; }
		};
	}

	@BeforeEach
	void clear() {
		valves.clear();
	}

	protected static byte[] hex(String s) {
		// Spaces are removed first, so frames can be written as spaced byte pairs.
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	protected abstract Driver driver();

	protected MidResult[] parse(String s) throws Exception {
		return driver().parseData(false, "0102030405", hex(s), null, cb);
	}
}
