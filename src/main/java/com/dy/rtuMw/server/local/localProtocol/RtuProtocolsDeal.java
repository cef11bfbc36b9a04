/*
 * Wraps the protocol list from ProtocolCache in an RtuProtocolVo for reporting.
 */
package com.dy.rtuMw.server.local.localProtocol;

import com.dy.common.mw.protocol.ProtocolCache;

/**
 *   RTU支持的协议
 */
public class RtuProtocolsDeal {

    public RtuProtocolVo deal() {
        return new RtuProtocolVo().setRtuProtocolList(ProtocolCache.getProtocolList());
    }
}
