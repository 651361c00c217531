/*
 * Holds process-wide ad configuration. It stores the keys given for each network, passes them to
 * the platform's AdSetup on the UI thread, and then sets up the interstitial, incentivized and
 * offerwall wrappers for that network before reporting the outcome to the optional listener. The
 * debug, personalization and content-rating values are plain static fields, which request builders
 * such as AdMobUtil read. The listener is read only when the completion or the failure handler
 * runs, so it has to be set before then to be notified.
 */
package org.robovm.pods.ads;

import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

public final class AdNetworkSetup {

    private static boolean debug;
    private static AdNetworkSetupListener listener;
    private static boolean personalizedAds;
    private static String maxAdContentRating;

    /**
     * Keys are stored before initialization starts, so isSetup reports true even if the network
     * later fails to initialize; calling setup again for the same network replaces the earlier
     * keys.
     */
    private static final Map<AdNetwork, String[]> keys = new HashMap<>();

    /**
     * Obtained once, when the class loads; every setup, test and setAppMuted call goes through
     * this instance.
     */
    private static AdSetup setup = Platform.getPlatform().getInstance(AdSetup.class);

    public static void setListener(AdNetworkSetupListener listener) {
        AdNetworkSetup.listener = listener;
    }

    public static void setup(AdNetwork network, String androidKey, String iOSKey) {
        // Off iOS the Android key takes the iOS key's place, so on Android a null Android key
        // skips setup entirely.
        if (Platform.getType() != PlatformType.iOS) {
            iOSKey = androidKey;
        }
        if (iOSKey != null) {
            setup(network, new String[]{iOSKey});
        }
    }

    public static void setup(AdNetwork network, String[] androidKeys, String[] iOSKeys) {
        if (Platform.getType() != PlatformType.iOS) {
            iOSKeys = androidKeys;
        }
        if (iOSKeys != null && iOSKeys.length > 0) {
            setup(network, iOSKeys);
        }
    }
    
    /**
     * May be called from any thread; only the key storage happens on the caller's thread, and the
     * SDK setup is posted to the UI thread.
     */
    public static void setup(final AdNetwork network, final String... keys) {
        AdNetworkSetup.keys.put(network, keys);
        Platform.getPlatform().runOnUIThread(() -> {
            try {
                // The wrappers are set up whether or not the network succeeded, and before the
                // listener hears the outcome.
                setup.setup(network, (success) -> {
                    InterstitialAd.setup(network);
                    IncentivizedAd.setup(network);
                    Offerwall.setup(network);
                    if (listener != null) {
                        if (success) {
                            listener.onSuccess(network);
                        } else {
                            listener.onFail(network);
                        }
                    }
                }, keys);
            } catch (Throwable t) {
                // A throw from AdSetup, such as the IllegalArgumentException for missing keys, is
                // reported as a failure instead of escaping the UI thread task.
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(network);
                }
            }
        });
    }

    public static boolean isSetup(AdNetwork network) {
        // True for any stored non-empty key array, even before the asynchronous initialization has
        // finished.
        return getKeys(network) != null && getKeys(network).length > 0;
    }

    public static String[] getKeys(AdNetwork network) {
        return keys.get(network);
    }

    public static void setDebug(boolean debug) {
        AdNetworkSetup.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void test() {
        setup.test();
    }

    /**
     * Enables personalized ads. When false, ad requests ask for
     * non-personalized ads.
     */
    public static void setPersonalizedAds(boolean personalizedAds) {
        AdNetworkSetup.personalizedAds = personalizedAds;
    }

    /**
     * Return true if personalized ads are wished by the user.
     */
    protected static boolean usePersonalizedAds() {
        return personalizedAds;
    }

    /**
     * Sets the max ad content rating sent with ad requests, e.g.
     * "MAX_AD_CONTENT_RATING_G" or "MAX_AD_CONTENT_RATING_PG".
     */
    public static void setMaxAdContentRating(String maxAdContentRating) {
        AdNetworkSetup.maxAdContentRating = maxAdContentRating;
    }

    protected static String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    /**
     * Changes the global app volume.
     * 
     * @param appMuted True to lower the app volume, false otherwise
     */
    public static void setAppMuted(boolean appMuted) {
        setup.setAppMuted(appMuted);
    }
}
