/*
 * Stand-in for org.robovm.pods (outside cross-platform library): the library's console log.
 */
package org.robovm.pods;

public final class Log {
    public enum LogLevel {
        DEBUG, ERROR
    }

    /**
     * Receives finished log lines.
     */
    public interface Logger {
        void log(String message);

        void err(String message);
    }

    private static LogLevel logLevel = LogLevel.DEBUG;

    private Log() {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void log(String message) {
        if (logLevel == LogLevel.DEBUG) {
            System.out.println(message);
        }
    }

    public static void log(String format, Object... args) {
        log(String.format(format, args));
    }

    public static void err(String message) {
        System.err.println(message);
    }

    public static void err(String format, Object... args) {
        err(String.format(format, args));
    }

    public static void err(String tag, String message) {
        err("[" + tag + "] " + message);
    }
}
