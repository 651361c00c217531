/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the rewarded ads facade, set
 * up, loaded and shown per network and placement tag through the platform's IncentivizedAdInternal.
 */
package org.robovm.pods.ads;

public final class IncentivizedAd {
    private static final AdFacade<IncentivizedAdInternal> ad = new AdFacade<>(IncentivizedAdInternal.class);

    private IncentivizedAd() {
    }

    public static void setListener(AdListener listener) {
        ad.listener = listener;
    }

    public static AdListener getListener() {
        return ad.listener;
    }

    public static void setIncentivizedResultListener(IncentivizedAdResultListener listener) {
        ad.resultListener = listener;
    }

    public static IncentivizedAdResultListener getIncentivizedResultListener() {
        return ad.resultListener;
    }

    public static void setup(AdNetwork network) {
        ad.setup(network);
    }

    public static void load(AdNetwork network, String tag) {
        ad.load(network, tag);
    }

    public static boolean isReady(AdNetwork network, String tag) {
        return ad.isReady(network, tag);
    }

    public static void show(AdNetwork network, String tag) {
        ad.show(network, tag);
    }
}
