/*
 * Answers internal query and control commands that the local client sends to this server side.
 * deal compares the command code with the CodeLocal constants and passes the command to one
 * private handler. Each handler calls a new *Deal helper or the TcpUnit singleton, then wraps the
 * result through ReturnCommand using the request's id and code. Handlers that take addresses first
 * check that param is a non-empty String and otherwise reply with an error. An unrecognised code
 * also gets an error reply, while exceptions from the helpers propagate to the caller.
 */
package com.dy.rtuMw.server.local;

import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.channel.tcp.TcpUnit;
import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.rtuState.RtuStatus;
import com.dy.rtuMw.server.local.localProtocol.ClockDeal;
import com.dy.rtuMw.server.local.localProtocol.ClockVo;
import com.dy.rtuMw.server.local.localProtocol.CodeLocal;
import com.dy.rtuMw.server.local.localProtocol.MwInfoDeal;
import com.dy.rtuMw.server.local.localProtocol.MwInfoVo;
import com.dy.rtuMw.server.local.localProtocol.RtuOnLineDeal;
import com.dy.rtuMw.server.local.localProtocol.RtuOnLineStateStatisticsDeal;
import com.dy.rtuMw.server.local.localProtocol.RtuOnLineStateStatisticsVo;
import com.dy.rtuMw.server.local.localProtocol.RtuProtocolVo;
import com.dy.rtuMw.server.local.localProtocol.RtuProtocolsDeal;
import com.dy.rtuMw.server.local.localProtocol.RtuStatusDeal;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义 从本端发出，通过本端（服务器端）处理，再返回本端（客户端）的 内部命令
 *
 * 功能码由{@link CodeLocal}指定。
 * 所有返回结果均使用{@link ReturnCommand#successed(String, String, String, Object)},
 * 或{@link ReturnCommand#errored(String, String, String)}封装，
 * returnCommand.attachment{Object}定义如下：
 * <pre>
 * 0000 code=LCD0000                        ClockVo
 * 0001 code=LCD0001                        Map<String,Boolean>
 * 0002 code=LCD0002&param=TCP21-34-89-99-16,其他rtu,此参数里以逗号隔开	Map<String,Boolean>
 * 0003 code=LCD0003                        RtuOnLineStateStatisticsVo
 * 0010 code=LCD0010                        Map<String,RtuStatus>
 * 0011 code=LCD0011&param=TCP21-34-89-99-16,其他rtu,此参数里以逗号隔开	Map<String,RtuStatus>
 * 0012 code=LCD0012&param=TCP21-34-89-99-16	    RtuStatus
 * 0100 code=LCD0100                        RtuProtocolVo
 * 0110 code=LCD0110                        	停止tcp服务端
 * 0112 code=LCD0112                        	恢复tcp服务端
 * 0200 code=LCD0200                        MwInfoVo	中间件状态属性
 * </pre>
 */
public class CommandInnerDeaLer {
    /**
     * Dispatches on exact string equality of the code, so for example "LCD0012" reaches
     * oneRtuStates; the first matching branch wins and one reply Command is built per call.
     */
    public Command deal(Command command) throws Exception {
        Command result = null;
        String code = command.getCode();
        if (code.equals(CodeLocal.clock)) {
            result = clock(command);
        } else if (code.equals(CodeLocal.onAllLine)) {// 所有在线查询
            result = onAllLine(command);
        } else if (code.equals(CodeLocal.onPartLine)) {
            result = onPartLine(command);
        } else if (code.equals(CodeLocal.onLineStatistics)) {//在线离线、实时数据个数统计
            result = onLineStateStatistics(command);
        } else if (code.equals(CodeLocal.allRtuStates)) {
            result = allRtuStates(command);
        } else if (code.equals(CodeLocal.partRtuStates)) {
            result = someRtuStates(command);
        } else if (code.equals(CodeLocal.oneRtuStates)) {
            result = oneRtuStates(command);
        } else if (code.equals(CodeLocal.allProtocols)) {
            result = allProtocols(command);
        } else if (code.equals(CodeLocal.stopTcpSv)) { //停止tcp服务端
            result = stopTcpSv(command);
        } else if (code.equals(CodeLocal.recoverTcpSv)) { //恢复tcp服务端
            result = recoverTcpSv(command);
        } else if (code.equals(CodeLocal.mwState)) {
            result = mwInfo(command);
        } else {
            result = ReturnCommand.errored("出错，收到内部命令的功能码不能识别！", command.getId(), command.getCode());
        }

        return result;
    }

    /**
     * 查询本端（服务器端）时钟
     */
    private Command clock(Command command) throws Exception {
        // A new ClockDeal is created per request, and the resulting ClockVo becomes the reply
        // attachment.
        ClockVo c = new ClockDeal().deal();
        return ReturnCommand.successed("查询通信中间件时钟", command.getId(), command.getCode(), c);
    }

    /**
     * 所有RTU在线情况查询
     */
    private Command onAllLine(Command command) throws Exception {
        // The map from dealAll is attached as is; per the class table it maps RTU address to its
        // online flag.
        HashMap<String, Boolean> map = new RtuOnLineDeal().dealAll();
        return ReturnCommand.successed("查询所有RTU在线情况结果", command.getId(), command.getCode(), map);
    }

    /**
     * 部分RTU在线情况查询
     */
    private Command onPartLine(Command command) throws Exception {
        // Guard: param must be non-null, a String and not empty; anything else, such as a number
        // or "", returns an error before any splitting.
        if (!(command.param != null && command.param instanceof String && !command.param.equals(""))) {
            return ReturnCommand.errored("出错，命令参数应该是所查询RTU的地址串", command.getId(), command.getCode());
        }
        // Example: "TCP21-34-89-99-16,TCP21-34-89-99-17" gives two addresses; split drops trailing
        // empty pieces, so "A,B," also gives two, but "A,,B" keeps an empty middle entry.
        String[] rtuAddrGrp = command.param.toString().split(","); //传递的参数 应该是 所查询的RTU地址组成的字符串（多个以逗号隔开）
        HashMap<String, Boolean> map = new RtuOnLineDeal().dealPart(rtuAddrGrp);
        return ReturnCommand.successed("查询部分RTU在线情况结果", command.getId(), command.getCode(), map);
    }

    /**
     * 在线/离线/数据/任务总数等 信息。
     */
    private Command onLineStateStatistics(Command command) throws Exception {
        // Online/offline and data/task totals come back as one value object attached to the reply.
        RtuOnLineStateStatisticsVo vo = new RtuOnLineStateStatisticsDeal().deal();
        return ReturnCommand.successed("查询所有RTU在线情况结果", command.getId(), command.getCode(), vo);
    }

    /**
     * 所有RTU状态（不包含在线/离线状态，在线/离线用另一个方法）
     */
    private Command allRtuStates(Command command) throws Exception {
        // Status entries only; online state is answered by onAllLine and onPartLine.
        Map<String, RtuStatus> map = new RtuStatusDeal().dealAll();
        return ReturnCommand.successed("查询所有RTU状态结果", command.getId(), command.getCode(), map);
    }

    /**
     * 部分RTU状态
     */
    private Command someRtuStates(Command command) throws Exception {
        // Same guard as onPartLine, so a missing or non-String param gets an error reply instead
        // of reaching split.
        if (!(command.param != null && command.param instanceof String && !command.param.equals(""))) {
            return ReturnCommand.errored("出错，命令参数应该是所查询RTU的地址串", command.getId(), command.getCode());
        }
        String[] rtuAddrGrp = command.param.toString().split(","); //传递的参数 应该是 所查询的RTU地址组成的字符串（多个以逗号隔开）
        Map<String, RtuStatus> map = new RtuStatusDeal().dealSome(rtuAddrGrp);
        return ReturnCommand.successed("查询部分RTU状态结果", command.getId(), command.getCode(), map);
    }

    /**
     * 一个RTU状态
     */
    private Command oneRtuStates(Command command) throws Exception {
        // Same guard, but the whole string is taken as one address, so a comma-separated value is
        // not split here.
        if (!(command.param != null && command.param instanceof String && !command.param.equals(""))) {
            return ReturnCommand.errored("出错，命令参数应该是所查询RTU的地址", command.getId(), command.getCode());
        }
        String rtuAddr = command.param.toString(); //传递的参数 应该是 所查询的RTU地址
        RtuStatus rtuStatus = new RtuStatusDeal().dealOne(rtuAddr);
        return ReturnCommand.successed("查询一个RTU状态结果", command.getId(), command.getCode(), rtuStatus);
    }

    /**
     * 所有通信协议配置
     */
    private Command allProtocols(Command command) throws Exception {
        RtuProtocolVo mc = new RtuProtocolsDeal().deal();
        return ReturnCommand.successed("查询所有通信协议配置", command.getId(), command.getCode(), mc);
    }

    /**
     * 停止tcp服务端
     */
    private Command stopTcpSv(Command command) throws Exception {
        // Nothing is done in the stop callback; the reply below is returned once stop has been
        // requested, which is why its message says stopping was started.
        TcpUnit.getInstance().stop(new UnitCallbackInterface() {
            @Override
            public void call(Object obj) throws Exception {

            }
        });
        return ReturnCommand.successed("已经启动停止TCP服务", command.getId(), command.getCode(), null);
    }

    /**
     * 恢复tcp服务端
     */
    private Command recoverTcpSv(Command command) throws Exception {
        // recover is called on the same TcpUnit singleton that stopTcpSv stops; the reply carries
        // no attachment.
        TcpUnit.getInstance().recover();
        return ReturnCommand.successed("已经启动恢复TCP服务", command.getId(), command.getCode(), null);
    }

    /**
     * 中间件状态。
     */
    private Command mwInfo(Command command) throws Exception {
        // Connection, command, thread-pool and host figures are gathered by MwInfoDeal into one
        // MwInfoVo.
        MwInfoVo mwInfo = new MwInfoDeal().deal();
        return ReturnCommand.successed("查询通信中间件运行情况", command.getId(), command.getCode(), mwInfo);
    }

}
