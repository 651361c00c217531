package com.belnotix.commons.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robovm.pods.Callback1;
import org.robovm.pods.android.AndroidConfig;

/**
 * Android side of advertising ids: the install referrer, the Google advertising id and the Android id.
 */
public final class AdSupport {
    private static final String PREFERENCES = "ad-support";
    private static final String REFERRER = "referrer";

    private static String advertisingId;
    private static boolean adTrackingLimited;

    public static class AdvertisingData {
        public String advertisingId;
        public String androidId;
    }

    /**
     * The referrer arrives before the game runs, so it is kept in the application's preferences.
     */
    public static void receiveReferrer(Intent intent) {
        String referrer = intent.getStringExtra(REFERRER);
        if (referrer != null) {
            // apply() writes in the background, but the value is readable at once through
            // getAndroidReferrer.
            getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REFERRER, referrer).apply();
        }
    }

    public static String getAndroidReferrer() {
        // Null if no referrer was ever received.
        return getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REFERRER, null);
    }

    /**
     * Null until fetched.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isAdTrackingLimited() {
        return adTrackingLimited;
    }

    /**
     * Fetches the advertising id off the main thread and hands it to the callback on that thread.
     */
    public static void fetchAdvertisingId(Callback1<AdvertisingData> callback) {
        // getAdvertisingIdInfo blocks and must not run on the main thread.
        new Thread(() -> {
            AdvertisingData data = new AdvertisingData();
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplication());
                adTrackingLimited = info.isLimitAdTrackingEnabled();
                // When ad tracking is limited, the id is dropped and stays null.
                advertisingId = adTrackingLimited ? null : info.getId();
            } catch (Exception e) {
                // On failure, the previous id and flag are kept, and the callback still runs with
                // the Android id.
                e.printStackTrace();
            }
            data.advertisingId = advertisingId;
            data.androidId = getAndroidId();
            callback.invoke(data);
        }).start();
    }

    public static Application getApplication() {
        return AndroidConfig.getApplication();
    }

    public static Activity getLaunchActivity() {
        return AndroidConfig.getLaunchActivity();
    }
}
