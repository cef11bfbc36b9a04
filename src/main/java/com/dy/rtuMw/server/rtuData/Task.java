package com.dy.rtuMw.server.rtuData;

import java.text.ParseException;

/**
 * 
 * 上行数据处理任务接口
 *
 */
public interface Task {


	/**
	 * 执行任务
	 * @param obj
	 * @throws ParseException 
	 */
	void execute(Object obj) throws ParseException;

	
	/**
	 * 获取我的结果
	 * @return
	 */
	Object[] getMyResults();


	/**
	 * 送结果给子任务
	 * @param results 本任务的处理结果, 要接受者处理的数据
	 */
	void toNextTasks(Object results);
	
	
	/**
	 * 送结果给其中一个任务
	 * @param results
	 * @param taskId
	 */
	void toNextOneTask(Object results, String taskId);
	
	
	/**
	 * 获取指定任务的结果
	 * @param taskId
	 * @return
	 */
	Object[] getTaskResults(String taskId);

	
	/**
	 * 清洗我和子的数据
	 */
	void cleanMeAndSubs();
	

}
