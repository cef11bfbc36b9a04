/*
 * REST endpoints under "com" used by the web side: a health check, RTU log download and text view,
 * message receiver registration, setting and stopping upgrade tasks, and command sending. Commands
 * must carry a type, id and code. Inner commands are handled synchronously by CommandInnerDeaLer.
 * Outer commands are checked against the RTU's TCP session state and then queued as a
 * WebDownComTask on the core task queue. Most failures are returned inside a BaseResponse rather
 * than thrown to the framework.
 */
package com.dy.rtuMw.web.com;

import com.dy.common.mw.core.CoreUnit;
import com.dy.common.mw.protocol.Command;
import com.dy.common.softUpgrade.state.UpgradeTaskVo;
import com.dy.common.webUtil.BaseResponse;
import com.dy.common.webUtil.BaseResponseUtils;
import com.dy.rtuMw.resource.ResourceUnit;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forTcp.TcpSessionCache;
import com.dy.rtuMw.server.local.CommandInnerDeaLer;
import com.dy.rtuMw.server.local.ReturnCommand;
import com.dy.rtuMw.server.msCenter.MsCenterUnit;
import com.dy.rtuMw.server.tasks.WebDownComTask;
import com.dy.rtuMw.server.upgrade.UpgradeUnit;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "com")
public class CommandCtrl {
    private static final Logger log = LoggerFactory.getLogger(CommandCtrl.class);

    @GetMapping(path = "test")
    public BaseResponse<String> test() {
        return BaseResponseUtils.buildSuccess("ok");
    }

