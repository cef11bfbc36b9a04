/*
 * Keeps a static registry of TCP sessions keyed by RTU address. putNewTcpSession and changeRtuAddr
 * register or rename entries. getTcpSession and isConnect serve the downlink command logic.
 * whenUpData and the periodic updateRtuStatus maintain the timestamps: lastUpDataTime holds off
 * sends for lastUpDataTimeLive, and lastUpDataTimeForOnlineCtrl closes a silent connection. In
 * this class, entries leave the map only through a rename or closeAllSessions, so a closed
 * connection stays listed and counts as offline.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.rtuMw.server.ServerProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;

/**
 * Iteration and updates lock on map. Single-key lookups read the concurrent map without the lock.
 */
public class TcpSessionCache {
	
	private static ConcurrentHashMap<String, TcpSession> map = new ConcurrentHashMap<String, TcpSession>();
	
	/**
	 * 返回缓存统计信息
	 * @return 【0：TCP连接总数，1：TCP连接-在线，2：TCP连接-离线】
	 */
	public static Integer[] info() {
		Integer rtuTotalConnect = 0;
		Integer rtuTotalOnLine = 0;
		Integer rtuTotalOffLine = 0;
		
		synchronized (map) {
			// The total includes disconnected entries, so the online and offline counts always add
			// up to it.
			rtuTotalConnect = map.size();
			
			Collection<TcpSession> col = map.values();
			for(TcpSession se : col) {
				if(se.ioSession.isConnected()) {
					rtuTotalOnLine++;
				} else {
					rtuTotalOffLine++;
				}
			}
		}
		
		return new Integer[] {rtuTotalConnect, rtuTotalOnLine, rtuTotalOffLine};
	}
	
	
	/**
	 * 服务端主动关闭所有的TCP连接
	 */
	public static void closeAllSessions() {
		synchronized (map) {
			Collection<TcpSession> col = map.values();
			for(TcpSession se : col) {
				se.ioSession.closeNow();
			}
			
			// The map is cleared after every session is closed, so later lookups find no entry.
			map.clear();
		}
	}
	
	
	/**
	 * 缓存新建立的连接信息
	 * @param rtuAddr
	 * @param ioSession
	 */
	public static void putNewTcpSession(String rtuAddr, IoSession ioSession) {
		synchronized (map) {
			// On reconnection the existing entry keeps its timestamps, and only the IoSession is
			// replaced.
			TcpSession tcpSe = map.get(rtuAddr);
			if(tcpSe == null) {
				tcpSe = new TcpSession();
				tcpSe.ioSession = ioSession;
				
				map.put(rtuAddr, tcpSe);
			} else {
				tcpSe.ioSession = ioSession;
			}
		}
	}
	/**
	 * 变更缓存信息中的收发器RTU地址
	 * @param oldRtuAddr
	 * @param newRtuAddr
	 * @param ioSession
	 */
	public static void changeRtuAddr(String oldRtuAddr, String newRtuAddr, IoSession ioSession) {
		// A null address or an unchanged address does nothing.
		if(oldRtuAddr != null && newRtuAddr != null && !oldRtuAddr.equals(newRtuAddr)) {
			synchronized (map) {
				TcpSession tcpSe = map.get(oldRtuAddr);
				if(tcpSe == null) {
					// With no entry under the old address, the session is registered under the new
					// one; the nested synchronized block re-enters the same monitor.
					putNewTcpSession(newRtuAddr, ioSession);
				} else {
					map.remove(oldRtuAddr);
					// The same TcpSession object moves to the new key with its timestamps, and the
					// ioSession argument is not used in this branch.
					map.put(newRtuAddr, tcpSe);
				}
			}
		}
	}
	/**
	 * 获取收发器对应连接
	 * @param rtuAddr
	 * @return
	 */
	public static TcpSession getTcpSession(String rtuAddr) {
		return map.get(rtuAddr);
	}
	/**
	 * 获取报文解析协议名称及版本
	 * @param rtuAddr
	 * @return {协议名称，版本}
	 */
	public static Object[] getTcpProtocolNameVersion(String rtuAddr) {
		TcpSession tcpSe = map.get(rtuAddr);
		if(tcpSe != null) {
			return new Object[]{tcpSe.ioSession.getAttribute("key_pName"), tcpSe.ioSession.getAttribute("key_pVerson")};
		}
		return null;
	}
	/**
	 * 当前所有收发器的在线状态统计
	 * @return 【0：在线RTU总数，1：离线RTU总数】
	 */
	public static Integer[] allOnLineStateStatistics() {
		synchronized (map) {
			Integer[] arr = new Integer[] {0, 0};
			
			Iterator<Map.Entry<String, TcpSession>> it = map.entrySet().iterator();
			Map.Entry<String, TcpSession> entry = null;
			while(it.hasNext()) {
				entry = it.next();
				if(entry.getValue().ioSession.isConnected()) {
					arr[0]++;
				} else {
					arr[1]++;
				}
			}
			
			return arr;
		}
	}
	/**
	 * 当前所有收发器的在线状态
	 * @return Map对象，key为收发器RTU地址，value为是否已经上线【true：在线，false：离线】
	 */
	public static HashMap<String, Boolean> allOnLine() {
		synchronized (map) {
			// This local map shadows the static field, which is reached as TcpSessionCache.map.
			// The result is a new snapshot.
			HashMap<String, Boolean> map = new HashMap<String, Boolean>();
			
			Iterator<Map.Entry<String, TcpSession>> it = TcpSessionCache.map.entrySet().iterator();
			Map.Entry<String, TcpSession> entry = null;
			while(it.hasNext()) {
				entry = it.next();
				map.put(entry.getKey(), entry.getValue().ioSession.isConnected());
			}
			
			return map;
		}
	}
	/**
	 * 指定收发器的在线状态
	 * @param rtuAddrArrGrp
	 * @return Map对象，key为收发器RTU地址，value为是否已经上线【true：在线，false：离线】
	 */
	public static HashMap<String, Boolean> partOnLine(String[] rtuAddrArrGrp) {
		synchronized (map) {
			HashMap<String, Boolean> map = new HashMap<String, Boolean>();
			
			TcpSession tcpSe;
			for(String rtuAddr : rtuAddrArrGrp) {
				tcpSe = TcpSessionCache.map.get(rtuAddr);
				
				// Addresses without an entry are left out of the result instead of being mapped to
				// false.
				if(tcpSe != null) {
					map.put(rtuAddr, tcpSe.ioSession.isConnected());
				}
			}
			
			return map;
		}
	}
	/**
	 * 获取指定收发器的连接状态
	 * @param rtuAddr
	 * @return TcpSession.isConnected()，连接不存在时返回null
	 */
	public static Boolean isConnect(String rtuAddr) {
		// Returns three values: true or false for a cached session, and null when no session is
		// cached.
		TcpSession tcpSe = map.get(rtuAddr);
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
		// The two exceptions separate an RTU that never registered from one whose connection has
		// closed.
		TcpSession tcpSe = map.get(rtuAddr);
		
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
	 * 收到上行数据时，记录上行数据时间并清除最后下行命令时间
	 * @param rtuAddr
	 */
	public static void whenUpData(String rtuAddr) {
		TcpSession tcpSe = map.get(rtuAddr);
		if(tcpSe != null) {
			// Setting 0 rather than null keeps dealSelf off its never-sent branch and makes
			// interval checks count from zero.
			tcpSe.lastDownComTime = 0L;
			tcpSe.lastUpDataTime = System.currentTimeMillis();
			tcpSe.lastUpDataTimeForOnlineCtrl = System.currentTimeMillis();
		}
	}
	
	
	/**
	 * 定期调用本方法
	 * @param now
	 */
	public static void updateRtuStatus(Long now) {
		synchronized (map) {
			Set<Map.Entry<String, TcpSession>> entrySet = map.entrySet();
			Iterator<Map.Entry<String, TcpSession>> it = entrySet.iterator();
			
			Map.Entry<String, TcpSession> entry = null;
			TcpSession tcpSe = null;
			
			while(it.hasNext()) {
				entry = it.next();
				tcpSe = entry.getValue();
				
				if(tcpSe.lastUpDataTime != null) {
					// For example, with lastUpDataTimeLive 3000 and an uplink at 10000, a pass at
					// 13001 clears the hold-off.
					if(now - tcpSe.lastUpDataTime > ServerProperties.lastUpDataTimeLive) {
						tcpSe.lastUpDataTime = null;
					}
				}
				
				if(tcpSe.lastUpDataTimeForOnlineCtrl != null && tcpSe.ioSession != null && tcpSe.ioSession.isConnected()) {
					if(now - tcpSe.lastUpDataTimeForOnlineCtrl > ServerProperties.disconnectedByNoUpDataMinutes) {
						// The session is closed, but its entry stays in the map.
						tcpSe.ioSession.closeNow();
						
						RtuLogDealer.log(entry.getKey(), "因较长时间未收上行数据，认为设备离线");
					}
				}
			}
		}
	}
}
