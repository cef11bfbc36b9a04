/*
 * Builds an online/offline count summary from TcpSessionCache statistics.
 */
package com.dy.rtuMw.server.local.localProtocol;

import com.dy.rtuMw.server.forTcp.TcpSessionCache;

/**
 *  RTU在线离线统计
 *
 */
public class RtuOnLineStateStatisticsDeal {
    public RtuOnLineStateStatisticsVo deal() {
        RtuOnLineStateStatisticsVo vo = new RtuOnLineStateStatisticsVo();
        // Index 0 is read as the online count and index 1 as the offline count, so the array needs
        // at least two elements.
        Integer[] onOff = TcpSessionCache.allOnLineStateStatistics();
        vo.onLineNum=onOff[0];
        vo.offLineNum=onOff[1];
        return vo;
    }
}
