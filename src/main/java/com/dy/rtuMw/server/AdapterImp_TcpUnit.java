/*
 * Supplies the TCP unit with its configuration and with factories for the frame-length handler,
 * the session event callback and the stop callback; each factory call returns a new object.
 */
package com.dy.rtuMw.server;

import com.dy.common.mw.channel.tcp.PrefixedDataAvailableHandle;
import com.dy.common.mw.channel.tcp.TcpConfigVo;
import com.dy.common.mw.channel.tcp.TcpIoSessionEventCallback;
import com.dy.common.mw.channel.tcp.TcpUnitAdapter;
import com.dy.common.mw.channel.tcp.TcpUnitStopCallback;
import com.dy.common.mw.protocol.PrefixedDataAvailableHandleImp;
import com.dy.rtuMw.server.forTcp.TcpIoSessionCallback;

/**
 * Tcp组件转接器实现
 */
public class AdapterImp_TcpUnit implements TcpUnitAdapter{
	
	private TcpConfigVo configVo;
	public TcpConfigVo getConfig(){
		return configVo;
	}
	public void setConfig(TcpConfigVo configVo){
		this.configVo = configVo;
	}

	public PrefixedDataAvailableHandle newPrefixedDataAvailableHandle() {
		return new PrefixedDataAvailableHandleImp();
	}
	
	public TcpIoSessionEventCallback newSessionEventCallback(){
		return new TcpIoSessionCallback();
	}

	/**
	 * The class is named with its full package because the imported interface TcpUnitStopCallback
	 * has the same simple name.
	 */
	public TcpUnitStopCallback newUnitStopCallback() {
		return new com.dy.rtuMw.server.forTcp.TcpUnitStopCallback();
	}
}
