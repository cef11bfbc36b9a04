/*
 * Record of a controller seen online without a bound intake. All fields but orgTag are public, and
 * orgTag is reached through its getter and setter. The six-argument constructor fills every field.
 */
package com.dy.pipIrrGlobal.pojoPr;

import java.util.Date;

/**
 * 流浪控制器：上线了但在控制器表中没有（或未绑定取水口）的控制器
 */
public class PrControllerTramp {
	public Long id;
	public String rtuAddr;//控制器地址
	public String protocol;//协议名称
	public Integer protocolVer;//协议版本
	public Date findDt;//最近发现时间
	private String orgTag;//组织标志

	public PrControllerTramp(){}

	public PrControllerTramp(Long id, String rtuAddr, String protocol, Integer protocolVer, Date findDt, String orgTag) {
		this.id = id;
		this.rtuAddr = rtuAddr;
		this.protocol = protocol;
		this.protocolVer = protocolVer;
		this.findDt = findDt;
		this.orgTag = orgTag;
	}

	public String getOrgTag() {
		return orgTag;
	}
	public void setOrgTag(String orgTag) {
		this.orgTag = orgTag;
	}
}
