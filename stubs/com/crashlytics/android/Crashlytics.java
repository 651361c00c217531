/*
 * Stand-in for Crashlytics (a Fabric Kit): there is no crash reporting service here; the kit is
 * only made and handed to Fabric.with, and log lines are accepted and not kept.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(String message) {
    }
}
