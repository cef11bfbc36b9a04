package com.dy.rtuMw.server;

/**
 * 硬编码的服务配置属性
 */
public class ServerProperties {

	//定义组织标志
	public static String orgTag = "ym";

	//定义是在线程序(false)还是离线程序(true)
	public static Boolean isLowPower = false;
	
	//定义是否进入测试模式,默认false
	public static Boolean onlyDealRtusTest = false;

	//测试模式专用,仅处理指定RTU的数据,各RTU地址数组
	public static String[] onlyDealRtus;

	//用于设定,是否仅仅处理唯一一个协议,默认false
	public static Boolean onlyOneProtocol = false;
	
	//定义下行命令重发上限次数（正常下行命令的重发最大次数）
	public static Byte downComandMaxResendTimes = 3;

	//定义正常下行命令发送间隔(毫秒)
	public static Long commandSendInterval = 5000l;
	
	//定义快速下行命令发送间隔(毫秒)
	public static Long fastCommandSendInterval = 1000l;
	
	//定义命令结果的缓存等待超时时间(毫秒)
	public static Long cacheWaitResultTimeout = 15000l;
	
	//定义RTU断开连接后,如果超过某个时间没有重新连上(且没有收到上行数据)则对其下行命令进行超时处理的时间(毫秒)
	//需要比cacheWaitResultTimeout长,否则可能出现下发的命令来不及反馈结果,命令即被超时处理的情况
	public static Long offLineCacheTimeout = 60000l;

	//定义正常在线连接下,多少毫秒没有收到上行数据,将在此时间后的心跳轮询中断开到网关的tcp连接
	public static Long lastUpDataTimeLive = 1000l;
	
	//定义由于RTU长时间未能正常上传数据而当作未连接处理
	public static Long disconnectedByNoUpDataMinutes = 3000l;
	
	//定义数据库中数据id的后缀数
	public static Integer dbDataIdSuffix = 1;
	
	//上下行数据缓存的报警数量界限
	public static Integer cacheUpDownDataWarnCount = 1000000;
	
	//上下行数据缓存的最大数量界限
	public static Integer cacheUpDownDataMaxCount = 1100000;
	
	//定义调度中心遍历缓存次数抵消一次工况检测和阀门检测的次数
	public static Integer workReportDealOneByTimes = 5;
	
	//取水漏损报警的最小值
	public static Double intakeAlarmLossMinValue = 1.0;

	//钉钉报警消息发送间隔(单位秒,默认一分钟)
	public static Integer sendDingDingAlarmMsInterval = 60;
	
}
