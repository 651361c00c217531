package com.belnotix.commons.events;

import com.google.gson.annotations.SerializedName;
import com.belnotix.commons.CommonsConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash report data; fields are public so they can be turned into a map for storage.
 */
@SuppressWarnings("FieldCanBeLocal, unused")
class CrashInfo {
    public final ExceptionInfo exception;
    public final AppInfo app;
    public final UserInfo user;
    public final Object game; // Not strongly typed!

    /**
     * Collect the crash details for the given throwable.
     *
     * @param e throwable that caused a crash
     */
    public CrashInfo(Throwable e){
        exception = new ExceptionInfo(e);
        app = new AppInfo();
        user = new UserInfo();

        // Add the custom game info
        Object customGameInfo = CommonsConfig.getInstance().getCustomGameInfo();

        // Stored as-is, so whatever the game returns, including null, goes into the report.
        game = customGameInfo;
    }

    @SuppressWarnings("FieldCanBeLocal")
    public static class ExceptionInfo {
        /**
         * Serialized under the key "class".
         */
        @SerializedName(value="class") public final String clazz; // 'class' is a keyword
        public final String message;
        public final String stackTrace;

        public ExceptionInfo(Throwable e){
            clazz = e.getClass().getName();
            message = e.getMessage();

            // Captures the full printed stack trace, causes included, as one string.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            stackTrace = sw.toString();
        }
    }
}
