/*
 * Decides whether an uplink buffer is an online frame for this protocol. Result 0 means the frame
 * isn't this protocol's, 2 means it is but failed to parse, and 1 means online, with the address
 * and protocol filled in.
 */
package com.dy.common.mw.protocol.p206V202404;

import com.dy.common.mw.protocol.OnLine;
import com.dy.common.mw.protocol.p206V1.FrameV1;

/**
 * p206V202404 上线解析：本协议任一完整、校验正确的上行帧（通常为8A登录注册）即上线
 */
public class OnLineV202404 implements OnLine {

	@Override
	public OnLineResult parse(byte[] upBuf) throws Exception {
		OnLineResult rs = new OnLineResult();
		if (!FrameV1.isMine(upBuf, DriverV202404.NIBBLE)) {
			rs.result = 0;
			return rs;
		}
		FrameV1 f = FrameV1.parseUp(upBuf, DriverV202404.NIBBLE, DriverV202404.SUB_AFNS);
		// Any error FrameV1 records during parsing, such as a bad check, stops the RTU address
		// from being taken from this frame.
		if (f.error != null) {
			rs.result = 2;
			return rs;
		}
		rs.result = 1;
		rs.rtuAddr = f.rtuAddr;
		rs.protocolName = DriverV202404.name;
		rs.protocolVersion = DriverV202404.version;
		return rs;
	}
}
