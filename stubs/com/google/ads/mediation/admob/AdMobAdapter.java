/*
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only the key of AdMob's network extras in
 * an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
