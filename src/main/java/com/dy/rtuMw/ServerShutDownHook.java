/*
 * Registers a JVM shutdown hook that, as the process exits, builds an inner command carrying the
 * local stop-TCP code and hands it to CommandInnerDeaLer, so the TCP service is stopped before the
 * program ends; any exception is only logged.
 */
package com.dy.rtuMw;

import com.dy.common.mw.protocol.Command;
import com.dy.rtuMw.server.local.CommandInnerDeaLer;
import com.dy.rtuMw.server.local.localProtocol.CodeLocal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 程序关闭前调用的钩子
 */
public class ServerShutDownHook {

    private final static Logger log = LoggerFactory.getLogger(ServerShutDownHook.class);

    public static void OnShutDown() {
        // Each call adds another hook, so this is meant to be called once at startup.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    log.info("程序（控制台）关闭钩子类执行");

                    //关闭程序前，先停止TCP服务
                    Command com = new Command();
                    com.id = "999999999";
                    com.code = CodeLocal.stopTcpSv;
                    // The inner type is what routes the command to the local handler rather than
                    // to a terminal.
                    com.type = "innerCommand";
                    (new CommandInnerDeaLer()).deal(com);
                    log.info("关闭程序前，关闭了TCP服务");
                } catch (Exception e) {
                    log.error("程序（控制台）关闭钩子发生异常", e);
                }
            }
        });
    }
}
