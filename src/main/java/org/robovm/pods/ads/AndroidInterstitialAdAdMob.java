/*
 * Wraps one AdMob InterstitialAd for the pod's interstitial API. setup creates it for the activity
 * registered under InterstitialAd and sends its SDK events, tagged with the stored id, to
 * InterstitialAd's listener. load sets the ad unit id only once and then requests an ad on the UI
 * thread. show displays the ad only once it has loaded.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import org.robovm.pods.android.AndroidConfig;

final class AndroidInterstitialAdAdMob {
    private static String tag;
    /**
     * Becomes true once an id has been applied to the SDK object. After that, ids passed to load
     * are ignored.
     */
    private static boolean tagSet;

    private static com.google.android.gms.ads.InterstitialAd interstitial;

    public static void setup() {
        interstitial = new com.google.android.gms.ads.InterstitialAd(activity());
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener() != null) listener().onLoad(AdNetwork.AdMob, tag);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdMobUtil.printLoadError("Interstitial", errorCode);
                if (listener() != null) listener().onLoadError(AdNetwork.AdMob, tag);
            }

            @Override
            public void onAdOpened() {
                if (listener() != null) listener().onShow(AdNetwork.AdMob, tag);
            }

            @Override
            public void onAdClosed() {
                if (listener() != null) listener().onHide(AdNetwork.AdMob, tag);
            }

            @Override
            public void onAdClicked() {
                if (listener() != null) listener().onClick(AdNetwork.AdMob, tag);
            }
        });
    }

    public static void load(String tag) {
        if (AdNetworkSetup.isDebug()) {
            //This ads unit is only for testing
            tag = "ADMOB_INTERSTITIAL_TEST_AD_UNIT_ID";
        }

        // The first non-null id wins, but only an id given after setup is applied. Example:
        // load("x") before setup stores "x" while tagSet stays false; after setup, load(null)
        // skips this block, getAdUnitId is still null, and no ad is requested until load("x") is
        // called again.
        if (tag != null && !tagSet) {
            AndroidInterstitialAdAdMob.tag = tag;
            if (interstitial != null) {
                tagSet = true;
                interstitial.setAdUnitId(tag);
            }
        }

        // An ad is requested only once the SDK object has an ad unit id.
        if (interstitial != null && interstitial.getAdUnitId() != null) AdMobUtil.runOnUIThread(() -> interstitial.loadAd(AdMobUtil.newAdRequest()));
    }

    /**
     * The tag is ignored; the check covers the single shared interstitial.
     */
    public static boolean isReady(String tag) {
        return interstitial != null && interstitial.isLoaded();
    }

    public static void show(String tag) {
        // If the ad exists but has not loaded, nothing is shown and no error is reported. A show
        // error is sent only when setup has not run.
        if (interstitial != null)
            AdMobUtil.runOnUIThread(() -> {
                if (isReady(tag)) interstitial.show();
            });
        else if (listener() != null) listener().onShowError(AdNetwork.AdMob, AndroidInterstitialAdAdMob.tag);
    }

    private static AdListener listener() {
        return InterstitialAd.getListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(InterstitialAd.class);
    }
}
