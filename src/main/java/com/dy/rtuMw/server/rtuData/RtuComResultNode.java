/*
 * A queue node carrying a device command result. dealSelf hands it to a pool thread, which passes
 * the payload to the Spring CommandResultDeal bean, but only when the payload is a protocol Data
 * object.
 */
package com.dy.rtuMw.server.rtuData;

import com.dy.common.mw.protocol.Data;
import com.dy.common.queue.NodeObj;
import com.dy.common.springUtil.SpringContextUtil;
import com.dy.common.threadPool.ThreadPool;
import com.dy.common.threadPool.TreadPoolFactory;
import com.dy.rtuMw.web.comResult.CommandResultDeal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * 主动通讯设备通用回码
 *
 */
public class RtuComResultNode  implements NodeObj{
	private static final Logger log = LogManager.getLogger(RtuComResultNode.class.getName()); 
	
	public Object obj; //Data
	
	
	public RtuComResultNode(Object obj) {
		this.obj = obj;
	}
	

	@Override
	public boolean dealSelf() {
		try {
			ThreadPool.Pool pool = TreadPoolFactory.getThreadPoolLong();
			pool.putJob(new ThreadPool.Job() {
				@Override
				public void execute() {
					// Payloads of any other type are ignored, and nothing is logged.
					if(obj != null && obj instanceof Data) {
						CommandResultDeal deal = SpringContextUtil.getBean(CommandResultDeal.class);
						deal.deal((Data)obj);
					}
				}
				@Override
				public void destroy() {
				}
				@Override
				public boolean isDestroy() {
					return false;
				}
			});
		} catch (Exception e) {
			log.error("在RtuComResultNode内发生异常", e);
		}
		// Returns true even if putJob threw; the failure is only logged, and the payload goes
		// unprocessed.
		return true;
	}
	
	
}
