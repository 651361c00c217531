/*
 * Helpers for the AdMob integration: they log a load failure code to standard error, build an
 * AdRequest from the global personalization and content-rating settings held in AdNetworkSetup,
 * and pass work to the platform UI thread. The banner calls newAdRequest on each load, so a
 * settings change affects the next request and not one already sent.
 */
package org.robovm.pods.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.robovm.pods.Platform;

class AdMobUtil {
    public static final String TEST_BANNER = "YOUR_TEST_BANNER_AD_UNIT_ID";
    public static final String TEST_INTERSTITIAL = "YOUR_TEST_INTERSTITIAL_AD_UNIT_ID";
    public static final String TEST_INTERSTITIAL_VIDEO = "YOUR_TEST_INTERSTITIAL_VIDEO_AD_UNIT_ID";
    public static final String TEST_REWARDED_VIDEO = "YOUR_TEST_REWARDED_VIDEO_AD_UNIT_ID";

    /**
     * Prints one line to standard error for the four AdRequest error codes listed; any other code
     * matches no case and prints nothing.
     */
    public static void printLoadError(String type, int code) {
        switch (code) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            System.err.println(type + " failed to load: Internal error " + AdRequest.ERROR_CODE_INTERNAL_ERROR);
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            System.err.println(type + " failed to load: Invalid request " + AdRequest.ERROR_CODE_INVALID_REQUEST);
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            System.err.println(type + " failed to load: Network error " + AdRequest.ERROR_CODE_NETWORK_ERROR);
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            System.err.println(type + " failed to load: No fill " + AdRequest.ERROR_CODE_NO_FILL);
            break;
        }
    }
    

    public static AdRequest newAdRequest() {
        AdRequest adRequest;
        // The plain builder is used only when personalized ads are allowed and no rating is set,
        // so no extras bundle is attached; for example, personalized false with a null rating
        // takes the else branch with only "npa" set.
        if (AdNetworkSetup.usePersonalizedAds() && AdNetworkSetup.getMaxAdContentRating() == null) {
            // Default (= request personalized ads)
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            if (!AdNetworkSetup.usePersonalizedAds()) {
                extras.putString("npa", "1");
            }
            if (AdNetworkSetup.getMaxAdContentRating() != null) {
                extras.putString("max_ad_content_rating", AdNetworkSetup.getMaxAdContentRating());
            }
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        return adRequest;
    }

    public static void runOnUIThread(Runnable r) {
        Platform.getPlatform().runOnUIThread(r);
    }
}
