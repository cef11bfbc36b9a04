/*
 * Answers RTU online-state queries, for all RTUs or a given group, by delegating to
 * TcpSessionCache, which returns string keys mapped to Boolean flags.
 */
package com.dy.rtuMw.server.local.localProtocol;

import com.dy.rtuMw.server.forTcp.TcpSessionCache;

import java.util.HashMap;

/**
 *  RTU在线状态
 *
 */
public class RtuOnLineDeal {
    public HashMap<String, Boolean> dealAll() {
        return TcpSessionCache.allOnLine();
    }

    public HashMap<String, Boolean> dealPart(String[] rtuAddrGrp) {
        return TcpSessionCache.partOnLine(rtuAddrGrp);
    }
}
