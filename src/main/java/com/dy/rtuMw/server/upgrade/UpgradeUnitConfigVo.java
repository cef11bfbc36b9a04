/*
 * Plain settings holder for remote upgrading; every duration is in milliseconds and every field is
 * public and boxed, so an assigned null unboxes to NullPointerException wherever the code reads it
 * as a primitive.
 */
package com.dy.rtuMw.server.upgrade;

public class UpgradeUnitConfigVo {
    public Boolean showStartInfo;
    // 远程升级选项
    // 是否开启远程升级功能
    public Boolean enable = false;
    //是否在升级失败后继续升级未升级rtu
    public Boolean openNoUpgrade = true;
    // 断点重连（含升级途中rtu离线的等待重连时间）最大时长（ms）
    public Integer lastOpenMaxGoOn = 30 * 60 * 1000;
    // 未上线rtu等待升级的最大时长（ms）
    public Integer noOneRtuUpgradeMaxDuration = 10 * 60 * 1000;
    // 单台不停升级（读取升级状态之间的间隔）的时间（ms）
    public Integer runningAndIdleDuration = 10 * 60 * 1000;
    // 某台升级失败后再次升级的尝试次数
    public Integer failTryTimes = 0;
    // 最多同时正在升级的RTU数
    public Integer ugMaxRtuAtOnce = Integer.MAX_VALUE;
    // 升级过程中，允许RTU离线的最长时间（ms）
    public Integer rtuOffLineWaitDuration = 10 * 60 * 60 * 1000;
    // 升级过程中，通知升级状态的间隔（ms）
    public Integer notifyStateInterval = 2 * 1000;
    // RTU升级整体完结后，多通知升级状态的次数（时长为notifyStateInterval）
    public Integer notifyTimesAfterOver = 0;
}
