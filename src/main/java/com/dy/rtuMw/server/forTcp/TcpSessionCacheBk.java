/*
 * Keeps a separate registry in its own sessionTable, which is not shared with TcpSessionCache,
 * using the same register, rename, lookup and write logic without explicit locks. It tracks only
 * lastUpDataTime: cacheUpDataTime stamps it, and updateUpDataTime clears it once
 * lastUpDataTimeLive has passed. Sessions registered here are invisible to TcpSessionCache and the
 * downlink command code that reads it.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.rtuMw.server.ServerProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;

/**
 * Same lookups as TcpSessionCache, backed by a concurrent map whose single calls need no explicit
 * synchronized blocks and whose iterators tolerate concurrent changes.
 */
public class TcpSessionCacheBk {
	
	private static ConcurrentHashMap<String, TcpSession> sessionTable = new ConcurrentHashMap<String, TcpSession>();
	
	/**
	 * 缓存新建立的连接信息
	 * @param rtuAddr
	 * @param protocolName
	 * @param ioSession
	 */
	public static void putNewTcpSession(String rtuAddr, String protocolName, IoSession ioSession) {
		// An existing entry keeps its timestamps, and only its IoSession is replaced.
		TcpSession tcpSe = sessionTable.get(rtuAddr);
		if(tcpSe == null) {
			tcpSe = new TcpSession();
			tcpSe.ioSession = ioSession;
			
			sessionTable.put(rtuAddr, tcpSe);
		} else {
			tcpSe.ioSession = ioSession;
		}
	}
	
	/**
	 * 变更缓存信息中的收发器RTU地址
	 * @param oldRtuAddr
	 * @param newRtuAddr
	 * @param protocolName
	 * @param ioSession
	 */
	public static void changeRtuAddr(String oldRtuAddr, String newRtuAddr, String protocolName, IoSession ioSession) {
		if(oldRtuAddr != null && newRtuAddr != null && !oldRtuAddr.equals(newRtuAddr)) {
			TcpSession tcpSe = sessionTable.get(oldRtuAddr);
			if(tcpSe == null) {
				putNewTcpSession(newRtuAddr, protocolName, ioSession);
			} else {
				// The same TcpSession object moves to the new key with its timestamps intact.
				sessionTable.remove(oldRtuAddr);
				sessionTable.put(newRtuAddr, tcpSe);
			}
		}
	}
	
	/**
	 * 获取收发器对应连接
	 * @param rtuAddr
	 * @return
	 */
	public static TcpSession getTcpSession(String rtuAddr) {
		return sessionTable.get(rtuAddr);
	}
	
	/**
	 * 当前所有RTU是否在线
	 * @return
	 */
	public static HashMap<String, Boolean> allOnLine() {
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		
		Iterator<Map.Entry<String, TcpSession>> it = sessionTable.entrySet().iterator();//iterator遍历sessionTable，使数据转移到hashmap中
		Map.Entry<String, TcpSession> entry = null;
		while(it.hasNext()) {
			entry = it.next();
			map.put(entry.getKey(), entry.getValue().ioSession.isConnected());
		}
		
		return map;
	}
	
	/**
	 * RTU是否在线
	 * @param rtuAddr
	 * @return
	 */
	public static Boolean isConnect(String rtuAddr) {
		// Returns null when no session is cached, which callers must tell apart from false.
		TcpSession tcpSe = sessionTable.get(rtuAddr);
		if(tcpSe != null) {
			return tcpSe.ioSession.isConnected();
		}
		
		return null;
	}
	
	/**
	 * 对指定收发器发送数据
	 * @param rtuAddr
	 * @param data
	 */
	public static void write(String rtuAddr, byte[] data) throws Exception {
		TcpSession tcpSe = sessionTable.get(rtuAddr);
		
		if(tcpSe != null) {
			if(tcpSe.ioSession.isConnected()) {
				tcpSe.ioSession.write(data);
			} else {
				throw new Exception("Rtu连接已经关闭!");
			}
		} else {
			throw new Exception("Rtu未曾上线!");
		}
		
	}
	
	/**
	 * Unlike TcpSessionCache.whenUpData, this sets only lastUpDataTime and leaves lastDownComTime
	 * and the online-control time unchanged.
	 */
	public static void cacheUpDataTime(String rtuAddr) {
		TcpSession tcpSe = sessionTable.get(rtuAddr);
		if(tcpSe != null) {
			tcpSe.lastUpDataTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 将cacheUpDataTime的缓存全部遍历，当超出指定时间时，清空cacheUpDataTime对应缓存
	 * @param now
	 */
	public static void updateUpDataTime(Long now) {
		// The iterator over the concurrent map tolerates puts and removes made during the pass, so
		// no lock is taken here.
		Iterator<TcpSession> it = sessionTable.values().iterator();
		
		TcpSession tcpSe = null;
		while(it.hasNext()) {
			tcpSe = it.next();
			if(tcpSe.lastUpDataTime != null) {
				if(now - tcpSe.lastUpDataTime > ServerProperties.lastUpDataTimeLive) {
					tcpSe.lastUpDataTime = null;
				}
			}
		}
	}
}
