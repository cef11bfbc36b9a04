/*
 * Read-only controller record: fields are private, with getters for id, intake ID, intake name and
 * operate time, and there are no setters. rtuAddr has no getter.
 */
package com.dy.pipIrrGlobal.pojoPr;

import java.util.Date;

/**
 * 控制器（由平台维护，本中间件只读），含所在取水口名称
 */
public class PrController {
	private Long id;
	private String rtuAddr;//控制器地址
	private Long intakeId;//取水口ID
	private String intakeName;//取水口名称（关联pr_intake）
	private Date operateDt;//最近操作时间

	public PrController(){}

	public Long getId() {
		return id;
	}
	public Long getIntakeId() {
		return intakeId;
	}
	public String getIntakeName() {
		return intakeName;
	}
	public Date getOperateDt() {
		return operateDt;
	}
}
