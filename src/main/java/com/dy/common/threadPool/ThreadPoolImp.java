/*
 * Wraps a ThreadPoolExecutor so that it adds threads before it queues work. JobQueue refuses an
 * offer while the pool is below its maximum and no thread is idle, which makes the executor start
 * a thread. Once the pool is full, the executor rejects the task and the handler enqueues it
 * anyway, unless the pool has shut down. Each job is wrapped so that its start time sits in
 * running while it executes. An optional monitor scans that map and calls destroy once on any job
 * that runs past busyTimeout.
 */
package com.dy.common.threadPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 基于ThreadPoolExecutor的线程池：空闲时保持最小线程数，有工作而无空闲线程时增加线程直到最大线程数，
 * 再多的工作排队；超出最小数的线程空闲超时后退出；工作执行超过忙碌超时时调用其destroy
 */
class ThreadPoolImp implements ThreadPool.Pool {
	private static final Logger log = LogManager.getLogger(ThreadPoolImp.class.getName());

	final int maxThread;
	final int minThread;
	private final long busyTimeout;
	private final ThreadPoolExecutor executor;
	//执行中的工作及其开始时刻
	private final Map<ThreadPool.Job, Long> running = new ConcurrentHashMap<>();
	private ScheduledExecutorService monitor;

	/**
	 * @param maxThread 最大线程数，-1不限
	 * @param minThread 最小线程数，-1为0
	 * @param freeTimeout 线程空闲超时（毫秒）
	 * @param busyTimeout 工作忙碌超时（毫秒），-1不限
	 */
	ThreadPoolImp(String name, int maxThread, int minThread, long freeTimeout, long busyTimeout) {
		this.maxThread = maxThread;
		this.minThread = minThread;
		this.busyTimeout = busyTimeout;
		// -1 (any negative) becomes unbounded, and min is clamped to [0, max]: max 4 with min 8
		// gives min 4, and min -1 gives 0.
		int max = maxThread < 0 ? Integer.MAX_VALUE : maxThread;
		int min = Math.min(Math.max(minThread, 0), max);
		AtomicInteger no = new AtomicInteger();
		JobQueue queue = new JobQueue();
		// Keep-alive is at least 1 ms, since a negative freeTimeout would make the
		// ThreadPoolExecutor constructor throw IllegalArgumentException.
		executor = new ThreadPoolExecutor(min, max, Math.max(freeTimeout, 1), TimeUnit.MILLISECONDS, queue, r -> {
			Thread t = new Thread(r, name + "-" + no.incrementAndGet());
			// Daemon threads don't keep the JVM alive at exit.
			t.setDaemon(true);
			return t;
		}, (r, exe) -> {
			// After shutdown the task is rejected, so putJob throws instead of queuing work that
			// no thread will take.
			if (exe.isShutdown()) {
				throw new RejectedExecutionException("线程池" + name + "已关闭");
			}
			// Reached only once the pool is at its maximum, so the job waits in the queue for a
			// free thread.
			queue.force(r);
		});
		// Set after construction because the executor must exist before the queue can ask it for
		// counts; while it is null, offer behaves as a plain queue.
		queue.executor = executor;
		// A busyTimeout of 0 or -1 creates no monitor, so jobs are never destroyed.
		if (busyTimeout > 0) {
			monitor = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, name + "-monitor");
				t.setDaemon(true);
				return t;
			});
			// The scan period is capped at one second. With busyTimeout 5000, scans run every 1000
			// ms, so an overrun is caught between about 5 and 6 s; with busyTimeout 300, scans run
			// every 300 ms.
			long period = Math.min(busyTimeout, 1000L);
			monitor.scheduleWithFixedDelay(this::checkBusy, period, period, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void putJob(ThreadPool.Job job) throws Exception {
		try {
			executor.execute(() -> {
				// The start time is recorded when a worker begins the job, so time spent waiting
				// in the queue never counts toward busyTimeout.
				running.put(job, System.currentTimeMillis());
				try {
					job.execute();
				} catch (Throwable e) {
					log.error("线程池中工作执行异常", e);
				} finally {
					// Runs even if the monitor already removed the entry, in which case it does
					// nothing; destroy never interrupts the thread, so the job keeps running until
					// it returns.
					running.remove(job);
				}
			});
		} catch (RejectedExecutionException e) {
			// Turns the unchecked rejection into the checked Exception that Pool.putJob declares,
			// keeping the message.
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * 当前线程数
	 */
	int currentThread() {
		return executor.getPoolSize();
	}

	void shutdown() {
		executor.shutdown();
		if (monitor != null) {
			monitor.shutdown();
		}
	}

	//忙碌超时的工作只通知一次
	private void checkBusy() {
		long now = System.currentTimeMillis();
		for (Map.Entry<ThreadPool.Job, Long> en : running.entrySet()) {
			ThreadPool.Job job = en.getKey();
			// remove(key, value) succeeds only for this exact start time, so a job that just
			// finished, or one already handled by an earlier scan, is not destroyed again.
			if (now - en.getValue() > busyTimeout && running.remove(job, en.getValue())) {
				try {
					if (!job.isDestroy()) {
						job.destroy();
					}
				} catch (Throwable e) {
					log.error("销毁忙碌超时的工作时发生异常", e);
				}
			}
		}
	}

	/**
	 * 有空闲线程时才入队，否则让线程池新建线程；线程数已达最大时由拒绝策略强制入队
	 */
	private static class JobQueue extends LinkedBlockingQueue<Runnable> {
		private static final long serialVersionUID = 1L;
		ThreadPoolExecutor executor;

		@Override
		public boolean offer(Runnable r) {
			// Refuses when the pool can still grow and busy plus queued tasks already cover every
			// thread. Example: max 4 with 2 threads both active gives false, so a third thread
			// starts; 3 threads with 1 active and none queued gives true, so the task is queued
			// for an idle thread.
			if (executor != null && executor.getPoolSize() < executor.getMaximumPoolSize()
					&& executor.getActiveCount() + size() >= executor.getPoolSize()) {
				return false;
			}
			return super.offer(r);
		}

		void force(Runnable r) {
			// Skips the check above so that a job rejected by the full pool is still queued.
			super.offer(r);
		}
	}
}
