/*
 * One task's settings; TaskPool instantiates the class named in clazz and attaches this config to
 * it.
 */
package com.dy.rtuMw.server.rtuData;

/**
 * 
 * 任务配置类
 *
 */
public class TaskConfig {
	public String id;
	public String name;
	public Boolean enable;
	public String clazz;
	
}
