/*
 * Android implementation of AdSetup that initializes the AdMob or Tapjoy SDK with the first key
 * supplied and reports the result through the completion callback. For any other network the
 * switch does nothing and the callback is never invoked. AdMob reports success right after
 * initialize, while Tapjoy reports from its connect listener once the connection succeeds or
 * fails.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.robovm.pods.Callback1;
import org.robovm.pods.android.AndroidConfig;

final class AndroidAdSetup implements AdSetup {

    @Override
    public void setup(AdNetwork network, Callback1<Boolean> completion, String... keys) {
        switch (network) {
        case AdMob: {
            // Keys after the first are ignored; an empty array throws, and AdNetworkSetup catches
            // that and reports it as a failure.
            if (keys.length < 1) {
                throw new IllegalArgumentException("Need to specify 1 key for AdMob: applicationID");
            }
            MobileAds.initialize(activity(), keys[0]);
            if (completion != null) {
                completion.invoke(true);
            }
            break;
        }
        case Tapjoy: {
            if (keys.length < 1) {
                throw new IllegalArgumentException("Need to specify 1 key for Tapjoy: sdkKey");
            }
            Tapjoy.connect(AndroidConfig.getApplication(), keys[0], new Hashtable<String, Object>(), new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    if (completion != null) {
                        completion.invoke(true);
                    }
                }

                @Override
                public void onConnectFailure() {
                    if (completion != null) {
                        completion.invoke(false);
                    }
                }
            });
            break;
        }
        }
    }

    @Override
    public void test() {
    }

    @Override
    public void setAppMuted(boolean appMuted) {
        MobileAds.setAppVolume(appMuted ? 0.1f : 1.0f); // lower app volume when muted
    }

    /**
     * Looks up the activity with AdNetworkSetup as the requesting class.
     */
    private static Activity activity() {
        return AndroidConfig.getActivity(AdNetworkSetup.class);
    }
}
