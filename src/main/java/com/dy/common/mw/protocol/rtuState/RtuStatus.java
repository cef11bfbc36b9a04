/*
 * Keeps the live status of one RTU: its connection identity, online flag, last up, down and
 * command events, running totals, and valve state. Every public mutator is synchronized on the
 * instance, so concurrent callers never lose a counter increment. Times are local-time strings
 * from one shared formatter, except the valve timestamp, which is epoch milliseconds.
 */
package com.dy.common.mw.protocol.rtuState;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 一个RTU的运行状态（以JSON返回web），各方法可按任意顺序调用
 */
public class RtuStatus {

	/**
	 * DateTimeFormatter is immutable and thread-safe, so one static instance serves every RTU.
	 */
	private static final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public String rtuAddr;
	public String ip;
	public Integer port;
	public String protocolName;
	public Short protocolVersion;

	//在线状态及最近上线、离线时间
	public Boolean isOnLine;
	public String lastOnLineTime;
	public String lastOffLineTime;

	//最近上行数据及上行累计
	public String lastUpCode;
	public String lastUpCodeName;
	public String lastUpTime;
	public long upFrames;
	public long upBytes;

	//最近下行数据及下行累计
	public String lastDownCode;
	public String lastDownCodeName;
	public String lastDownTime;
	public long downFrames;
	public long downBytes;

	//最近命令结果（true成功，false失败）及累计
	public String lastComCode;
	public String lastComCodeName;
	public Boolean lastComSuccess;
	public String lastComResultTime;
	public long comSuccessTimes;
	public long comFailureTimes;

	//阀门状态：开阀为true，关阀为false；及其更新时间戳
	public Boolean valveOpenTrueCloseFalse;
	/**
	 * Epoch milliseconds from System.currentTimeMillis, unlike the formatted string times above.
	 */
	public Long valveStatusLastTimeStamp;

	private static String now() {
		return LocalDateTime.now().format(dtf);
	}

	/**
	 * Each reconnect overwrites the address, endpoint and protocol, but none of the counters are
	 * reset, so frame and byte totals accumulate across sessions.
	 */
	public synchronized void onLine(String rtuAddr, String ip, Integer port, String protocolName, Short protocolVersion) {
		this.rtuAddr = rtuAddr;
		this.ip = ip;
		this.port = port;
		this.protocolName = protocolName;
		this.protocolVersion = protocolVersion;
		this.isOnLine = true;
		this.lastOnLineTime = now();
	}

	/**
	 * Only the flag and the time change; the last known address, endpoint and protocol stay
	 * readable.
	 */
	public synchronized void offLine() {
		this.isOnLine = false;
		this.lastOffLineTime = now();
	}

	public synchronized void upData(String code, String codeName, Integer bufferLen) {
		this.lastUpCode = code;
		this.lastUpCodeName = codeName;
		this.lastUpTime = now();
		this.upFrames++;
		// A null length still counts the frame but adds no bytes.
		if (bufferLen != null) {
			this.upBytes += bufferLen;
		}
	}

	public synchronized void downData(String code, String codeName, Integer bufferLen) {
		this.lastDownCode = code;
		this.lastDownCodeName = codeName;
		this.lastDownTime = now();
		this.downFrames++;
		if (bufferLen != null) {
			this.downBytes += bufferLen;
		}
	}

	public synchronized void commandSuccess(String code, String codeName) {
		this.comResult(code, codeName, true);
		this.comSuccessTimes++;
	}

	public synchronized void commandFailure(String code, String codeName) {
		this.comResult(code, codeName, false);
		this.comFailureTimes++;
	}

	/**
	 * Not synchronized itself; its only callers, commandSuccess and commandFailure, already hold
	 * the instance lock.
	 */
	private void comResult(String code, String codeName, boolean success) {
		this.lastComCode = code;
		this.lastComCodeName = codeName;
		this.lastComSuccess = success;
		this.lastComResultTime = now();
	}

	public synchronized void valveOpen() {
		this.valveOpenTrueCloseFalse = true;
		this.valveStatusLastTimeStamp = System.currentTimeMillis();
	}

	public synchronized void valveClose() {
		this.valveOpenTrueCloseFalse = false;
		this.valveStatusLastTimeStamp = System.currentTimeMillis();
	}
}
