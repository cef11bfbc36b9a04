/*
 * Keeps registered protocols in a CopyOnWriteArrayList in registration order, each pairing a name
 * and version with a driver and an optional online parser. register is synchronized so its
 * find-then-replace-or-add step is atomic, while readers iterate without locks over a snapshot.
 * getDrivers and getOnLines build new lists in that order, and that order decides which protocol
 * is tried first for frame detection and online parsing.
 */
package com.dy.common.mw.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 协议驱动及上线解析器缓存（按注册顺序）
 */
public class ProtocolCache {

	private static final List<Protocol> protocols = new CopyOnWriteArrayList<>();

	private static class Protocol {
		String name;
		Short version;
		Driver driver;
		OnLine onLine;
	}

	/**
	 * 注册协议，同名同版本的协议再次注册时替换原有驱动
	 */
	public static synchronized void register(String name, Short version, Driver driver, OnLine onLine) {
		Protocol p = new Protocol();
		p.name = name;
		p.version = version;
		p.driver = driver;
		p.onLine = onLine;
		for (int i = 0; i < protocols.size(); i++) {
			Protocol old = protocols.get(i);
			// Replacing in place keeps the protocol's original position in the order.
			if (Objects.equals(old.name, name) && Objects.equals(old.version, version)) {
				protocols.set(i, p);
				return;
			}
		}
		protocols.add(p);
	}

	/**
	 * 得到协议驱动，未知协议返回null
	 */
	public static Driver getDriver(String name, Short version) {
		for (Protocol p : protocols) {
			if (Objects.equals(p.name, name) && Objects.equals(p.version, version)) {
				return p.driver;
			}
		}
		return null;
	}

	public static int driverCount() {
		return protocols.size();
	}

	public static Driver getFirstDriver() {
		Iterator<Protocol> it = protocols.iterator();
		// Null when no protocol is registered.
		return it.hasNext() ? it.next().driver : null;
	}

	/**
	 * 协议列表，每个协议一项，如“p206V1（版本1）”
	 */
	public static List<String> getProtocolList() {
		List<String> list = new ArrayList<>();
		for (Protocol p : protocols) {
			list.add(p.name + "（版本" + p.version + "）");
		}
		return list;
	}

	public static List<Driver> getDrivers() {
		List<Driver> list = new ArrayList<>();
		for (Protocol p : protocols) {
			list.add(p.driver);
		}
		return list;
	}

	public static List<OnLine> getOnLines() {
		List<OnLine> list = new ArrayList<>();
		for (Protocol p : protocols) {
			if (p.onLine != null) {
				list.add(p.onLine);
			}
		}
		return list;
	}
}
