package com.dy.common.threadPool;

/**
 * 线程池的工作与池接口
 */
public interface ThreadPool {

	/**
	 * 线程池中执行的工作
	 */
	interface Job {
		/**
		 * 执行工作
		 */
		void execute();

		/**
		 * 工作忙碌超时时，线程池调用此方法通知工作被放弃
		 */
		void destroy();

		/**
		 * 是否已被销毁（已销毁的不再通知）
		 */
		boolean isDestroy();
	}

	/**
	 * 线程池
	 */
	interface Pool {
		/**
		 * 放入工作
		 * @throws Exception 线程池已关闭等
		 */
		void putJob(Job job) throws Exception;
	}
}
