/*
 * Stand-in for org.robovm.pods.ads (outside cross-platform library): the offerwall facade, set up,
 * loaded and shown per network and placement tag through the platform's OfferwallInternal.
 */
package org.robovm.pods.ads;

public final class Offerwall {
    private static final AdFacade<OfferwallInternal> ad = new AdFacade<>(OfferwallInternal.class);

    private Offerwall() {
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

    /**
     * Asks the network for rewards earned on the offerwall; they arrive at the result listener.
     */
    public static void requestRewards(AdNetwork network, String tag) {
        if (ad.internal() != null) {
            ad.internal().requestRewards(network, tag);
        }
    }
}
