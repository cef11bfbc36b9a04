/*
 * A queue node for upstream RTU data; dealSelf processes the payload on a pool thread. The thread
 * borrows a task tree from TaskPool, runs it on the payload, and returns the tree to the pool when
 * done.
 */
package com.dy.rtuMw.server.rtuData;

import com.dy.common.queue.NodeObj;
import com.dy.common.threadPool.ThreadPool;
import com.dy.common.threadPool.TreadPoolFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * tcp上行数据
 *
 */
public class RtuDataNode  implements NodeObj{
	private static final Logger log = LogManager.getLogger(RtuDataNode.class.getName()); 
	
	public Object obj; //Data
	
	
	public RtuDataNode(Object obj) {
		this.obj = obj;
	}
	

	@Override
	public boolean dealSelf() {
		try {
			ThreadPool.Pool pool = TreadPoolFactory.getThreadPoolLong();
			pool.putJob(new ThreadPool.Job() {
				@Override
				public void execute() {
					if(obj != null) {
						//取任务树
						TaskSurpport task = null;
						try {
							task = TaskPool.popTask();
							if(task != null) {
								task.execute(obj);
							}else {
								// popTask returns null when no tree configuration is set or
								// building the tree failed; the payload is then dropped.
								log.error("未得到RTU主动上报数据处理任务！");
								return;
							}
						} catch (Exception e) {
							log.error("上行数据任务池处理数据时发生异常", e);
							return;
						}finally {
							// Runs even after the returns above, so a borrowed tree still goes
							// back to the pool when execute throws.
							if(task != null) {
								TaskPool.freeAndCleanTask(task); //释放回池,并清洗一些结果数据
							}
						}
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
			log.error("在RtuDataNode内发生异常", e);
		}
		return true;
	}
	
	
}
