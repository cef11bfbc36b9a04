/*
 * Delegates RTU status queries to RtuStatusDealer at three scopes, namely every RTU, a given group
 * of addresses or a single address, and returns RtuStatus values.
 */
package com.dy.rtuMw.server.local.localProtocol;

import com.dy.common.mw.protocol.rtuState.RtuStatus;
import com.dy.rtuMw.server.forTcp.RtuStatusDealer;

import java.util.Map;

/**
 *  RTU状态
 *
 */
public class RtuStatusDeal {
    public Map<String, RtuStatus> dealAll() {
        return RtuStatusDealer.allStatus();
    }

    public Map<String, RtuStatus> dealSome(String[] rtuAddrGrp) {
        return RtuStatusDealer.someStatus(rtuAddrGrp);
    }

    public RtuStatus dealOne(String rtuAddr) {
        return RtuStatusDealer.oneStatus(rtuAddr);
    }
}
