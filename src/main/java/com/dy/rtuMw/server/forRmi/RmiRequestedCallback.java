/*
 * Handles calls that arrive over the RMI channel for the RMI unit; the synchronous handler and the
 * asynchronous handler both return null, whatever source object they get.
 */
package com.dy.rtuMw.server.forRmi;

import com.dy.common.mw.channel.rmi.RmiRequestCallback;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * RMI通信被调回调处理实现
 */
public class RmiRequestedCallback implements RmiRequestCallback {
	private static final Logger log = LogManager.getLogger(RmiRequestedCallback.class.getName());

	@Override
	public Object syncRequest(Object source) throws RemoteException {
		return null;
	}

	@Override
	public String asyncRequest(Object source) throws RemoteException {
		return null;
	}
	
}
