/*
 * Turns protocol notifications about an RTU into valve state changes. Each ValveStateInfo among
 * the infos makes RtuStatusDealer mark the valve open or closed, in the order given. Null entries,
 * other info types and a null or empty array are ignored.
 */
package com.dy.rtuMw.server.rtuStateFrProt;

import com.dy.common.mw.protocol.Notify;
import com.dy.common.mw.protocol.NotifyInfo;
import com.dy.common.mw.protocol.rtuState.ValveStateInfo;
import com.dy.rtuMw.server.forTcp.RtuStatusDealer;

public class RtuInfoNotify implements Notify{
	@Override
	public void notify(String rtuAddr, String protocolName, Short protocolVersion, NotifyInfo... infos) {
		if(infos != null && infos.length>0) {
			for(NotifyInfo anInfo:infos) {
				if(anInfo != null && anInfo instanceof ValveStateInfo) {
					ValveStateInfo valveStateInfo = (ValveStateInfo)anInfo;
					if(valveStateInfo.openTrueCloseFalse) {
						RtuStatusDealer.valveOpen(rtuAddr);
					}else {
						RtuStatusDealer.valveClose(rtuAddr);
					}
				}
			}
		}
	}
}
