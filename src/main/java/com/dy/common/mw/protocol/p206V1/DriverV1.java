/*
 * Implements the p206V1 driver by combining FrameV1 for framing, ParseV1 for upstream data and
 * CommandV1 for commands. The protected hooks for name, version, protocol number, VO parsing,
 * subData and valve state let a subclass change only those parts. parseData parses the frame and
 * then its data, sends a valve notice when the data shows a state, calls the callback once before
 * each return, and returns a MidResultError, an empty array for 96 upgrade answers, or one
 * MidResultFromRtu. createCommand wraps CommandV1.toRtu and turns any exception into a
 * MidResultError.
 */
package com.dy.common.mw.protocol.p206V1;

import com.dy.common.mw.protocol.*;
import com.dy.common.mw.protocol.p206V1.upVos.*;
import com.dy.common.mw.protocol.rtuState.ValveStateInfo;
import com.dy.common.util.ByteUtil;
import com.dy.common.util.DateTime;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * p206V1 协议驱动（帧结构见FrameV1，上行数据见ParseV1，下行命令见CommandV1），无状态。
 * p206V2驱动继承本类，只覆盖协议名、版本、协议号及与VO类型有关的方法。
 */
public class DriverV1 extends Driver {
	private static final Logger log = LogManager.getLogger(DriverV1.class.getName());

	public static final String name = "p206V1";
	public static final Short version = 1;

	protected String pName() {
		return name;
	}

	protected Short pVersion() {
		return version;
	}

	/**
	 * Protocol number passed to FrameV1 for framing and parsing and to CommandV1 for building;
	 * p206V1 uses 1.
	 */
	protected int nibble() {
		return 1;
	}

	//解析数据得到功能码的VO
	protected Object parseVo(String code, byte[] bs, int from, int end) throws Exception {
		return new ParseV1(bs, from, end).parseAll(code);
	}

	//Data.subData：DataV1
	protected Object subData(String dt, Object vo) {
		DataV1 d = new DataV1();
		d.dt = dt;
		d.subData = vo;
		return d;
	}

	//数据所示的阀门状态：开阀报、远程开阀成功为开，关阀报、远程关阀成功为关，带状态的数据取阀门状态，其他为null
	protected Boolean valveOf(Object vo) {
		// A failed 92 or 93 answer gives null, so no valve notice is sent; for status data,
		// valveState 1 means open and any other value means closed.
		if (vo instanceof DataCd83OpenVo) {
			return true;
		} else if (vo instanceof DataCd83CloseVo) {
			return false;
		} else if (vo instanceof DataCd92Vo v) {
			return v.success ? true : null;
		} else if (vo instanceof DataCd93Vo v) {
			return v.success ? false : null;
		} else if (vo instanceof DataCd81Vo v) {
			return v.stateVo.valveState == 1;
		} else if (vo instanceof DataCd84Vo v) {
			return v.stateVo.valveState == 1;
		} else if (vo instanceof DataCdC0Vo v) {
			return v.stateVo.valveState == 1;
		} else if (vo instanceof DataCd97Vo v) {
			return v.stateVo.valveState == 1;
		}
		return null;
	}

	@Override
	public int frameLength(byte[] bs) {
		return FrameV1.frameLength(bs, nibble());
	}

	@Override
	public MidResult[] parseData(Boolean isLowPower, String rtuAddrAtHead, byte[] upBuf, String upHex, DriverParserDataCallback callback, Object... params) throws Exception {
		String name = pName();
		// Hex is computed only when the caller gave none, so the callback and the log get it.
		if (upHex == null) {
			upHex = ByteUtil.bytes2Hex(upBuf, true);
		}
		FrameV1 f = FrameV1.parseUp(upBuf, nibble());
		String err = f.error;
		Object vo = null;
		// Data is parsed only for a frame without error; a parse exception becomes the error
		// message, so both failures take the same path below.
		if (err == null) {
			try {
				vo = parseVo(f.code, upBuf, f.dataStart, f.dataEnd);
			} catch (Exception e) {
				err = e.getMessage();
			}
		}
		String codeName = ParseV1.name(f.code);
		if (err != null) {
			//帧错误时帧中的地址不可信，不回传
			callback.callback(rtuAddrAtHead, f.code, codeName, upHex, null, true, f.error == null ? f.rtuAddr : null);
			log.error(name + "解析上行数据（" + f.code + "）失败：" + err + "，数据：" + upHex);
			MidResultError me = new MidResultError();
			me.protocolName = name;
			// If the frame itself was bad, the error takes the head address; if only the data
			// failed to parse, it uses the frame's address.
			me.rtuAddr = f.error == null ? f.rtuAddr : rtuAddrAtHead;
			me.message = "解析上行数据（" + f.code + "）失败：" + err;
			return new MidResult[]{me};
		}
		// The valve notice is sent before the code check, so upgrade answers as well as other data
		// can trigger it.
		Boolean open = valveOf(vo);
		if (open != null) {
			ProtocolUnit.adapter.getSingleRtuInfoNotify(name).notify(f.rtuAddr, name, pVersion(), new ValveStateInfo(open));
		}
		if (f.code.startsWith("96")) {//升级应答只回调，由升级模块处理
			callback.callback(rtuAddrAtHead, f.code, codeName, upHex, false, false, f.rtuAddr, vo);
			return new MidResult[0];
		}
		// ParseV1.isReport separates reports from command answers; the flag goes both to the
		// callback and into the MidResult.
		boolean report = ParseV1.isReport(f.code);
		callback.callback(rtuAddrAtHead, f.code, codeName, upHex, report, false, f.rtuAddr);
		// The server receive time is taken here, after parsing.
		return new MidResult[]{fromRtu(name, pVersion(), f, upHex, report, subData(DateTime.yyyy_MM_dd_HH_mm_ss(), vo))};
	}

	/**
	 * 上行数据的中间结果（p206V202404共用）
	 * @param subData Data.subData
	 */
	public static MidResultFromRtu fromRtu(String name, Short version, FrameV1 f, String upHex, boolean report, Object subData) {
		// Data and the MidResult carry the same address and code; commandId stays null until
		// matchedCommand fills it.
		Data d = new Data();
		d.rtuAddr = f.rtuAddr;
		d.protocol = name;
		d.protocolVer = version;
		d.code = f.code;
		d.subData = subData;
		MidResultFromRtu r = new MidResultFromRtu();
		r.protocolName = name;
		r.rtuAddr = f.rtuAddr;
		r.upCode = f.code;
		r.upHex = upHex;
		r.reportOrResponse_trueOrFalse = report;
		r.data = d;
		return r;
	}

	@Override
	public MidResult[] createCommand(Boolean isLowPower, Command command) throws Exception {
		try {
			// pName and nibble are called through the hooks, so a subclass that overrides them
			// gets its own name and protocol number here.
			return new MidResult[]{CommandV1.toRtu(isLowPower, command, pName(), nibble(), CommandV1::name)};
		} catch (Exception e) {
			MidResultError me = new MidResultError();
			me.protocolName = pName();
			me.rtuAddr = command.rtuAddr;
			// The cause is kept in e and its message appended, so callers get an error result
			// instead of an exception.
			me.message = "构造" + pName() + "命令（" + command.code + "）出错：" + e.getMessage();
			me.e = e;
			return new MidResult[]{me};
		}
	}
}
