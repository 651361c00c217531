/*
 * Routes video-ad calls to the AdMob helper according to the ad network. Any other network is
 * ignored and is never ready.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Platform;

final class AndroidVideoAd implements VideoAdInternal {
    @Override
    public void setup(AdNetwork network) {
        switch (network) {
            case AdMob -> AndroidVideoAdAdMob.setup();
        }
    }

    @Override
    public void load(AdNetwork network, String tag) {
        switch (network) {
            case AdMob -> AndroidVideoAdAdMob.load(tag);
        }
    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        // Networks other than AdMob always report false.
        return switch (network) {
            case AdMob -> AndroidVideoAdAdMob.isReady(tag);
            default -> false;
        };
    }

    @Override
    public void show(AdNetwork network, String tag) {
        // show is posted to the UI thread here, and the AdMob helper then posts again through
        // AdMobUtil.
        Platform.getPlatform().runOnUIThread(() -> {
            switch (network) {
                case AdMob -> AndroidVideoAdAdMob.show(tag);
            }
        });
    }
}
