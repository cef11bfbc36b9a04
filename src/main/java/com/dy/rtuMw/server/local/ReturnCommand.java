/*
 * Builds reply Commands for the local command handlers and logs each reply's message, at info
 * level for success and error level for failure.
 */
package com.dy.rtuMw.server.local;

import com.dy.common.mw.protocol.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReturnCommand {
    private static Logger log = LogManager.getLogger(ReturnCommand.class);

    /**
     * Creates the success reply from the request's id and code, then sets the attachment; control
     * commands pass null here.
     */
    public static Command successed(String message, String commandId, String code, Object attachment) {
        log.info(message);
        Command command = new Command().createReturnSuccessCommand(message, commandId, code);
        command.setAttachment(attachment);
        return command;
    }

    /**
     * Same as above but leaves the attachment unset.
     */
    public static Command successed(String message, String commandId, String code) {
        log.info(message);
        return new Command().createReturnSuccessCommand(message, commandId, code);
    }

    public static Command errored(String message, String commandId, String code) {
        log.error(message);
        return new Command().createReturnErrorCommand(message, commandId, code);
    }
}
