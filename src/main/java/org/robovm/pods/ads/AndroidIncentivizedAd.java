/*
 * Routes incentivized ad calls to the AdMob implementation by network and ignores every other
 * network: for those, isReady returns false and setup, load and show do nothing. Only show is
 * posted to the UI thread; setup, load and isReady run on the caller's thread.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Platform;

final class AndroidIncentivizedAd implements IncentivizedAdInternal {

    @Override
    public void setup(AdNetwork network) {
        switch (network) {
        case AdMob:
            AndroidIncentivizedAdAdMob.setup();
            break;
        default:
            break;
        }
    }

    @Override
    public void load(AdNetwork network, String tag) {
        switch (network) {
        case AdMob:
            AndroidIncentivizedAdAdMob.load(tag);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        switch (network) {
        case AdMob:
            return AndroidIncentivizedAdAdMob.isReady(tag);
        default:
            return false;
        }
    }

    @Override
    public void show(final AdNetwork network, final String tag) {
        // The network and tag are captured now, but the AdMob show runs later on the UI thread.
        Platform.getPlatform().runOnUIThread(() -> {
            switch (network) {
            case AdMob:
                AndroidIncentivizedAdAdMob.show(tag);
                break;
            default:
                break;
            }
        });
    }

}
