/*
 * Connects one AdMob rewarded video to the pod's incentivized-ad listeners. setup() must run
 * before the other calls. It creates the shared RewardedVideoAd for the activity registered under
 * IncentivizedAd, sends SDK events on to IncentivizedAd's AdListener and result listener, and ties
 * resume, pause and destroy to the activity lifecycle. load records the ad unit id and requests an
 * ad on the UI thread, and show plays the video only once it has loaded. Every callback reads the
 * static tag, so events carry the id most recently passed to load.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;

final class AndroidIncentivizedAdAdMob {
    /**
     * Ad unit id last accepted by load. Callbacks and show errors report it, and it stays null
     * until a non-null id arrives.
     */
    private static String tag;

    private static RewardedVideoAd rewardedVideo;

    public static void setup() {
        // Overwrites any instance made by an earlier setup call.
        rewardedVideo = MobileAds.getRewardedVideoAdInstance(activity());
        rewardedVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The listener is fetched again on each event, so one set after setup still gets
                // it; if it is null the event is dropped.
                if (listener() != null) listener().onLoad(AdNetwork.AdMob, tag);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                AdMobUtil.printLoadError("Rewarded Video", errorCode);
                if (listener() != null) listener().onLoadError(AdNetwork.AdMob, tag);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (listener() != null) listener().onShow(AdNetwork.AdMob, tag);
            }

            // Neither start nor completion raises an event; the reward reaches callers only
            // through onRewarded.
            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener() != null) listener().onHide(AdNetwork.AdMob, tag);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if (listener() != null) listener().onClick(AdNetwork.AdMob, tag);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Always reports the video as finished (true) along with the amount from the SDK's
                // RewardItem.
                if (incentiveListener() != null)
                    incentiveListener().onFinished(AdNetwork.AdMob, tag, true, reward.getAmount());
            }
        });

        // Hands the activity's resume, pause and destroy on to the shared video, using whatever
        // activity is registered when each event fires.
        AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
            @Override
            public void onResume() {
                rewardedVideo.resume(activity());
            }

            @Override
            public void onPause() {
                rewardedVideo.pause(activity());
            }

            @Override
            public void onDestroy() {
                rewardedVideo.destroy(activity());
            }
        });
    }

    public static void load(String tag) {
        // In debug mode the caller's id is discarded and the test unit is loaded instead.
        if (AdNetworkSetup.isDebug()) { //This ads unit is only for testing
            tag = "ADMOB_REWARDED_TEST_AD_UNIT_ID";
        }

        // A null id keeps the previous one. For example, load("a") followed by load(null) requests
        // unit "a" again.
        if (tag != null) AndroidIncentivizedAdAdMob.tag = tag;

        // Before setup there is no video, so nothing is requested and no load event fires.
        if (rewardedVideo != null)
            AdMobUtil.runOnUIThread(() -> rewardedVideo.loadAd(AndroidIncentivizedAdAdMob.tag, AdMobUtil.newAdRequest()));
    }

    /**
     * The tag argument is ignored; the answer is whether the single shared video has loaded.
     */
    public static boolean isReady(String tag) {
        return rewardedVideo != null && rewardedVideo.isLoaded();
    }

    /**
     * Without setup, a show error is reported. If the video exists but has not loaded, nothing
     * happens and no error is sent.
     */
    public static void show(String tag) {
        if (rewardedVideo != null)
            AdMobUtil.runOnUIThread(() -> {
                if (isReady(tag)) rewardedVideo.show();
            });
        else if (listener() != null) listener().onShowError(AdNetwork.AdMob, AndroidIncentivizedAdAdMob.tag);
    }

    private static AdListener listener() {
        return IncentivizedAd.getListener();
    }

    private static IncentivizedAdResultListener incentiveListener() {
        return IncentivizedAd.getIncentivizedResultListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(IncentivizedAd.class);
    }
}
