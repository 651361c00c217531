/*
 * Drives video ads through an AdMob InterstitialAd, with the same flow as the interstitial helper.
 * setup creates the ad for the activity registered under VideoAd and sends its events, tagged with
 * the stored id, to VideoAd's listener. load applies the ad unit id once and requests an ad on the
 * UI thread. show displays the ad only after it has loaded.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import org.robovm.pods.android.AndroidConfig;

final class AndroidVideoAdAdMob {
    private static String tag;
    /**
     * Becomes true once an id has been set on the SDK object. Later ids passed to load are
     * ignored.
     */
    private static boolean tagSet;

    private static com.google.android.gms.ads.InterstitialAd video;

    public static void setup() {
        video = new com.google.android.gms.ads.InterstitialAd(activity());
        video.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener() != null) listener().onLoad(AdNetwork.AdMob, tag);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdMobUtil.printLoadError("Video", errorCode);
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
            tag = "ADMOB_VIDEO_TEST_AD_UNIT_ID";
        }

        // An id given before setup is stored but not applied, because tagSet stays false. A later
        // load must pass the id again, or no ad is ever requested.
        if (tag != null && !tagSet) {
            AndroidVideoAdAdMob.tag = tag;
            if (video != null) {
                tagSet = true;
                video.setAdUnitId(tag);
            }
        }

        // Skips the request until an ad unit id is on the SDK object.
        if (video != null && video.getAdUnitId() != null) AdMobUtil.runOnUIThread(() -> video.loadAd(AdMobUtil.newAdRequest()));
    }

    /**
     * The tag is ignored; readiness belongs to the single shared video.
     */
    public static boolean isReady(String tag) {
        return video != null && video.isLoaded();
    }

    public static void show(String tag) {
        // When the video exists but has not loaded, the call does nothing and reports no error.
        if (video != null)
            AdMobUtil.runOnUIThread(() -> {
                if (isReady(tag)) video.show();
            });
        else if (listener() != null) listener().onShowError(AdNetwork.AdMob, AndroidVideoAdAdMob.tag);
    }

    private static AdListener listener() {
        return VideoAd.getListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(VideoAd.class);
    }
}
