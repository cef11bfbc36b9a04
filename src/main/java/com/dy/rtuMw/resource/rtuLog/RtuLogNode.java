package com.dy.rtuMw.resource.rtuLog;

import com.dy.common.queue.NodeObj;

/**
 * Rtu日志节点类
 */
public class RtuLogNode implements NodeObj {
    //Rtu地址
    public String rtuAddr;
    //Rtu日志内容
    public String content;

    /**
     * 构造函数
     *
     * @param rtuAddr Rtu地址
     * @param content Rtu日志内容
     */
    public RtuLogNode(String rtuAddr, String content) {
        this.rtuAddr = rtuAddr;
        this.content = content;
    }
}
