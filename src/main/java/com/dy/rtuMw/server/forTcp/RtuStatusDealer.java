/*
 * Keeps one RtuStatus per RTU address in a shared static map; the event methods update it and the
 * query methods read it. Each event method looks up the address, creates a status the first time
 * it sees the address, applies the event and stores it. So any event, even going offline,
 * registers an unknown RTU. The queries hand out the stored status objects themselves, not copies.
 */
package com.dy.rtuMw.server.forTcp;

import com.dy.common.mw.protocol.rtuState.RtuStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 负责管理RTU状态
 */
public class RtuStatusDealer {

	private static Logger log = LogManager.getLogger(RtuStatusDealer.class.getName());
	
	/**
	 * Keyed by RTU address. A concurrent map, since RTU IO threads write it while it is queried;
	 * someStatus also locks it to take its batch at once.
	 */
	private static Map<String,RtuStatus> map = new ConcurrentHashMap<String,RtuStatus>();
	
	//获取全部状态信息
	public static Map<String,RtuStatus> allStatus(){
		// Returns the live shared map, so the caller sees later changes, and any change the caller
		// makes affects every other reader.
		return map;
	}
	
	//只获取给定的一批状态信息
	public static Map<String,RtuStatus> someStatus(String[] rtuAddrArrGrp){
		Map<String,RtuStatus> rsMap = null;
		synchronized (map) {
			rsMap = new HashMap<String,RtuStatus>();
			// A null array throws NullPointerException here. Addresses with no status are left
			// out, and a repeated address yields one entry; e.g. {"a","b","a"} with only "a" known
			// gives a map of size 1.
			for(String rtuAddr : rtuAddrArrGrp){
				RtuStatus status = map.get(rtuAddr);
				if(status!=null){
					rsMap.put(rtuAddr, status);
				}
			}
		}
		return rsMap;
	}
	
	//获取单个状态
	public static RtuStatus oneStatus(String rtuAddr){
		// Returns null for an address never seen; a null address throws, because ConcurrentHashMap
		// accepts no null keys.
		return map.get(rtuAddr);
	}
	
	/**
	 * The same RtuStatus object is kept across reconnects: onLine updates it in place with the new
	 * ip, port and protocol, and only the first call for an address inserts it.
	 */
	public static void onLine(String rtuAddr, String ip,
			Integer port,String protocolName,Short protocolVersion){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.onLine(rtuAddr, ip, port,protocolName,protocolVersion);
			map.put(rtuAddr, vo);
		}else{
			vo.onLine(rtuAddr, ip, port,protocolName,protocolVersion);
		}
	}
	
	/**
	 * Called for an address never seen, this still stores a new status, already marked offline.
	 */
	public static void offLine(String rtuAddr){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.offLine();
			map.put(rtuAddr, vo);
		}else{
			vo.offLine();
		}
	}
	
	public static void upData(String rtuAddr, String code, String codeName, Integer bufferLen){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.upData(code, codeName, bufferLen);
			map.put(rtuAddr, vo);
		}else{
			vo.upData(code, codeName, bufferLen);
		}
	}
	
	/**
	 * Updates the status exactly as upData does, through RtuStatus.upData with the same arguments.
	 */
	public static void upAutoReport(String rtuAddr, String code, String codeName, Integer bufferLen){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.upData(code, codeName, bufferLen);
			map.put(rtuAddr, vo);
		}else{
			vo.upData(code, codeName, bufferLen);
		}
	}
	
	public static void downData(String rtuAddr, String code, String codeName, Integer bufferLen){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.downData(code, codeName, bufferLen);
			map.put(rtuAddr, vo);
		}else{
			vo.downData(code, codeName, bufferLen);
		}
	}
	
	/**
	 * commandSuccess and commandFailure follow the same create-or-update pattern, so the first
	 * command outcome for an unknown address is enough to create its entry.
	 */
	public static void commandSuccess(String rtuAddr, String code, String codeName){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.commandSuccess(code, codeName);
			map.put(rtuAddr, vo);
		}else{
			vo.commandSuccess(code, codeName);
		}
	}
	
	public static void commandFailure(String rtuAddr, String code, String codeName){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.commandFailure(code, codeName);
			map.put(rtuAddr, vo);
		}else{
			vo.commandFailure(code, codeName);
		}
	}
	
	//命令失败转成功，目前不做处理
	public static void commandFail2Success(String rtuAddr){
	}

	/**
	 * Valve events also create an entry for an unknown address, with the valve state already
	 * applied.
	 */
	public static void valveOpen(String rtuAddr){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.valveOpen();
			map.put(rtuAddr, vo);
		}else{
			vo.valveOpen();
		}
	}
	public static void valveClose(String rtuAddr){
		RtuStatus vo = map.get(rtuAddr);
		if(vo==null){
			vo = new RtuStatus();
			vo.valveClose();
			map.put(rtuAddr, vo);
		}else{
			vo.valveClose();
		}
	}

}
