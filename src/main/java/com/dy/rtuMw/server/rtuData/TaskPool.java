/*
 * A pool of reusable task trees built from the configuration passed to setTaskTreeCofig. popTask
 * hands out a free tree, or builds a new one by reflection, recursively creating each configured
 * subtask. freeAndCleanTask clears a tree's results and puts it back. Both lock on the tasks list.
 */
package com.dy.rtuMw.server.rtuData;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * 任务池
 *
 */
public class TaskPool {
	private static Logger log = LogManager.getLogger(TaskPool.class.getName());
	//容器
	private static List<TaskSurpport> tasks = new ArrayList<TaskSurpport>();
	/**
	 * Trees are built only when no free one exists, so taskTotal counts trees ever built, not
	 * trees in use.
	 */
	//总数量
	private static Integer taskTotal = 0;
	//任务树配置
	private static TreeConfig taskTreeConf;
	
	
	public static void setTaskTreeCofig(TreeConfig conf) {
		taskTreeConf = conf;
	}
	
	/**
	 * 任务总数
	 * @return
	 */
	public static Integer totalTasks() {
		return taskTotal;
	}
	
	/**
	 * 出池
	 * @return
	 */
	public static TaskSurpport popTask() {
		synchronized (tasks) {
			// Takes from index 0, which is also where frees insert, so the most recently returned
			// tree is reused first.
			TaskSurpport t = tasks.size() > 0 ? tasks.get(0) : null;
			if(t != null) {
				tasks.remove(0);
			}else {
				try {
					t = newTaskTree();
				} catch (Exception e) {
					log.error(e.getMessage() == null ? "实例化上行数据处理任务对象树失败！" : e.getMessage(), e);
				}finally {
					if(t == null) {
						log.error("实例化上行数据处理任务对象失败！");
					}else {
						// Counted only when a tree was built; a build that threw or had no
						// configuration leaves the total unchanged.
						taskTotal++;
					}
				}
			}
			return t;
		}
	}
	
	
	/**
	 * 释放, 并清洗一些结果数据
	 * @param t
	 */
	public static void freeAndCleanTask(TaskSurpport t) {
		synchronized (tasks) {
			if(t != null) {
				boolean find = false;
				// Compared by identity: freeing a tree that is already in the pool is ignored, so
				// the same tree is never listed twice.
				for(TaskSurpport tin : tasks) {
					if(tin == t) {
						find = true;
						break;
					}
				}
				if(find == false) {
					t.cleanMeAndSubs(); //清洗一些结果数据
					tasks.add(0, t);
				}
			}
		}
	}

	
	
	//按配置创建任务树
	private static TaskSurpport newTaskTree() throws Exception{
		TaskSurpport t = null;
		if(taskTreeConf != null) {
			t = newTask(null, taskTreeConf.taskConf, taskTreeConf.subTreeConfs);
		}
		return t;
	}
	
	
	//创建任务及其子任务
	private static TaskSurpport newTask(TaskSurpport root, TaskConfig taskConf, TreeConfig[] subTreeConfs) throws Exception{
		TaskSurpport t = null;
		if(taskConf != null) {
			t = instanceTask(taskConf.clazz);
			if(t != null) {
				t.conf = taskConf;
				// The top task keeps a null root, because root is assigned here before it is
				// replaced. Each descendant receives the top task as its root through the
				// recursion.
				t.root = root;
				if(root == null) {
					root = t;
				}
				newSubTask(root, t, subTreeConfs);
			}
		}
		return t;
	}
	
	
	//创建子任务并放入父任务
	private static void newSubTask(TaskSurpport root, TaskSurpport parent, TreeConfig[] treeConfs) throws Exception{
		if(parent != null &&
			treeConfs != null &&
				treeConfs.length > 0) {
			parent.subTasks = new TaskSurpport[treeConfs.length];
			for(int i = 0; i < treeConfs.length; i++) {
				// A child whose taskConf is null leaves a null slot; with three sub-configs where
				// the second is null, subTasks becomes task, null, task.
				parent.subTasks[i] = newTask(root, treeConfs[i].taskConf, treeConfs[i].subTreeConfs);
			}
		}
	}
	
	
	//实例化上行数据处理任务策略
	private static TaskSurpport instanceTask(String clazz) throws Exception{
        Class<?> c = Class.forName(clazz);
        if(c == null){
            throw new Exception("实例化上行数据处理任务对象树失败！任务类为" + clazz + "！");
        }
        // Needs a no-argument constructor that is reachable from here. A class that is not a
        // TaskSurpport fails the cast, and the exception reaches the catch in popTask.
        return (TaskSurpport)c.getDeclaredConstructor().newInstance();
    }
	
	
}
