package com.dy.common.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务：在自己的Timer线程中周期执行execute，直到stop
 */
public abstract class TimerTaskJob {

	private Timer timer;

	/**
	 * 定时执行的工作
	 * @return 执行结果
	 * @throws Exception 异常，交给启动时的回调处理
	 */
	public abstract Object execute() throws Exception;

	/**
	 * 启动（已启动则先停止原定时器）
	 * @param delay 首次执行延迟（毫秒）
	 * @param period 执行周期（毫秒）
	 * @param callback 回调，接收执行中的异常
	 */
	public synchronized void start(long delay, long period, Callback callback) throws Exception {
		stop();
		timer = new Timer(this.getClass().getSimpleName() + "-timer", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					execute();
				} catch (Exception e) {
					callback.exception(e);
				}
			}
		}, delay, period);
	}

	/**
	 * 停止定时器，可在execute中调用
	 */
	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
