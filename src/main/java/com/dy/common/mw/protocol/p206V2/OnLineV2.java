/*
 * Same online check as OnLineV1, with the three hooks overridden so frames with protocol number 2
 * are claimed under the V2 name and version.
 */
package com.dy.common.mw.protocol.p206V2;

import com.dy.common.mw.protocol.p206V1.OnLineV1;

/**
 * p206V2 上线解析：同p206V1（帧结构相同），协议号为2
 */
public class OnLineV2 extends OnLineV1 {

	@Override
	protected int nibble() {
		return 2;
	}

	@Override
	protected String pName() {
		return DriverV2.name;
	}

	@Override
	protected Short pVersion() {
		return DriverV2.version;
	}
}
