/*
 * Gives the protocol unit its configuration and the handlers for decoded results. There are four
 * handlers: one for results sent to an RTU, one for results from an RTU, one for errors and one
 * for RTU info notices.
 */
package com.dy.rtuMw.server;

import com.dy.common.mw.protocol.MidResultAction;
import com.dy.common.mw.protocol.Notify;
import com.dy.common.mw.protocol.ProtocolConfigVo;
import com.dy.common.mw.protocol.ProtocolUnitAdapter;
import com.dy.rtuMw.server.forTcp.MidResultActionError;
import com.dy.rtuMw.server.forTcp.MidResultActionFromRtu;
import com.dy.rtuMw.server.forTcp.MidResultActionToRtu;
import com.dy.rtuMw.server.rtuStateFrProt.RtuInfoNotify;

/**
 * Protocol组件转接器实现
 */
public class AdapterImp_ProtocolUnit implements ProtocolUnitAdapter{
	
	private static final MidResultAction toRtu = new MidResultActionToRtu();
	
	private static final MidResultAction fromRtu = new MidResultActionFromRtu();

	private static final MidResultAction error = new MidResultActionError();
	
	private static final RtuInfoNotify notify = new RtuInfoNotify();

	private ProtocolConfigVo configVo = null;
	public ProtocolConfigVo getConfig(){
		return configVo;
	}
	public void setConfig(ProtocolConfigVo configVo){
		this.configVo = configVo;
	}
	/**
	 * All four getters ignore protocolName, so every protocol and every caller gets the same
	 * static handler instances and shares any state they hold.
	 */
	public Notify getSingleRtuInfoNotify(String protocolName) {
		return notify;
	}
	public MidResultAction getSingleActionToRtu(String protocolName) {
		return toRtu;
	}
	
	public MidResultAction getSingleActionFromRtu(String protocolName) {
		return fromRtu;
	}
	public MidResultAction getSingleActionError(String protocolName){
		return error;
	}
	
}
