/*
 * Holds the short and long pools in volatile static fields. The init methods are synchronized;
 * each builds a new pool and shuts down the one it replaces. Getters throw until their pool
 * exists, and the state methods return a snapshot that is all zeros when the pool is absent.
 */
package com.dy.common.threadPool;

/**
 * 短工作线程池与长工作线程池，由支持模块初始化
 * 短线程池用于执行时间短的工作，长线程池用于执行时间长的工作
 */
public class TreadPoolFactory {

	/**
	 * volatile, so the unsynchronized getters see a pool published by the synchronized init
	 * methods.
	 */
	private static volatile ThreadPoolImp poolShort;
	private static volatile ThreadPoolImp poolLong;

	/**
	 * 初始化短线程池（已存在则关闭原池）
	 * @param maxThread 最大线程数，-1不限
	 * @param minThread 最小线程数
	 * @param freeTimeout 线程空闲超时（毫秒）
	 * @param busyTimeout 工作忙碌超时（毫秒），-1不限
	 */
	public static synchronized void initThreadPoolShort(int maxThread, int minThread, long freeTimeout, long busyTimeout) {
		if (poolShort != null) {
			// shutdown lets running and queued jobs finish but rejects new ones, so a caller still
			// holding the old pool gets an exception from putJob.
			poolShort.shutdown();
		}
		poolShort = new ThreadPoolImp("shortPool", maxThread, minThread, freeTimeout, busyTimeout);
	}

	/**
	 * 初始化长线程池（已存在则关闭原池），参数同短线程池
	 */
	public static synchronized void initThreadPoolLong(int maxThread, int minThread, long freeTimeout, long busyTimeout) {
		if (poolLong != null) {
			poolLong.shutdown();
		}
		poolLong = new ThreadPoolImp("longPool", maxThread, minThread, freeTimeout, busyTimeout);
	}

	public static ThreadPool.Pool getThreadPoolShort() throws Exception {
		if (poolShort == null) {
			throw new Exception("短工作线程池未启用或未初始化！");
		}
		return poolShort;
	}

	public static ThreadPool.Pool getThreadPoolLong() throws Exception {
		if (poolLong == null) {
			throw new Exception("长工作线程池未启用或未初始化！");
		}
		return poolLong;
	}

	/**
	 * 短线程池状态
	 * @return 当前线程数、配置最大线程数、配置最小线程数，未启用时全为0
	 */
	public static Integer[] pool_short_state() {
		return state(poolShort);
	}

	/**
	 * 长线程池状态，同短线程池
	 */
	public static Integer[] pool_long_state() {
		return state(poolLong);
	}

	private static Integer[] state(ThreadPoolImp p) {
		if (p == null) {
			return new Integer[]{0, 0, 0};
		}
		// The current thread count is live, while max and min are the raw configured values, so an
		// unbounded pool reports -1 as its maximum.
		return new Integer[]{p.currentThread(), p.maxThread, p.minThread};
	}
}
