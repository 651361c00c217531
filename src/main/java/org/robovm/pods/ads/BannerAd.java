/*
 * Public banner API that hands its work to a platform-specific BannerAdInternal. The constructor
 * looks up the implementation by network name through Platform, then runs setup and stores the
 * tag. load, show and hide first check that the network has been set up, and only log an error if
 * it has not; show and hide run on the UI thread. The listener, position, readiness and size calls
 * skip that check.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;

public final class BannerAd {
    private AdNetwork network;
    private BannerAdInternal banner;

    public BannerAd(AdNetwork network) {
        // Creates a banner with a null tag.
        this(network, null);
    }

    public BannerAd(AdNetwork network, String tag) {
        this.network = network;
        // The lookup key is the enum constant's name, and this banner is passed along with it.
        banner = Platform.getPlatform().getInstance(network.name(), BannerAdInternal.class, this);
        banner.setup(network);
        // The tag is stored after setup, and later calls to load pass null instead.
        banner.setTag(tag);
    }

    public void setListener(AdListener listener) {
        banner.setListener(listener);
    }

    public void setPosition(BannerPosition position) {
        banner.setPosition(position);
    }

    public void load() {
        // Passes a null tag, leaving the implementation to use the tag given at construction.
        if (AdNetworkSetup.isSetup(network))
            banner.load(network, null);
        else
            Log.err("Need to setup ad network before loading: " + network);
    }

    public boolean isReady() {
        // Works even before the network is set up.
        return banner.isReady(network, null);
    }

    public void show() {
        if (AdNetworkSetup.isSetup(network))
            Platform.getPlatform().runOnUIThread(banner::show);
        else
            Log.err("Need to setup ad network before showing: " + network);
    }

    public void show(BannerTransitionType bannerTransitionType) {
        if (AdNetworkSetup.isSetup(network))
            Platform.getPlatform().runOnUIThread(() -> banner.show(bannerTransitionType));
        else
            Log.err("Need to setup ad network before showing: " + network);
    }

    public void hide() {
        if (AdNetworkSetup.isSetup(network))
            Platform.getPlatform().runOnUIThread(banner::hide);
        else
            Log.err("Need to setup ad network before hiding: " + network);
    }

    public void hide(BannerTransitionType bannerTransitionType) {
        if (AdNetworkSetup.isSetup(network))
            Platform.getPlatform().runOnUIThread(() -> banner.hide(bannerTransitionType));
        else
            Log.err("Need to setup ad network before hiding: " + network);
    }

    public double getWidth() {
        return banner.getWidth();
    }

    public double getHeight() {
        return banner.getHeight();
    }
}
