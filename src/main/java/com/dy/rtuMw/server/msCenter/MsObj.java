/*
 * A JSON message that can be queued, since it is also a NodeObj.
 */
package com.dy.rtuMw.server.msCenter;

import com.alibaba.fastjson2.JSONObject;
import com.dy.common.queue.NodeObj;

/**
 * 
 * 消息中心内部消息对象
 *
 */
public class MsObj extends JSONObject implements NodeObj {

	public MsObj() {
		super();
	}
	
}
