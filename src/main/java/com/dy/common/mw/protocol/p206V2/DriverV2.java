/*
 * Reuses the p206V1 driver and changes only its hooks: the name, the version and protocol number
 * 2, the parser for frame data, the wrapper around the decoded object, and how a valve state is
 * read from it.
 */
package com.dy.common.mw.protocol.p206V2;

import com.dy.common.mw.protocol.p206V1.DriverV1;
import com.dy.common.mw.protocol.p206V2.upVos.*;

/**
 * p206V2 协议驱动：帧结构、下行命令及处理流程同p206V1（见DriverV1、FrameV1、CommandV1），协议号2，
 * 上行数据见ParseV2，VO为p206V2.upVos中的类
 */
public class DriverV2 extends DriverV1 {

	public static final String name = "p206V2";
	public static final Short version = 2;

	@Override
	protected String pName() {
		return name;
	}

	@Override
	protected Short pVersion() {
		return version;
	}

	@Override
	protected int nibble() {
		return 2;
	}

	@Override
	protected Object parseVo(String code, byte[] bs, int from, int end) throws Exception {
		return new ParseV2(bs, from, end).parseAll(code);
	}

	@Override
	protected Object subData(String dt, Object vo) {
		DataV2 d = new DataV2();
		d.dt = dt;
		d.subData = vo;
		return d;
	}

	//同DriverV1，另有02带阀门状态
	@Override
	protected Boolean valveOf(Object vo) {
		// Open and close reports give a state directly; 92 and 93 replies give one only on
		// success; reports carrying stateVo use its bit 0; any other object gives null.
		if (vo instanceof DataCd83OpenVo) {
			return true;
		} else if (vo instanceof DataCd83CloseVo) {
			return false;
		} else if (vo instanceof DataCd92Vo v) {
			return v.success ? true : null;
		} else if (vo instanceof DataCd93Vo v) {
			return v.success ? false : null;
		} else if (vo instanceof DataCd02Vo v) {
			return v.stateVo.valveState == 1;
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
}
