/*
 * Overrides only codes 02 and C0 and passes every other code to ParseV1.parse, which then builds
 * objects from the V2 upVos package because voPackage is overridden.
 */
package com.dy.common.mw.protocol.p206V2;

import com.dy.common.mw.protocol.p206V1.ParseV1;

/**
 * p206V2 上行数据解析：编码及其余功能码同p206V1（见ParseV1），VO取p206V2.upVos中的同名类，不同的只有：
 * 02：报警2+状态1；C0：时间6+当日漏损量4+累计水量4+报警2+状态1。
 */
public class ParseV2 extends ParseV1 {

	public ParseV2(byte[] bs, int from, int end) {
		super(bs, from, end);
	}

	@Override
	protected String voPackage() {
		return "com.dy.common.mw.protocol.p206V2.upVos.";
	}

	@Override
	protected Object parse(String code) throws Exception {
		Object vo;
		switch (code) {
			case "02": //报警2+状态1
				// A V2 code 02 needs exactly 3 bytes; an empty 02, which V1 accepts, throws here
				// in need().
				vo = vo("DataCd02Vo");
				alarmState(vo);
				return vo;
			case "C0": //时间6+当日漏损量4+累计水量4+报警2+状态1
				vo = vo("DataCdC0Vo");
				set(vo, "rtuDt", dt());
				set(vo, "lossAmount", num());
				set(vo, "totalAmount", num());
				alarmState(vo);
				return vo;
			default:
				return super.parse(code);
		}
	}
}
