/*
 * Runs pushed one-shot tasks and constant tasks on one daemon thread named coreThread. setAdapter
 * must run before start, which sets the queue limits from confVo and starts the loop. In each
 * round the loop takes only as many queued tasks as were present when the round began, then runs
 * every constant task, then sleeps coreInterval milliseconds. stop clears coreThread and
 * interrupts the thread, and the loop ends because it continues only while coreThread is the
 * running thread.
 */
package com.dy.common.mw.core;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;
import com.dy.common.queue.Queue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 核心模块：一个核心线程每隔coreInterval毫秒处理一轮，
 * 先执行本轮开始时队列中的推入任务（各一次），再执行全部常驻任务
 */
public class CoreUnit implements UnitInterface {
	private static final Logger log = LogManager.getLogger(CoreUnit.class.getName());

	private static final CoreUnit instance = new CoreUnit();

	//适配器
	public static CoreUnitAdapter adapter;
	//配置对象
	public static CoreUnitConfigVo confVo;

	//推入任务队列
	private static final Queue taskQueue = new Queue("coreTaskQueue");
	//常驻任务
	private static final List<CoreTask> constantTasks = new CopyOnWriteArrayList<>();

	/**
	 * Volatile so the loop sees the null set by stop at once; start also checks it to refuse a
	 * second start.
	 */
	private static volatile Thread coreThread;

	private CoreUnit() {
	}

	public static CoreUnit getInstance() {
		return instance;
	}

	/**
	 * 加入常驻任务，应在模块启动前加入
	 */
	public static void addConstantTask(CoreTask task) {
		constantTasks.add(task);
	}

	@Override
	public void setAdapter(UnitAdapterInterface adapter) throws Exception {
		if (adapter == null) {
			throw new Exception("核心模块适配器对象不能为空！");
		}
		CoreUnit.adapter = (CoreUnitAdapter) adapter;
		CoreUnit.confVo = CoreUnit.adapter.getConfig();
		if (confVo == null) {
			throw new Exception("核心模块配置对象不能为空！");
		}
	}

	@Override
	public synchronized void start(UnitCallbackInterface callback) throws Exception {
		// A second start without stop fails; after stop the unit can start again because
		// coreThread is null.
		if (coreThread != null) {
			throw new Exception("核心模块已经启动！");
		}
		taskQueue.setLimit(confVo.queueWarnSize, confVo.queueMaxSize);
		// coreInterval is read once here, so later changes to confVo do not affect a running loop.
		final long interval = confVo.coreInterval;
		Thread t = new Thread(() -> run(interval), "coreThread");
		t.setDaemon(true);
		coreThread = t;
		t.start();
		if (Boolean.TRUE.equals(confVo.showStartInfo)) {
			System.out.println("核心模块：处理间隔" + interval + "毫秒，常驻任务" + constantTasks.size() + "个，任务队列警告值"
					+ confVo.queueWarnSize + "，最大值" + confVo.queueMaxSize);
		}
		callback.call(null);
		System.out.println("核心模块成功启动");
	}

	@Override
	public synchronized void stop(UnitCallbackInterface callback) throws Exception {
		// Clearing the field before interrupting makes the loop condition false whether the thread
		// is sleeping or running tasks.
		Thread t = coreThread;
		coreThread = null;
		if (t != null) {
			t.interrupt();
		}
		if (callback != null) {
			callback.call(null);
		}
	}

	/**
	 * 推入只执行一次的任务
	 * @throws Exception 队列已满
	 */
	public void pushCoreTask(CoreTask task) throws Exception {
		taskQueue.pushTail(task);
	}

	private static void run(long interval) {
		Thread me = Thread.currentThread();
		while (coreThread == me) {
			// Tasks pushed during this round wait for the next one, so tasks that push more tasks
			// cannot stop the loop from reaching the constant tasks.
			int n = taskQueue.size();
			for (int i = 0; i < n; i++) {
				CoreTask task = (CoreTask) taskQueue.pop();
				if (task != null) {
					execute(task);
				}
			}
			for (CoreTask task : constantTasks) {
				execute(task);
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				//stop时被中断，循环条件结束线程
			}
		}
	}

	/**
	 * Catching Throwable keeps one failing task from ending the core thread; the returned result
	 * is ignored.
	 */
	private static void execute(CoreTask task) {
		try {
			task.execute();
		} catch (Throwable e) {
			log.error("核心任务" + task.getClass().getSimpleName() + "执行时发生异常", e);
		}
	}
}
