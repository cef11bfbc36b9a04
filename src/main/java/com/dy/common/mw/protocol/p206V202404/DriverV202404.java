package com.dy.common.mw.protocol.p206V202404;

import com.dy.common.mw.protocol.*;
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
 * p206V202404 协议驱动（帧结构见FrameV202404，上行数据见ParseV202404，下行命令见CommandV202404），无状态
 */
public class DriverV202404 extends Driver {
	private static final Logger log = LogManager.getLogger(DriverV202404.class.getName());

	public static final String name = "p206V202404";
	public static final Short version = 2404;

	@Override
	public int frameLength(byte[] bs) {
		return FrameV202404.frameLength(bs);
	}

	@Override
	public MidResult[] parseData(Boolean isLowPower, String rtuAddrAtHead, byte[] upBuf, String upHex, DriverParserDataCallback callback, Object... params) throws Exception {
		if (upHex == null) {
			upHex = ByteUtil.bytes2Hex(upBuf, true);
		}
		FrameV202404 f = FrameV202404.parseUp(upBuf);
		String err = f.error;
		Object vo = null;
		if (err == null) {
			try {
				vo = ParseV202404.parse(f.code, upBuf, f.dataStart, f.dataEnd);
			} catch (Exception e) {
				err = e.getMessage();
			}
		}
		String codeName = ParseV202404.name(f.code);
		if (err != null) {
			//帧错误时帧中的地址不可信，不回传
			callback.callback(rtuAddrAtHead, f.code, codeName, upHex, null, true, f.error == null ? f.rtuAddr : null);
			log.error("p206V202404解析上行数据（" + f.code + "）失败：" + err + "，数据：" + upHex);
			MidResultError me = new MidResultError();
			me.protocolName = name;
			me.rtuAddr = f.error == null ? f.rtuAddr : rtuAddrAtHead;
			me.message = "解析上行数据（" + f.code + "）失败：" + err;
			return new MidResult[]{me};
		}
		boolean report = ParseV202404.isReport(f.code);
		notifyValve(f.rtuAddr, vo);
		if (vo instanceof DataCd960XVo) {//升级应答只回调，由升级模块处理
			callback.callback(rtuAddrAtHead, f.code, codeName, upHex, false, false, f.rtuAddr, vo);
			return new MidResult[0];
		}
		callback.callback(rtuAddrAtHead, f.code, codeName, upHex, report, false, f.rtuAddr);
		DataV202404 dV = new DataV202404();
		dV.dt = DateTime.yyyy_MM_dd_HH_mm_ss();
		dV.subData = vo;
		Data d = new Data();
		d.rtuAddr = f.rtuAddr;
		d.protocol = name;
		d.protocolVer = version;
		d.code = f.code;
		d.subData = dV;
		MidResultFromRtu r = new MidResultFromRtu();
		r.protocolName = name;
		r.rtuAddr = f.rtuAddr;
		r.upCode = f.code;
		r.upHex = upHex;
		r.reportOrResponse_trueOrFalse = report;
		r.data = d;
		return new MidResult[]{r};
	}

	//开阀报为开，关阀报为关，其他带报警状态的数据取阀门（水泵）状态
	private void notifyValve(String rtuAddr, Object vo) {
		Boolean open = null;
		if (vo instanceof DataCd84Vo) {
			open = true;
		} else if (vo instanceof DataCd85Vo) {
			open = false;
		} else if (vo instanceof AlarmVo a) {
			open = a.statePump == 1;
		}
		if (open != null) {
			ProtocolUnit.adapter.getSingleRtuInfoNotify(name).notify(rtuAddr, name, version, new ValveStateInfo(open));
		}
	}

	@Override
	public MidResult[] createCommand(Boolean isLowPower, Command command) throws Exception {
		try {
			byte[] buf = CommandV202404.create(command);
			MidResultToRtu r = new MidResultToRtu();
			r.protocolName = name;
			r.rtuAddr = command.rtuAddr;
			r.commandId = command.id;
			r.rtuResultSendWebUrl = command.rtuResultSendWebUrl;
			r.downCode = command.code;
			r.downCodeName = CommandV202404.name(command.code);
			r.downBuffer = buf;
			r.downBufHex = ByteUtil.bytes2Hex(buf, true);
			r.hasResponse = command.code.equals("99");//升级命令的应答为960X，不与命令匹配
			r.isCachForOffLine = isLowPower != null && isLowPower;
			return new MidResult[]{r};
		} catch (Exception e) {
			MidResultError me = new MidResultError();
			me.protocolName = name;
			me.rtuAddr = command.rtuAddr;
			me.message = "构造p206V202404命令（" + command.code + "）出错：" + e.getMessage();
			return new MidResult[]{me};
		}
	}
}
