/*
 * Bundles one task id with its overall counts and its per-RTU states.
 */
package com.dy.common.softUpgrade.state;

import java.util.List;

/**
 * 上送web平台的升级信息
 */
public class UpgradeInfo {
	public String ugTaskId;//升级任务id
	public UpgradeState ugOverallState;//总体状态
	public List<UpgradeRtu> ugRtuStateList;//各RTU状态
}
