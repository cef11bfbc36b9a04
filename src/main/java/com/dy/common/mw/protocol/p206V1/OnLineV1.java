/*
 * Decides from one uplink buffer whether a p206V1 device has come online; subclasses change only
 * the protocol number, name and version by overriding the three hooks.
 */
package com.dy.common.mw.protocol.p206V1;

import com.dy.common.mw.protocol.OnLine;

/**
 * p206V1 上线解析：本协议任一完整、校验正确的上行帧（通常为02链路检测）即上线。p206V2继承本类
 */
public class OnLineV1 implements OnLine {

	protected int nibble() {
		return 1;
	}

	protected String pName() {
		return DriverV1.name;
	}

	protected Short pVersion() {
		return DriverV1.version;
	}

	@Override
	public OnLineResult parse(byte[] upBuf) throws Exception {
		OnLineResult rs = new OnLineResult();
		// Result 0 when the header does not match this protocol number.
		if (!FrameV1.isMine(upBuf, nibble())) {
			rs.result = 0;
			return rs;
		}
		// No extra sub-code AFNs are passed, because only the address is needed here.
		FrameV1 f = FrameV1.parseUp(upBuf, nibble());
		if (f.error != null) {
			// Result 2 when the header matches but the frame fails a parseUp check, such as length
			// or checksum.
			rs.result = 2;
			return rs;
		}
		rs.result = 1;
		rs.rtuAddr = f.rtuAddr;
		rs.protocolName = pName();
		rs.protocolVersion = pVersion();
		return rs;
	}
}
