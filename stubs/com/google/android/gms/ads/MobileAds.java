/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds: there is no ad service here. Initializing
 * succeeds and the app volume is accepted (nothing reads either back); the rewarded video is a
 * local one (RewardedVideoAd).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppVolume(float volume) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on each call; the SDK returns one shared instance.
        return new RewardedVideoAd();
    }
}
