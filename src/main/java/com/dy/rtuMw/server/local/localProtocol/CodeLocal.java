/*
 * Holds the function codes of local commands as string constants; CommandInnerDeaLer compares an
 * incoming code against each with equals, so a code must match exactly, including case, to be
 * dispatched.
 */
package com.dy.rtuMw.server.local.localProtocol;

public class CodeLocal {
    /**
     * Each code is "LCD" followed by four digits, matching the numbers in the dealer's result
     * table.
     */
    public static final String clock = "LCD0000";//查询通信中间件时钟 attachement=[ClockVo]
    public static final String onAllLine = "LCD0001";         //所有RTU在线情况查询
    public static final String onPartLine = "LCD0002";        //部分RTU在线情况查询 参数:param=TCP21-34-89-99-16,其他rtu,此参数里以逗号隔开
    public static final String onLineStatistics = "LCD0003";   //在线/离线/数据/任务总数等

    public static final String allRtuStates = "LCD0010";   //所有rtu状态信息
    public static final String partRtuStates = "LCD0011";   //部分rtu状态信息 参数:param=TCP21-34-89-99-16,其他rtu,此参数里以逗号隔开
    public static final String oneRtuStates = "LCD0012";   //一个rtu状态信息 参数:param=TCP21-34-89-99-16

    public static final String allProtocols = "LCD0100";   //所有通信协议配置
    public static final String stopTcpSv = "LCD0110";  //停止tcp服务端
    public static final String recoverTcpSv = "LCD0112";  //恢复tcp服务端

    public static final String mwState = "LCD0200";   //中间件状态信息。
}
