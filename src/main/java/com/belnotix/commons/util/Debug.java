/*
 * Holds process-wide debug flags and routes log and error messages to Log and an optional custom
 * logger. Ordinary messages reach Log only in debug mode, while errors always do. A custom logger
 * set through setCustomAlwaysLogger gets every message regardless of the mode, without the tag and
 * with any parameters already formatted in.
 */
package com.belnotix.commons.util;

import org.robovm.pods.Log;

public class Debug {
    private static boolean debugMode = false;
    private static boolean testBilling = false;
    private static boolean superUser = false;

    private static boolean serverDisabled = false;

    private static Log.Logger customAlwaysLogger = null;

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Also switches the Log level between DEBUG and ERROR, keeping Log's own filtering in step
     * with the flag.
     */
    public static void setDebugMode(boolean debugMode) {
        Debug.debugMode = debugMode;
        Log.setLogLevel(debugMode ? Log.LogLevel.DEBUG : Log.LogLevel.ERROR);
    }

    public static void setTestBilling(boolean testBilling) {
        Debug.testBilling = testBilling;
    }

    public static boolean shouldTestBilling() {
        return testBilling;
    }

    public static boolean isSuperUser() {
        return superUser;
    }

    public static void setSuperUser(boolean superUser) {
        Debug.superUser = superUser;
    }

    /**
     * There is no call to re-enable it; once set, the flag stays for the rest of the process.
     */
    public static void disableServerConnection() {
        serverDisabled = true;
    }

    public static boolean isServerConnectionDisabled() {
        return serverDisabled;
    }

    public static void setCustomAlwaysLogger(Log.Logger logger) {
        customAlwaysLogger = logger;
    }

    public static void log(Object message) {
        if (debugMode) {
            Log.log(String.valueOf(message));
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(String.valueOf(message));
        }
    }

    /**
     * Log receives the message and params separately, while the custom logger gets the
     * String.format result, so the format string must match the params.
     */
    public static void log(Object message, Object... params) {
        if (debugMode) {
            Log.log(String.valueOf(message), params);
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(String.format(String.valueOf(message), params));
        }
    }

    /**
     * A call with two strings, such as log("Net", "done"), resolves here rather than to the
     * varargs overload, so the first string becomes the tag; the custom logger gets only "done".
     */
    public static void log(String tag, Object message) {
        if (debugMode) {
            Log.log(String.format("[%s] %s", tag, String.valueOf(message)));
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(String.valueOf(message));
        }
    }

    /**
     * The tag is formatted into the string before the params are applied, and the custom logger
     * again gets the message without its tag.
     */
    public static void log(String tag, Object message, Object... params) {
        if (debugMode) {
            Log.log(String.format("[%s] %s", tag, String.valueOf(message)), params);
        }

        if (customAlwaysLogger != null) {
            customAlwaysLogger.log(String.format(String.valueOf(message), params));
        }
    }

    public static void err(Object message) {
        Log.err(String.valueOf(message));   // always logged, regardless of debug mode
        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(String.valueOf(message));
        }
    }

    public static void err(Object message, Object... params) {
        Log.err(String.valueOf(message), params); // always logged, regardless of debug mode
        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(String.format(String.valueOf(message), params));
        }
    }

    public static void err(String tag, Object message) {
        // always logged, regardless of debug mode
        Log.err(String.format("[%s] %s", tag, String.valueOf(message)));
        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(String.valueOf(message));
        }
    }

    public static void err(String tag, Object message, Object... params) {
        // always logged, regardless of debug mode
        Log.err(String.format("[%s] %s", tag, String.valueOf(message)), params);
        if (customAlwaysLogger != null) {
            customAlwaysLogger.err(String.format(String.valueOf(message), params));
        }
    }
}
