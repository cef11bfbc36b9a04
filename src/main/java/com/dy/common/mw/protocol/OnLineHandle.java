package com.dy.common.mw.protocol;

/**
 * 上线数据处理：依次交给各已注册协议的上线解析器
 */
public class OnLineHandle {

	/**
	 * 解析上线数据
	 * @param upBuf 上行数据
	 * @return 第一个识别该数据的协议的结果；都不识别时result=0
	 * @throws Exception 异常
	 */
	public OnLine.OnLineResult parse(byte[] upBuf) throws Exception {
		for (OnLine ol : ProtocolCache.getOnLines()) {
			OnLine.OnLineResult rs = ol.parse(upBuf);
			if (rs != null && rs.result != 0) {
				return rs;
			}
		}
		OnLine.OnLineResult rs = new OnLine.OnLineResult();
		rs.result = 0;
		return rs;
	}
}
