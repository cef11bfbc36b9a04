/*
 * Collects outgoing messages in a queue and, on each timer tick, forwards them in batches to every
 * registered receiver URL. Producers call pushMs, and the inherited timer calls execute. execute
 * drains the whole queue into one list and hands it to notifyMs, which submits a single pool job
 * that passes the same list to WebRequestDeal once per receiver. The queue and the receiver map
 * are static, so the single instance and all callers share them.
 */
package com.dy.rtuMw.server.msCenter;

import com.alibaba.fastjson2.JSONObject;
import com.dy.common.queue.Queue;
import com.dy.common.springUtil.SpringContextUtil;
import com.dy.common.threadPool.ThreadPool;
import com.dy.common.threadPool.TreadPoolFactory;
import com.dy.common.util.Callback;
import com.dy.common.util.TimerTaskJob;
import com.dy.rtuMw.web.webRequest.WebRequestDeal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * rtu消息管理
 *
 */
public class MsCenterManager extends TimerTaskJob implements Callback {
	private static final Logger log = LogManager.getLogger(MsCenterManager.class.getName()); 
	
	private static final MsCenterManager INSTANCE = new MsCenterManager();
	
	private static final Queue msQueue = new Queue("MsCenterQueue");
	
	/**
	 * Used as a set, with the receiver URL as both key and value; being concurrent, it can be
	 * iterated by the pool job while new receivers register.
	 */
	private static final Map<String,String> msReceivers = new ConcurrentHashMap<String, String>();

	
	private MsCenterManager() {
	}
	
	protected static MsCenterManager getInstance() {
		return INSTANCE;
	}
	
	
	protected void initOption(MsCenterConfigVo confVo) {
	}
	
	
	protected void registerMsReceiver(String webUrl){
		// Registering the same URL again leaves the map unchanged, so each receiver gets one copy
		// of each batch.
		if(msReceivers.containsKey(webUrl) == false) {
			msReceivers.put(webUrl, webUrl);
		}
	}
	
	
	
	
	protected void pushMs(MsObj msNode) {
		try {
			msQueue.pushTail(msNode);
		} catch (Exception e) {
			log.error("消息中心队列存入消息时发生异常", e);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Object execute() throws Exception {
		if(msQueue.size() > 0) {
			JSONObject msNode = (JSONObject) msQueue.pop();
			if(msNode != null) {
				List<JSONObject> list = new ArrayList<>();
				list.add(msNode);
				// Pops until the queue yields null, so every message queued at this point goes out
				// in one batch; a later push waits for the next tick.
				do {
					msNode = (JSONObject) msQueue.pop();
					if(msNode != null) {
						list.add(msNode);
					}
				} while(msNode != null);
				
				notifyMs(list);
			}
		}
		return null;
	}

	@Override
	public void call(Object obj) {
		
	}
	
	@Override
	public void call(Object... objs) {
	
	}
	
	@Override
	public void exception(Exception e) {
		log.error("消息通知伺服线程发生异常", e);
	}
	
	
	private void notifyMs(final List<JSONObject> list) {
		try {
			// With no receiver registered, the batch already drained from the queue is dropped
			// here and not put back.
			if(msReceivers.size() > 0) {
				ThreadPool.Pool pool = TreadPoolFactory.getThreadPoolLong();
				pool.putJob(new ThreadPool.Job() {
					@Override
					public void execute() {
						Iterator<String> ite = MsCenterManager.msReceivers.keySet().iterator();
						while(ite.hasNext()) {
							doNotifyMs(ite.next(), list);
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
			}
		} catch (Exception e) {
			log.error("在RtuDataNode内发生异常", e);
		}
	}
	
	
	private void doNotifyMs(String receiverWebUrl, List<JSONObject> list) {
		WebRequestDeal deal = SpringContextUtil.getBean(WebRequestDeal.class);
		deal.deal(receiverWebUrl, list);
	}

	
}
