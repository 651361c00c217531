/*
 * Stand-in for the Chartboost SDK's Chartboost, as the launcher drives it: there is no Chartboost
 * service here and no Chartboost ad is ever on screen, so the activity lifecycle calls are accepted
 * and a back press is never consumed.
 */
package com.chartboost.sdk;

import android.app.Activity;

public final class Chartboost {
    private Chartboost() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean onBackPressed() {
        return false;
    }
}
