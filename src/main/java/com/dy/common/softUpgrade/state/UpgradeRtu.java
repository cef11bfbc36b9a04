package com.dy.common.softUpgrade.state;

import com.dy.common.util.Callback;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 一台RTU的升级状态
 * state：-1离线，0未开始，1升级中，2成功，3首包失败，4多包失败，5离线失败，6开阀未升级，7升级结果失败
 * 子类的taskVo、failTryTimes不上送web平台
 */
@JsonIgnoreProperties({"taskVo", "failTryTimes"})
public abstract class UpgradeRtu {
	public String rtuAddr;//RTU地址
	public int state;//升级状态
	public boolean isOver;//升级是否结束
	public int currentPackage;//当前升级包下标（从0开始）
	public long lastDownDtAt;//上次下行时间戳
	public int totalPackage;//总包数
	public int currentRamAddr;//当前升级包的RAM地址
	public String lastDownDt;//上次下行时间
	public int reTryTimes;//已重试次数

	/**
	 * RTU上行数据触发升级
	 * @param code 上行数据功能码
	 * @param softData 升级程序分包
	 * @param callbackCom 回调，参数为要下发的命令
	 */
	public abstract void trigger(String code, String protocolName, Short protocolVersion, byte[][] softData, Callback callbackCom, Object... objects);
}
