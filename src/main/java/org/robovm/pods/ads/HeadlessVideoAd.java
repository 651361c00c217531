/*
 * A video ad with no backend. Every call does nothing, and isReady always returns false, so show
 * is never reached through a readiness check and no listener events fire.
 */
package org.robovm.pods.ads;

final class HeadlessVideoAd implements VideoAdInternal {
    @Override
    public void setup(AdNetwork network) {

    }

    @Override
    public void load(AdNetwork network, String tag) {

    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        return false;
    }

    @Override
    public void show(AdNetwork network, String tag) {

    }
}
