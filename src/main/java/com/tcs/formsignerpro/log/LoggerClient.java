package com.tcs.formsignerpro.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the library's messages through java.util.logging.
 */
public class LoggerClient {

    private static final Logger LOGGER = Logger.getLogger(LoggerClient.class.getName());

    /**
     * @param message the message
     * @param level 3 information, 4 warning, 5 severe
     */
    public void writeToLog(String message, int level) {
        Level logLevel = Level.INFO;
        if (level == 4) {
            logLevel = Level.WARNING;
        } else if (level >= 5) {
            logLevel = Level.SEVERE;
        }
        LOGGER.log(logLevel, message);
    }
}