    @GetMapping("/rtuLogFile")
    public void rtuLogFile(String rtuAddr, HttpServletRequest req, HttpServletResponse rep) {
        // Rejects addresses that carry a directory part, such as "../x", since getName of
        // "../x.log" is "x.log"; on rejection the request ends with an empty body.
        if (!isPlainFileName(rtuAddr + ".log")) {
            return;
        }
        File logFile = ResourceUnit.getInstance().getLogFile(rtuAddr + ".log");
        if (logFile == null || !logFile.exists()) {
            return;
        }

        // Headers are set before the output stream is taken, because they cannot change once the
        // body starts streaming.
        rep.addHeader("content-type", "application/octet-stream;charset=UTF-8");
        rep.addHeader("Content-Disposition", "attachment;fileName=" + rtuAddr + ".log");

        ServletOutputStream out = null;
        FileInputStream in = null;
        try {
            out = rep.getOutputStream();
        } catch (Exception ee) {
            return;
        }
        // No stream means nothing can be sent, so the method returns before opening the log file.
        if (out == null) return;
        byte[] bs = new byte[1024];
        int len = -1;
        // Copies the file in 1024-byte chunks until read returns -1; any read or write exception
        // ends the copy early without reporting.
        try {
            in = new FileInputStream(logFile);
            len = in.read(bs);
            while (len != -1) {
                out.write(bs, 0, len);
                len = in.read(bs);
            }
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                } finally {
                    // The input stream is closed inside the out branch; out is non-null by this
                    // point because of the earlier check.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    @GetMapping("/rtuLogText")
    public BaseResponse<List<String>> rtuLogText(String rtuAddr) {
        // A name that fails the plain-name check yields null, which leads to the "log not
        // obtained" message below.
        File logFile = isPlainFileName(rtuAddr + ".log") ? ResourceUnit.getInstance().getLogFile(rtuAddr + ".log") : null;
        if (logFile == null || !logFile.exists()) {
            List<String> list = new ArrayList<>();
            list.add("未得到控制器（" + rtuAddr + "）的日志文件");
            // A missing log still returns a success response, with the explanation as the single
            // list entry.
            return BaseResponseUtils.buildSuccess(list);
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logFile));
            Stream<String> linesStream = reader.lines();
            // Sorts lines in descending lexicographic order rather than reversing file order, so
            // lines "a1","b2" come back as "b2","a1".
            List<String> list = linesStream.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            return BaseResponseUtils.buildSuccess(list);
        } catch (Exception e) {
            List<String> list = new ArrayList<>();
            list.add("读取控制器（" + rtuAddr + "）的日志文件异常：" + (e.getMessage() == null ? "" : "，" + e.getMessage()));
            return BaseResponseUtils.buildSuccess(list);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * True only for a bare name: "123.log" passes, but "logs/123.log" fails because getName
     * returns "123.log".
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null && new File(fileName).getName().equals(fileName);
    }

    @GetMapping("/registerMsReceiverWebUrl")
    public BaseResponse<Boolean> registerMsReceiverWebUrl(String msReceiverWebUrl) {
        try {
            MsCenterUnit.getInstance().registerMsReceiver(msReceiverWebUrl);
        } catch (Exception e) {
            log.error("注册消息接收者时发生异常", e);
            return BaseResponseUtils.buildError("注册消息接收者时发生异常" + (e.getMessage() == null ? "" : "：" + e.getMessage()));
        }
        // A success response is returned only if registerMsReceiver completed without throwing.
        return BaseResponseUtils.buildSuccess(true);
    }

    @PostMapping(path = "upgradeRtu", consumes = "application/json")
    public BaseResponse<Boolean> upgradeRtu(@RequestBody UpgradeTaskVo vo) {
        log.info("收到RTU升级任务：\n" + vo.toString());
        try {
            // Throws when the upgrade module is not running, which turns into the error response
            // below.
            UpgradeUnit.getInstance().setUpgradeTask(vo);
        } catch (Exception e) {
            log.error("设置RTU升级任务时发生异常", e);
            return BaseResponseUtils.buildError("设置RTU升级任务时发生异常" + (e.getMessage() == null ? "" : "：" + e.getMessage()));
        }
        return BaseResponseUtils.buildSuccess(true);
    }

    @GetMapping(path = "ugForceOver")
    public BaseResponse<String> ugForceOver() {
        log.info("收到停止RTU升级任务命令");
        try {
            String mes = UpgradeUnit.getInstance().forceOverUpgradeTask();

            // The upgrade unit signals success with null, which maps to code "0001"; any returned
            // text, including the not-started message, maps to "1002".
            if (mes == null) {
                mes = "停止升级任务成功";
                return BaseResponseUtils.buildResult("0001", mes, mes);
            } else {
                return BaseResponseUtils.buildResult("1002", mes, mes);
            }
        } catch (Exception e) {
            log.error("停止RTU升级任务时发生异常", e);
            return BaseResponseUtils.buildError("停止RTU升级任务时发生异常" + (e.getMessage() == null ? "" : "：" + e.getMessage()));
        }
    }

    @PostMapping(path = "send", consumes = "application/json")
    public BaseResponse<Command> send(@RequestBody Command com1) {
        log.info("收到web系统发来的命令：\n" + com1.toString());

        // 判断命令，根据命令当前所处系统进行相应的处理
        String commandType = com1.getType();// 命令类型
        // Type, id and code are checked in that order, and the first one missing decides the
        // error; a missing id is reported with a null id.
        if (commandType == null) {
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，收到命令的命令类型为空！", com1.getId(), com1.getCode()));
        }
        String commandId = com1.getId();// 命令ID
        if (commandId == null) {
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，收到命令的命令ID为空！", null, com1.getCode()));
        }
        String code = com1.getCode();// 命令功能码
        if (code == null) {
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，收到命令的命令功能码为空！", com1.getId(), null));
        }

        // 根据命令系统，处理相应的命令
        if (commandType.equals("innerCommand")) {// 内部命令
            try {
                Command reCom = new CommandInnerDeaLer().deal(com1);
                return BaseResponseUtils.buildSuccess(reCom);
            } catch (Exception e) {
                return BaseResponseUtils.buildError(ReturnCommand.errored("处理内部命令出错" + (e.getMessage() == null ? "" : "，" + e.getMessage()), com1.getId(), com1.getCode()));
            }
        } else if (commandType.equals("outerCommand")) {// 发向RTU的外部命令
            try {
                return dealOuterCommand(com1);
            } catch (Exception e) {
                return BaseResponseUtils.buildError(ReturnCommand.errored("处理发向RTU的外部命令出错" + (e.getMessage() == null ? "" : "，" + e.getMessage()), com1.getId(), com1.getCode()));
            }
        } else if (commandType.equals("resultCommand")) {// 结果命令
            // Result commands only flow upward from RTUs, so they are refused when sent downward.
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，通信中间件不接结果类型的命令！", com1.getId(), com1.getCode()));
        } else {// 命令类型未解析
            // Any other type is rejected with an error response.
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，收到命令的命令功能码为空！", com1.getId(), com1.getCode()));
        }
    }

    /**
     * Entry for in-process callers that skips the type, id and code checks in send and goes
     * straight to outer-command handling with the same error wrapping.
     */
    public BaseResponse<Command> sendOutComFromLocal(Command com1) {
        try {
            return dealOuterCommand(com1);
        } catch (Exception e) {
            return BaseResponseUtils.buildError(ReturnCommand.errored("处理发向RTU的外部命令出错" + (e.getMessage() == null ? "" : "，" + e.getMessage()), com1.getId(), com1.getCode()));
        }
    }

    private BaseResponse<Command> dealOuterCommand(Command command) {
        // 获取rtu地址，并判断rtu是否连接
        String rtuAddr = command.getRtuAddr();
        if (rtuAddr == null || rtuAddr.trim().equals("")) {
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，RTU地址为空！", command.getId(), command.getCode()));
        }
        // The trimmed address is used for the session lookup, so " 123 " is looked up as "123".
        rtuAddr = rtuAddr.trim();
        Boolean onLine = TcpSessionCache.isConnect(rtuAddr);
        // A null result means no session exists for the address, which is always rejected. A false
        // result means the session is disconnected, which is allowed only when
        // ServerProperties.isLowPower is true.
        if (onLine == null) {
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，RTU（地址=" + rtuAddr + "）未上线！", command.getId(), command.getCode()));
        } else if (!onLine && !ServerProperties.isLowPower) {
            return BaseResponseUtils.buildError(ReturnCommand.errored("出错，RTU（地址=" + rtuAddr + "）离线！", command.getId(), command.getCode()));
        }

        // The task carries the whole command, and its building and delivery to the RTU happen
        // later on the core queue.
        WebDownComTask task = new WebDownComTask();
        // 设置命令数据对象
        task.data = command;

        try {
            // 将任务放入核心任务队列中
            log.info("构造下发远程命令" + command.getCode() + "的核心任务，并放入任务队列中");
            // A push failure is reported with the exception message appended directly to "命令处理失败".
            CoreUnit.getInstance().pushCoreTask(task);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseResponseUtils.buildError(ReturnCommand.errored("命令处理失败" + e.getMessage(), command.getId(), command.getCode()));
        }

        // Success means only that the task was queued, not that the RTU received or answered the
        // command.
        return BaseResponseUtils.buildSuccess(ReturnCommand.successed("命令已接受，即将构造并下发命令。", command.getId(), command.getCode()));
    }
}
