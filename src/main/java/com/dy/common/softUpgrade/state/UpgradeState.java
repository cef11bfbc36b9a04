package com.dy.common.softUpgrade.state;

/**
 * 升级任务总体状态
 */
public class UpgradeState {
	public int rtuTotal;//RTU总数
	public int offLineTotal;//离线数
	public int unStartTotal;//未开始数
	public int runningTotal;//升级中数
	public int successTotal;//成功数
	public int dieOneTotal;//首包失败数
	public int dieMultiTotal;//多包失败数
	public int failTotal;//失败总数
	public int failOffTotal;//离线失败数
	public int failOpenTotal;//开阀未升级数
	public int overTotal;//已结束数
	public boolean allOver;//是否全部结束
}
