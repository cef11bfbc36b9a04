package com.dy.common.mw.channel.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI被调用时的回调
 */
public interface RmiRequestCallback extends Remote {

	/**
	 * 同步请求
	 * @param source 请求对象
	 * @return 处理结果
	 */
	Object syncRequest(Object source) throws RemoteException;

	/**
	 * 异步请求
	 * @param source 请求对象
	 * @return 受理信息
	 */
	String asyncRequest(Object source) throws RemoteException;
}
