/*
 * Base for a tree of tasks that process uplink RTU data: each node holds its own config, a link to
 * the tree's root, its child tasks and its result array. Data moves downward, because a subclass's
 * execute hands data to toNextTasks, which runs each enabled child and passes the data through
 * each disabled one. Any node can read another node's results by id, searched from the shared
 * root, and cleanMeAndSubs clears results across the subtree.
 */
package com.dy.rtuMw.server.rtuData;

import java.text.ParseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TaskSurpport implements Task {

	private static final Logger log = LogManager.getLogger(TaskSurpport.class.getName());
	protected TaskConfig conf;
	protected TaskSurpport root;
	protected TaskSurpport[] subTasks;
	protected Object[] taskResult;

	@Override
	public abstract void execute(Object data) throws ParseException;

	@Override
	public void cleanMeAndSubs() {
		taskResult = null;
		if (subTasks != null && subTasks.length > 0) {
			for (int i = 0; i < subTasks.length; i++) {
				subTasks[i].cleanMeAndSubs();
			}
		}
	}

	@Override
	public Object[] getMyResults() {
		return taskResult;
	}

	/**
	 * Searching from root rather than this lets any node read results of tasks in other branches;
	 * null when root is unset.
	 */
	@Override
	public Object[] getTaskResults(String id) {
		if (root != null) {
			return getTaskResults(root, id);
		}
		return null;
	}

	/**
	 * Depth-first, node before children, first non-null hit wins; a node whose id matches but
	 * whose results are null counts as no match, so siblings are still searched.
	 */
	private Object[] getTaskResults(TaskSurpport task, String id) {
		if (task != null && task.conf != null && task.conf.id != null && task.conf.id.equals(id)) {
			return task.getMyResults();
		} else {
			if (task.subTasks != null && task.subTasks.length > 0) {
				Object[] rs = null;
				for (int i = 0; i < task.subTasks.length; i++) {
					rs = getTaskResults(task.subTasks[i], id);
					if (rs != null) {
						return rs;
					}
				}
			}
			return null;
		}
	}

	@Override
	public void toNextTasks(Object data) {
		try{
			if (subTasks != null && subTasks.length > 0) {
				for (int i = 0; i < subTasks.length; i++) {
					// A disabled child is skipped itself, but its descendants still receive the
					// data.
					if(subTasks[i].conf.enable){
						subTasks[i].execute(data);
					}else{
						subTasks[i].toNextTasks(data);
					}
				}
			}
		}catch(Exception e){
			log.error("向下级任务传递工作时出错，",e);
		}
	}

	/**
	 * 向指定id的子任务传递数据
	 */
	@Override
	public void toNextOneTask(Object data, String id) {
		try{
			if (subTasks != null && subTasks.length > 0) {
				for (int i = 0; i < subTasks.length; i++) {
					// Every child whose id equals the given one is handled, not only the first.
					if (subTasks[i].conf.id.equals(id)) {
						if (subTasks[i].conf.enable) {
							subTasks[i].execute(data);
						} else {
							subTasks[i].toNextTasks(data);
						}
					}
				}
			}
		}catch(Exception e){
			log.error("向指定子任务（"+id+"）传递任务时出错，",e);
		}
	}

}
