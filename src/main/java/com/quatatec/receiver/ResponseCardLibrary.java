/*
 * Sets up the library's logging and license state. Loading the class configures a logger with a
 * console handler at INFO, and with a file handler when the ttLogFile property names a file, both
 * using a one-line formatter; it then loads the native libraries. initializeLicense records
 * whether a license check passed, and requireLicense lets services refuse to work until it has.
 */
package com.quatatec.receiver;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ResponseCardLibrary {

    public static enum VERSION {

        V_2_5_0("2.5.0"), V_2_0_1("2.0.1"), V_2_0_0("2.0.0"), V_1_0_5("1.0.5"), V_1_0_4("1.0.4"), V_1_0_3("1.0.3"), V_1_0_2("1.0.2"), V_1_0_1("1.0.1"), V_1_0("1.0"), UNKNOWN("Unknown");

        private final String version;

        private VERSION(String version) {
            this.version = version;
        }

        public String version() {
            return version;
        }

        @Override
        public String toString() {
            return version;
        }
    };
    private static LogFormatter logFormatter = new LogFormatter();

    private ResponseCardLibrary() {
    }
    public static VERSION currentVersion = VERSION.V_2_0_1;

    private static Logger logger = Logger.getLogger("com.quatatec.receiver");
    private static ConsoleHandler consoleHandler = new ConsoleHandler();
    private static FileHandler fileHandler;

    static {
        try {
            if (System.getProperty("ttLogFile") != null) {
                try {
                    // Errors opening the log file are swallowed and leave fileHandler null, which
                    // the debugging switches check for.
                    fileHandler = new FileHandler(System.getProperty("ttLogFile"));
                    fileHandler.setFormatter(logFormatter);
                    logger.addHandler(fileHandler);

                } catch (Exception e) {
                }
            }
            consoleHandler.setFormatter(logFormatter);
            consoleHandler.setLevel(Level.INFO);
            logger.addHandler(consoleHandler);
            // The root logger's own console handler would print every message a second time.
            logger.setUseParentHandlers(false);
        } catch (Exception e) {
        }

        // Native libraries are prepared when this class is first loaded, before any license check.
        NativeLoader.loadNativeLibraries();
    }
    /**
     * Static, so one check covers every service in the process, and a failed initializeLicense
     * call sets it back to false.
     */
    private static boolean licensed = false;

    public static boolean initializeLicense(String userName, String key) {
        licensed = LicenseManager.verifyLicense(userName, key);
        return licensed;
    }

    static boolean isLicensed() {
        return licensed;
    }

    /**
     * Logs an error and throws an exception if no license has been
     * initialized.
     */
    static void requireLicense() throws Exception {

        if (!isLicensed()) {
            String noLicense = "No license found. Please call ResponseCardLibrary.initializeLicense(name,licenseKey) prior to using the Response Card SDK.";
            logError(noLicense);
            throw new Exception(noLicense);
        }
    }

    public static void turnDebuggingOn() {
        if (fileHandler != null) {
            // Handler and logger levels are lowered together, because lowering only the logger
            // would still let the handlers drop FINE messages.
            fileHandler.setLevel(Level.FINEST);
        }
        consoleHandler.setLevel(Level.FINEST);
        logger.setLevel(Level.FINEST);
    }

    public static void turnDebuggingOff() {
        if (fileHandler != null) {
            fileHandler.setLevel(Level.INFO);
        }
        consoleHandler.setLevel(Level.INFO);
        logger.setLevel(Level.INFO);
    }

    public static boolean isDebugging() {
        // True only at FINE or finer, so logDebug prints nothing after turnDebuggingOff.
        return logger.isLoggable(Level.FINE);
    }

    public static void logError(String message, Throwable exception) {
        logger.log(Level.SEVERE, message, exception);
    }

    public static void logError(String message) {
        logger.log(Level.SEVERE, message);
    }

    public static void logWarning(String message) {
        logger.warning(message);
    }

    public static void logDebug(String message) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, message);
        }
    }

    public static void logInfo(String message) {
        logger.info(message);
    }

    private static class LogFormatter extends Formatter {

        private static final MessageFormat messageFormat = new MessageFormat("{0}[{1}|{2,date,h:mm:ss}] {3} \n");

        public LogFormatter() {
            super();
        }

        public String format(LogRecord record) {
            // Fields are the level, the name of the current thread, the time as h:mm:ss and the
            // message. With no message it falls back to the thrown exception's message, and then
            // to a fixed text.
            return messageFormat.format(new Object[]{record.getLevel(), Thread.currentThread().getName(), new Date(record.getMillis()), record.getMessage()!=null?record.getMessage():(record.getThrown()!=null?record.getThrown().getMessage():"No further information available.")});
        }
    }
}
