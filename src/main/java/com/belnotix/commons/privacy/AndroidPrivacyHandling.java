/*
 * Turns Firebase messaging auto-init and analytics collection on or off on Android, then runs the
 * caller's action. Both methods move their work onto the UI thread. Enabling first sets up the
 * SDKs through the application and launcher helpers. Any exception in the switching steps is
 * printed and swallowed, so the action still runs.
 */
package com.belnotix.commons.privacy;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belnotix.commons.AndroidCommonsApplication;
import com.belnotix.commons.AndroidCommonsLauncher;

import org.robovm.pods.Platform;
import org.robovm.pods.android.AndroidConfig;

public class AndroidPrivacyHandling implements PrivacyHandling {

    @Override
    public void enableDataProcessing(Runnable action) {
        Platform.getPlatform().runOnUIThread(() -> {
            try {
                Application application = AndroidConfig.getApplication();
                Activity activity = AndroidConfig.getLaunchActivity();

                // SDK setup comes before the Firebase switches. An exception in any step skips the
                // rest of the try block, but the action below still runs on the UI thread.
                AndroidCommonsApplication.initializeSDKs(application);
                AndroidCommonsLauncher.initializeSDKs(activity);
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);

                FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
            action.run();
        });
    }
    
    @Override
    public void disableDataProcessing(Runnable action) {
        Platform.getPlatform().runOnUIThread(() -> {
            try {
                Activity activity = AndroidConfig.getLaunchActivity();
                // The Firebase switches are flipped on the UI thread, before the background thread
                // that deletes the instance id is started.
                FirebaseMessaging.getInstance().setAutoInitEnabled(false);

                FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The SDK refuses to delete the instance id on the UI thread.
            new Thread(() -> {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The action is posted back to the UI thread, so it runs only after the deletion
                // attempt has finished or failed.
                Platform.getPlatform().runOnUIThread(action);
            }).start();
        });
    }
}
