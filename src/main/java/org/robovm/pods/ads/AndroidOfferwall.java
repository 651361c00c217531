/*
 * Routes offerwall calls to the Tapjoy helper according to the ad network. Other networks are
 * ignored and report not ready.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Platform;

final class AndroidOfferwall implements OfferwallInternal {
    @Override
    public void setup(AdNetwork network) {
        switch (network) {
            case Tapjoy -> AndroidOfferwallTapjoy.setup();
        }
    }

    @Override
    public void load(AdNetwork network, String tag) {
        switch (network) {
            case Tapjoy -> AndroidOfferwallTapjoy.load(tag);
        }
    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        // Networks other than Tapjoy always report false.
        return switch (network) {
            case Tapjoy -> AndroidOfferwallTapjoy.isReady(tag);
            default -> false;
        };
    }

    @Override
    public void show(AdNetwork network, String tag) {
        // Only show is moved onto the UI thread; the other calls run on the caller's thread.
        Platform.getPlatform().runOnUIThread(() -> {
            switch (network) {
                case Tapjoy -> AndroidOfferwallTapjoy.show(tag);
            }
        });
    }

    @Override
    public void requestRewards(AdNetwork network, String tag) {
        // The reward request is forwarded directly on the caller's thread.
        switch (network) {
            case Tapjoy -> AndroidOfferwallTapjoy.requestRewards(tag);
        }
    }
}
