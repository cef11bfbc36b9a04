/*
 * One task's settings plus its child nodes, mirroring the XML nesting.
 */
package com.dy.rtuMw.server.rtuData;

public class TreeConfig {
	public TaskConfig taskConf;
	public TreeConfig[] subTreeConfs; //子节点任务配置，无子任务时为null
}
