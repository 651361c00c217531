/*
 * Stand-in for org.robovm.pods.android (outside cross-platform library): holds the Application and
 * the launch Activity, and hands the launcher's lifecycle on to the registered listeners.
 */
package org.robovm.pods.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AndroidConfig {
    private static Application application;
    private static Activity launchActivity;
    private static final List<ActivityLifecycleListener> listeners = new ArrayList<>();
    private static Application watchedApplication;

    private AndroidConfig() {
    }

    public static void setApplication(Application application) {
        AndroidConfig.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setLaunchActivity(Activity activity) {
        launchActivity = activity;
        watchPauses(activity.getApplication());
    }

    public static Activity getLaunchActivity() {
        return launchActivity;
    }

    /**
     * The activity for an owner: no owner has one of its own, so it is the launch activity.
     */
    public static Activity getActivity(Object owner) {
        return launchActivity;
    }

    /**
     * Forgets the launch activity; listeners of singletons that outlive the activity stay.
     */
    public static void reset() {
        launchActivity = null;
    }

    public static void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    public static void onResume() {
        for (ActivityLifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onResume();
        }
    }

    public static void onDestroy() {
        for (ActivityLifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The launcher hands on no pause, so the launch activity's pauses are watched here.
     */
    private static void watchPauses(Application app) {
        if (app == null || app == watchedApplication) {
            return;
        }
        watchedApplication = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == launchActivity) {
                    for (ActivityLifecycleListener listener : new ArrayList<>(listeners)) {
                        listener.onPause();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
