/*
 * Logs one message at each level through ResponseCardLibrary and toggles debugging around the
 * debug messages. It then reads the log file named by the ttLogFile property, checks each line
 * that should appear, and checks that no suppressed debug message was written.
 */
package com.quatatec.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class LoggingTest {

    @Test
    public void messagesReachTheLogFileAndDebugOnlyWhileDebugging() throws Exception {
        ResponseCardLibrary.logInfo("info message");
        ResponseCardLibrary.logWarning("warning message");
        ResponseCardLibrary.logError("error message", new IllegalStateException("cause"));
        ResponseCardLibrary.logDebug("hidden debug message");
        assertFalse(ResponseCardLibrary.isDebugging());
        ResponseCardLibrary.turnDebuggingOn();
        assertTrue(ResponseCardLibrary.isDebugging());
        ResponseCardLibrary.logDebug("shown debug message");
        ResponseCardLibrary.turnDebuggingOff();
        assertFalse(ResponseCardLibrary.isDebugging());
        ResponseCardLibrary.logDebug("hidden again");

        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("ttLogFile"))), "UTF-8");
        // Matches the bracketed prefix, for example "[x|9:05:07] ": any text without | or ], a
        // bar, then an hour of one or two digits, minutes and seconds.
        String time = "\\[[^|\\]]+\\|\\d{1,2}:\\d{2}:\\d{2}\\] ";
        // (?s) lets .* span lines, so each message may sit anywhere in the file; a space comes
        // before the newline.
        assertTrue(log, log.matches("(?s).*INFO" + time + "info message \n.*"));
        assertTrue(log, log.matches("(?s).*WARNING" + time + "warning message \n.*"));
        assertTrue(log, log.matches("(?s).*SEVERE" + time + "error message \n.*"));
        assertTrue(log, log.matches("(?s).*FINE" + time + "shown debug message \n.*"));
        assertFalse(log, log.contains("hidden"));
    }
}
