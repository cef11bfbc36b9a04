/*
 * Driver for protocol number 3 that keeps no per-call state. frameLength hands framing to FrameV1.
 * parseData checks a frame, decodes its data with ParseV202404, reports the outcome through the
 * callback, and returns either an error result or a from-RTU result. createCommand builds downlink
 * frames through CommandV1, using CommandV202404 for command names. Valve states found in uplink
 * data are pushed to the adapter's notifier along the way.
 */
package com.dy.common.mw.protocol.p206V202404;

import com.dy.common.mw.protocol.*;
import com.dy.common.mw.protocol.p206V1.CommandV1;
import com.dy.common.mw.protocol.p206V1.DriverV1;
import com.dy.common.mw.protocol.p206V1.FrameV1;
import com.dy.common.mw.protocol.p206V202404.upVos.AlarmVo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd84Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd85Vo;
import com.dy.common.mw.protocol.p206V202404.upVos.DataCd960XVo;
import com.dy.common.mw.protocol.rtuState.ValveStateInfo;
import com.dy.common.util.ByteUtil;
import com.dy.common.util.DateTime;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * p206V202404 协议驱动，无状态：帧结构同p206V1（见FrameV1），协议号3，AFN 80、93另带1字节子码（记为“80_5B”“93_A3”）；
 * 上行数据见ParseV202404；下行命令帧同p206V1（见CommandV1），所支持的命令见CommandV202404
 */
public class DriverV202404 extends Driver {
	private static final Logger log = LogManager.getLogger(DriverV202404.class.getName());

	public static final String name = "p206V202404";
	public static final Short version = 2404;
	static final int NIBBLE = 3;//协议号
	/**
	 * With these AFNs, parseUp reads the byte after the AFN as a sub-code, giving codes such as
	 * "80_5B".
	 */
	static final int[] SUB_AFNS = {0x80, 0x93};//另带子码的功能码

	@Override
	public int frameLength(byte[] bs) {
		return FrameV1.frameLength(bs, NIBBLE);
	}

	@Override
	public MidResult[] parseData(Boolean isLowPower, String rtuAddrAtHead, byte[] upBuf, String upHex, DriverParserDataCallback callback, Object... params) throws Exception {
		// Hex text is computed only when the caller did not supply it.
		if (upHex == null) {
			upHex = ByteUtil.bytes2Hex(upBuf, true);
		}
		FrameV1 f = FrameV1.parseUp(upBuf, NIBBLE, SUB_AFNS);
		String err = f.error;
		Object vo = null;
		// Decoding runs only on a frame that passed every parseUp check, and a decoding exception
		// becomes the error text instead of propagating.
		if (err == null) {
			try {
				vo = ParseV202404.parse(f.code, upBuf, f.dataStart, f.dataEnd);
			} catch (Exception e) {
				err = e.getMessage();
			}
		}
		// f.code is the empty string when the frame was too short to hold an AFN.
		String codeName = ParseV202404.name(f.code);
		if (err != null) {
			//帧错误时帧中的地址不可信，不回传
			callback.callback(rtuAddrAtHead, f.code, codeName, upHex, null, true, f.error == null ? f.rtuAddr : null);
			log.error("p206V202404解析上行数据（" + f.code + "）失败：" + err + "，数据：" + upHex);
			MidResultError me = new MidResultError();
			me.protocolName = name;
			// When only decoding failed, the frame's own address is used; otherwise the address
			// passed in by the caller is used.
			me.rtuAddr = f.error == null ? f.rtuAddr : rtuAddrAtHead;
			me.message = "解析上行数据（" + f.code + "）失败：" + err;
			return new MidResult[]{me};
		}
		boolean report = ParseV202404.isReport(f.code);
		// Runs before either success callback, so upgrade replies pass through it as well.
		notifyValve(f.rtuAddr, vo);
		if (vo instanceof DataCd960XVo) {//升级应答只回调，由升级模块处理
			callback.callback(rtuAddrAtHead, f.code, codeName, upHex, false, false, f.rtuAddr, vo);
			// No MidResult is produced for upgrade replies.
			return new MidResult[0];
		}
		callback.callback(rtuAddrAtHead, f.code, codeName, upHex, report, false, f.rtuAddr);
		DataV202404 dV = new DataV202404();
		// The server's current time, not the RTU clock.
		dV.dt = DateTime.yyyy_MM_dd_HH_mm_ss();
		dV.subData = vo;
		return new MidResult[]{DriverV1.fromRtu(name, version, f, upHex, report, dV)};
	}

	//开阀报为开，关阀报为关，其他带报警状态的数据取阀门（水泵）状态
	private void notifyValve(String rtuAddr, Object vo) {
		Boolean open = null;
		if (vo instanceof DataCd84Vo) {
			open = true;
		} else if (vo instanceof DataCd85Vo) {
			open = false;
		} else if (vo instanceof AlarmVo a) {
			// Any other value than 1 for the pump state counts as closed.
			open = a.statePump == 1;
		}
		if (open != null) {
			// Sent only when a definite open or closed state was derived.
			ProtocolUnit.adapter.getSingleRtuInfoNotify(name).notify(rtuAddr, name, version, new ValveStateInfo(open));
		}
	}

	@Override
	public MidResult[] createCommand(Boolean isLowPower, Command command) throws Exception {
		try {
			// Passes protocol number 3 and CommandV202404::name as the naming function.
			return new MidResult[]{CommandV1.toRtu(isLowPower, command, name, NIBBLE, CommandV202404::name)};
		} catch (Exception e) {
			// Any failure while building the frame becomes an error result for the command's
			// address instead of being thrown.
			MidResultError me = new MidResultError();
			me.protocolName = name;
			me.rtuAddr = command.rtuAddr;
			me.message = "构造p206V202404命令（" + command.code + "）出错：" + e.getMessage();
			return new MidResult[]{me};
		}
	}
}
